/*
 * Turns callbacks from the client session layer into Android broadcasts, EventBus posts, updates
 * to the shared state in EMeetingApplication, and rows in the local contact database. Most
 * callbacks build an Intent whose "flag" extra names the event and send it on one of a few actions
 * (login, meeting, disconnect, network status, meeting lists). Connection callbacks all end in
 * OnClientNetStatusChanged, and friend records from three callbacks are stored through
 * OnFriendItem. The instance shares the static ulCurNetState, a reused params map, a reused intent
 * field, and the isAlreadyGetDomain gate. OnFetchDomainEnd sets that gate, and once it is set,
 * later OnDomainItem calls stop adding to the domain list.
 */
package com.melriren.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.MeetingRoomMember;
import com.melriren.bean.MessageBean;
import com.melriren.bean.UserInfo;
import com.melriren.db.DbHelper;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.model.MessageModel;
import com.melriren.mobile.edusch.module.AlterUsInfo;
import com.melriren.mobile.edusch.module.RegisterMessage;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.util.CONSTANTS;
import com.melriren.util.StringUtils;
import com.melriren.util.log.BaseLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class C2SNotifyImpl implements IC2SNotify {

  private static final String TAG = C2SNotifyImpl.class.getSimpleName();

  private static final MeetingBaseItem meetingBaseItem = null;
  /**
   * Static, so every instance and the static getter see one value. It starts at 1 and is written
   * by OnReconnect (forced to 1) and OnCurNetState (any value).
   */
  private static long ulCurNetState = 1L;
  /**
   * One map reused by OnFriendItem and OnDeleteFriend for database filters. Each of them clears it
   * first, so entries from an earlier lookup never leak into the next.
   */
  Map<String, Object> params = new HashMap<String, Object>();
  private Handler mHandler;
  /**
   * Reused by several callbacks that each assign a fresh Intent before sending, so its value after
   * a call is simply the last intent sent.
   */
  private Intent intent;
  private Bundle bundle;
  private Message message;
  private String tag = "MYDEBUG";
  /**
   * Once true, OnDomainItem ignores further domains. OnFetchDomainEnd sets it, and
   * setAlreadyGetDomain(false) reopens collection.
   */
  private boolean isAlreadyGetDomain = false;

  public static long getUlCurNetState() {
    return ulCurNetState;
  }

  public boolean getAlreadyGetDomain() {
    return isAlreadyGetDomain;
  }

  public void setAlreadyGetDomain(boolean isAlreadyGetDomain) {
    this.isAlreadyGetDomain = isAlreadyGetDomain;
  }

  /**
   * The handler must be non-null before OnRawMessage or OnSelfJoinMeetingRoom runs, because both
   * use it without a check.
   */
  public C2SNotifyImpl(Handler mainHandler) {
    mHandler = mainHandler;

  }

  /**
   * Replacing the handler affects only later sends. Notifiers already built in
   * OnSelfJoinMeetingRoom keep the handler they were given.
   */
  public void setHandler(Handler mainHandler) {
    mHandler = mainHandler;
  }

  @Override
  public void OnRawMessage(long msgid, long param, long context) {

    // The three raw values travel to the handler as longs under the keys msgid, param and context,
    // tagged with RAW_MSG. The message field is overwritten on each call.
    message = new Message();
    message.what = CONSTANTS.RAW_MSG;
    Bundle bundle = new Bundle();
    bundle.putLong("msgid", msgid);
    bundle.putLong("param", param);
    bundle.putLong("context", context);
    message.setData(bundle);
    mHandler.sendMessage(message);

  }

  @Override
  public void OnConnected() {
    BaseLog.print("C2SNotifyImpl.OnConnected()");
    // The login action receives CONNECT_SERVER_SUC first, then the disconnect action receives flag
    // 1, and then the client state ClientState_Online.
    intent = new Intent(CONSTANTS.EMEETING_ACTION_LOGIN);
    intent.putExtra("flag", CONSTANTS.CONNECT_SERVER_SUC);
    EMeetingApplication.getContext().sendBroadcast(intent);

    Intent reConnect = new Intent(CONSTANTS.EMEETING_ACTION_DISCONNECT);
    reConnect.putExtra("flag", 1);
    EMeetingApplication.getContext().sendBroadcast(reConnect);

    // Reported with isReconnect false, which separates a first connection from the recovery path
    // in OnReconnect.
    OnClientNetStatusChanged(CONSTANTS.ClientState_Online, false);
  }

  @Override
  public void OnReconnect(long ulError) {
    Log.d(this.tag, "reConnectWhenConnectionIsBreaked Callback :: Method OnReconnect ......" + "ulError = " + ulError);

    // Only ulError == 1 counts as failure. Any other value, for example 0, resets the shared net
    // state to 1 and reports Online as a reconnect.
    if (ulError != 1L) {
      ulCurNetState = 1L;

      OnClientNetStatusChanged(CONSTANTS.ClientState_Online, true);
    } else {
      OnClientNetStatusChanged(CONSTANTS.ClientState_Offline, true);
    }
  }

  @Override
  public void OnDisconnected(int error) {
    BaseLog.print("C2SNotifyImpl.OnDisconnected()" + error);
    // The login action always hears of the disconnect and carries the error code. The disconnect
    // and Offline broadcasts below go out only when error is 0.
    Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_LOGIN);
    Bundle bundle = new Bundle();
    bundle.putInt("error", error);
    bundle.putInt("flag", CONSTANTS.DISCONNECT_SERVER);
    intent.putExtras(bundle);
    EMeetingApplication.getContext().sendBroadcast(intent);
    if (error == 0) {
      Intent reConnect = new Intent(CONSTANTS.EMEETING_ACTION_DISCONNECT);
      reConnect.putExtra("flag", 0);
      EMeetingApplication.getContext().sendBroadcast(reConnect);
      OnClientNetStatusChanged(CONSTANTS.ClientState_Offline, false);
    }
  }

  /**
   * Every connection state change goes through here, on one action. The "flag" extra holds the
   * client state and "isReconnect" tells whether the change came from a reconnect path.
   */
  private void OnClientNetStatusChanged(int clientState, boolean bIsReconnect) {
    Intent clientNetStatusChanged = new Intent(CONSTANTS.EMEETING_ACTION_ClientNetStatusChanged);
    clientNetStatusChanged.putExtra("flag", clientState);
    clientNetStatusChanged.putExtra("isReconnect", bIsReconnect);
    EMeetingApplication.getContext().sendBroadcast(clientNetStatusChanged);
  }

  @Override
  public synchronized void OnCurNetState(long ulCurNetState) {

    if (ulCurNetState == 0) {
      EMeetingApplication.setUlCurNetState(0);
    }

    C2SNotifyImpl.ulCurNetState = ulCurNetState;

    OnClientNetStatusChanged(CONSTANTS.ClientState_Reconnecting, true);
  }

  @Override
  public void OnGetUserInfo(Object userInfo, int nDomainID) {
    BaseLog.print("OnGetUserInfo()");
    // Stores the domain ID in the "domainid" preferences file before anything else.
    // saveDomainAndDomainId later writes the same key when a type 6 bulletin arrives.
    SharedPreferences sp = EMeetingApplication.getApplication().getSharedPreferences("domainid", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putInt("domainid", nDomainID);
    editor.commit();

    // The object must be a UserInfo, or the cast throws. It becomes the current user that
    // OnFriendItem, OnDeleteFriend and UpdateUserMeetingInfo read, and its ID is used to ask
    // ClientSessMgr for bulletin messages.
    EMeetingApplication.setUserInfo((UserInfo) userInfo);
    ClientSessMgr.CSMGetBulletinMsg(((UserInfo) userInfo).getUlUserID());

  }

  @Override
  public void OnMemberLogin(short usErrCode, long ulMemberID) {
    BaseLog.print("C2SNotifyImpl.OnMemberLogin()");
    intent = new Intent(CONSTANTS.EMEETING_ACTION_LOGIN);
    // LOGIN_SUCCESS is sent whatever usErrCode is. The code rides along as an extra for the
    // receiver to check.
    intent.putExtra("flag", CONSTANTS.LOGIN_SUCCESS);
    intent.putExtra("usErrCode", usErrCode);
    intent.putExtra("ulMemberID", ulMemberID);
    EMeetingApplication.getContext().sendBroadcast(intent);

    // A second broadcast on the network state action, with flag 2, follows every member login.
    Intent connectSuc = new Intent(CONSTANTS.ACTION_KEMI_NETWORK_STATE);
    connectSuc.putExtra("flag", 2);
    EMeetingApplication.getContext().sendBroadcast(connectSuc);

  }

  // 删除成员回调
  @Override
  public void OnDeleteMeetingMember(short usErrCode, long ulMeetingID, long ulMemberID) {

    Log.d("MYDEBUG", "Callback :: Method : OnDeleteMeetingMember 删除会议成员 ..."
        + "ulMeetingID=" + ulMeetingID + " ulMemberID=" + ulMemberID);

    // Removals in any meeting other than the one this client is in are only logged.
    if (ulMeetingID == EMeetingApplication.getulMeetingID()) {
      Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
      intent.putExtra("flag", CONSTANTS.ACTION_DELETE_MEMBER);
      intent.putExtra("ulMemberID", ulMemberID);
      EMeetingApplication.getContext().sendBroadcast(intent);
    }
    BaseLog.print("C2SNotifyImpl.OnDeleteMeetingMember()");
  }

  @Override
  public void OnGetMeetingBaseItem(Object oMeetingBase) {
  }

  @Override
  public void OnGetMeetingMemberBaseItem(Object oMemberBaseItem) {

  }

  @Override
  public void OnApplyJoinMeeting(short usErrCode, long ulMeetingID,
      long ulMemberID, String strNickName) {

    // The request is forwarded without checking the meeting ID, so any listener on the meeting
    // action decides what to show.
    Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
    intent.putExtra("flag", CONSTANTS.SHOW_APPLY_JOIN_MT);
    intent.putExtra("ulMeetingID", ulMeetingID);
    intent.putExtra("ulMemberID", ulMemberID);
    intent.putExtra("strNickName", strNickName);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnAcceptJoinMeeting(long ulMeetingID, long ulMemberID) {
    BaseLog.print("C2SNotifyImpl.OnAcceptJoinMeeting ulMeetingID=" + ulMeetingID + "...ulMemberID=" + ulMemberID);

    // The same acceptance is announced twice, first on the meeting action and then on the login
    // action, each with its own flag.
    Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
    intent.putExtra("flag", CONSTANTS.ACCEPT_INVITIATION);
    intent.putExtra("ulMemberID", ulMemberID);
    intent.putExtra("ulMeetingID", ulMeetingID);
    EMeetingApplication.getContext().sendBroadcast(intent);

    intent = new Intent(CONSTANTS.EMEETING_ACTION_LOGIN);
    intent.putExtra("flag", CONSTANTS.ACCEPT_APPLY_JOIN_MT);
    intent.putExtra("ulMemberID", ulMemberID);
    intent.putExtra("ulMeetingID", ulMeetingID);
    EMeetingApplication.getContext().sendBroadcast(intent);
  }

  @Override
  public void OnRejectJoinMeeting(long ulMeetingID, long ulMemberID, long ulError) {

    intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
    intent.putExtra("flag", CONSTANTS.REJECT_INVITATION);
    intent.putExtra("ulMemberID", ulMemberID);
    intent.putExtra("ulMeetingID", ulMeetingID);
    intent.putExtra("ulError", ulError);
    EMeetingApplication.getContext().sendBroadcast(intent);

    // This second intent carries the IDs but sets no flag extra.
    intent = new Intent(CONSTANTS.EMEETING_ACTION_LOGIN);
    intent.putExtra("ulMemberID", ulMemberID);
    intent.putExtra("ulMeetingID", ulMeetingID);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnSelfJoinMeetingRoom(short usErrCode, long ulMeetingID) {
    Log.w("SEAL_1109", "OnSelfJoinMeetingRoom");

    // Set the controller and notification for the media component
    ConferenceMgr
        .MeetingSetCaptureAndControlNotify(
            new AVCaptureNotifyImpl(this.mHandler),
            new ConfControlNotifyImpl(EMeetingApplication.getHandler()),
            new WBNotifyImpl(EMeetingApplication.getHandler()));
    Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
    intent.putExtra("flag", CONSTANTS.SELF_JOIN_MT_SUCCESS);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnOtherJoinMeetingRoom(short usErrCode, long uMemberid, long ulMeetingID) {

  }

  @Override
  public void Meeting_InviteUserJoinMeeting(long ulMeetingID, long ulUserID) {

  }

  @Override
  public void OnIEMMeetingInvite(long ulMeetingID, long ulUserID, long nType, String strNickName) {

    // An invite is offered only when no meeting ID is set and ISMEETING is false. ISMEETING is set
    // before the broadcast, so a second invite that arrives meanwhile takes the reject branch.
    if (EMeetingApplication.getulMeetingID() == 0 && CONSTANTS.ISMEETING == false) {// 没有处在会议室中
      CONSTANTS.ISMEETING = true;
      Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING_INVITATION);
      Bundle bundle = new Bundle();

      intent.putExtra("flag", CONSTANTS.MEETING_INVITE);

      bundle.putLong("ulMeetingID", ulMeetingID);
      bundle.putLong("ulUserID", ulUserID);
      bundle.putLong("meetingType", nType);
      bundle.putString("strNickName", strNickName);
      bundle.putBoolean("isDial", false);

      intent.putExtras(bundle);

      // getRecieveInviteNow() of 0 means no invite is being shown, so this one is broadcast. A
      // nonzero value that differs from the sender, for example 42 against sender 43, is rejected
      // as busy, while the same sender 42 gets neither a broadcast nor a rejection.
      if (EMeetingApplication.getRecieveInviteNow() == 0) {
        EMeetingApplication.getContext().sendBroadcast(intent);
      } else {

        if (EMeetingApplication.getRecieveInviteNow() != ulUserID) {
          ClientSessMgr.CSMRejectInvitation(0, ulMeetingID, ulUserID, CONSTANTS.REJECT_BY_IN_A_CALL);
        }

      }

    } else {
      ClientSessMgr.CSMRejectInvitation(0, ulMeetingID, ulUserID, CONSTANTS.REJECT_BY_IN_A_CALL);
    }

  }

  @Override
  public void OnReceivedMeetingData(long uMemberid, Object rCmdPacket) {

  }

  @Override
  public void OnShowMessage(String str) {
    BaseLog.print("C2SNotifyImpl.OnShowMessage() str=" + str);
    intent = new Intent(CONSTANTS.EMEETING_ACTION_LOGIN);
    intent.putExtra("flag", CONSTANTS.SHOW_MSG);
    intent.putExtra("msg", str);
    EMeetingApplication.getContext().sendBroadcast(intent);
  }

  @Override
  public void OnExitMeeting() {
  }

  @Override
  public void UpdateMeetingMemberStatus(long ulMeetingID, long ulMemberID, char ucStatus) {
    BaseLog.print("C2SNotifyImpl.UpdateMeetingMemberStatus()");
    BaseLog.print("ulMeetingID=" + ulMeetingID);
    BaseLog.print("ulMemberID=" + ulMemberID);
    BaseLog.print("ucStatus=" + ucStatus);
  }

  @Override
  public void UpdateMeetingStatus(long ulMeetingID, char ucStatus) {
    // 会议不再进行时从会议列表中移除
    if (ucStatus != 2) {
      // Any status other than 2 drops the first entry with that meeting ID from the held list. The
      // refresh broadcast is sent even when no entry matched.
      List<MeetingBaseItem> heldMeegingRoom = EMeetingApplication.getHeldMeegingRoom();
      for (int i = 0; i < heldMeegingRoom.size(); i++) {
        if (heldMeegingRoom.get(i).getUlMeetingID() == ulMeetingID) {
          heldMeegingRoom.remove(i);
          break;
        }
      }
      Intent intent = new Intent("com.hinew.kemi.all-meeting");
      intent.putExtra("flag", 1064);
      EMeetingApplication.getContext().sendBroadcast(intent);
    }
  }

  @Override
  public void OnDepartItem(Object departItem) {
    BaseLog.print("C2SNotifyImpl.OnDepartItem(Object departItem)()");
  }

  @Override
  public void OnDepartMemberItem(Object departMemberItem) {
    BaseLog.print("C2SNotifyImpl.OnDepartMemberItem()");
  }

  @Override
  public void OnGroupItem(Object groupItem) {

  }

  @Override
  public void OnGroupMemberItem(Object groupMemberItem) {

  }

  @Override
  public void OnUserListItem(Object userItem) {

  }

  @Override
  public void OnDeleteGroup(long ulGroupID) {

  }

  @Override
  public void OnAddGroup(Object group) {

  }

  @Override
  public void OnFriendItem(Object userItem) {

    BaseLog.print("C2SNotifyImpl.OnFriendItem(Object userItem)");

    // The record is stamped with the current user as owner, so OnGetUserInfo must have run first.
    // It is tagged as a domain friend, and the same user can be stored once per owner.
    UserInfo bean = (UserInfo) userItem;
    bean.setUlOwnerID(EMeetingApplication.getUserInfo().getUlUserID());
    bean.setContactType(CONSTANTS.TYPE_DOMAIN_FRIEND);

    params.clear();
    params.put("ulUserID", bean.getUlUserID());
    params.put("ulOwnerID", bean.getUlOwnerID());
    int result = -1;
    // The pair (ulUserID, ulOwnerID) is the duplicate check. An existing pair leaves result at -1
    // and writes nothing, so a repeated friend notice does not update the stored row.
    if (!new DbHelper<UserInfo>().exists(bean, params)) {
      result = new DbHelper<UserInfo>().create(bean);
    }

    BaseLog.print("C2SNotifyImplI.OnFriendtem(Object userItem) result= " + result);
  }

  @Override
  public void OnFetchAllFriendEnd() {

  }

  @Override
  public void OnSearchFriend(Object userItem) {

    BaseLog.print("C2SNotifyImpl.OnSearchFriend(Object userItem)");
    UserInfo item = (UserInfo) userItem;
    // Posted sticky, so a subscriber that registers after the search result arrives still gets the
    // latest one.
    EventBus.getDefault().postSticky(item);

  }

  @Override
  public void OnSearchFriendEnd() {
  }

  @Override
  public void OnAddFriend(Object userItem) {
    BaseLog.print("C2SNotifyImpl.OnAddFriend(Object userItem)");
    // An added friend takes the same storage path as a listed friend, including its duplicate
    // check.
    OnFriendItem(userItem);
    BaseLog.print("C2SNotifyImpl.OnAddFriend(Object userItem) end");

  }

  @Override
  public void OnDeleteFriend(long ulUserID) {
    BaseLog.print("C2SNotifyImpl.OnDeleteFriend(long ulUserID)=" + ulUserID);
    params.clear();
    params.put("ulUserID", ulUserID);
    params.put("ulOwnerID", EMeetingApplication.getUserInfo().getUlUserID());
    // The row is found by user and owner, the same pair used when storing. Only the first match is
    // removed, and an empty result removes nothing.
    List<UserInfo> list = new DbHelper<UserInfo>().queryForFieldValues(UserInfo.class, params);
    if (list.size() != 0) {
      int result = new DbHelper<UserInfo>().remove(list.get(0));
      BaseLog.print("C2SNotifyImpl.OnDeleteFriend(long ulUserID) remove=" + result);
    }

  }

  @Override
  public void OnAddGroupMember(Object groupMemberItem) {

  }

  @Override
  public void OnDeleteGroupMember(long ulUserID, long ulGroupID) {

  }

  @Override
  public void OnFetchAllGroupMemberEnd(String type) {

  }

  @Override
  public void OnRoomMeetingCreateOver(Object meetingBaseItem) {
    MeetingBaseItem meetingItem = (MeetingBaseItem) meetingBaseItem;
    // A positive meeting time only reports the new room ID on the create-meeting action. Otherwise
    // the client records the meeting, makes the creator both creator and host, joins the room
    // right away, and announces the host.
    if (meetingItem.getUlMeetingTime() > 0) {
      Intent intent = new Intent("com.hinew.kemi.create-meeting");
      intent.putExtra("flag", CONSTANTS.ROOM_CREATED_OVER);
      intent.putExtra("MeetingID", meetingItem.getUlMeetingID());
      EMeetingApplication.getContext().sendBroadcast(intent);
    } else {

      // The host must be stored before the broadcast below, which reads it back through
      // getHostID().
      EMeetingApplication.setulMeeetingID(meetingItem.getUlMeetingID());
      EMeetingApplication.setCreatorID(meetingItem.getUlCreatorID());
      EMeetingApplication.setHostID(meetingItem.getUlCreatorID());
      ClientSessMgr.CSMJoinMeetingRoom(meetingItem.getUlMeetingID(), EMeetingApplication.getMeetingNum());
      Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
      intent.putExtra("flag", CONSTANTS.ACTION_SET_HOSTMAN);
      intent.putExtra("ulMemberID", EMeetingApplication.getHostID());
      EMeetingApplication.getContext().sendBroadcast(intent);

    }

  }

  // 添加成员回调
  @Override
  public void OnAddMeetingMember(long ulErrCode, long ulMeetingID, long ulMemberID) {
    Log.d("MYDEBUG", "OnAddMeetingMember回调," + "添加ulMemberID" + (ulErrCode == 0 ? "成功" : "失败"));
    // Flag REFRESH_MEMBER_LIST is broadcast whatever ulErrCode is.
    Intent intent = new Intent("com.hinew.kemi.create-meeting");
    intent.putExtra("flag", CONSTANTS.REFRESH_MEMBER_LIST);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnUpdateUserStatus(long ulMeetingID, long ulUserID,
      long ucStatus) {
    Log.d(tag, ("自己的会议ID"
        + EMeetingApplication.getulMeetingID()));

    // The non-zero check keeps this from firing when no meeting is set and the event also carries
    // meeting ID 0.
    if (EMeetingApplication.getulMeetingID() != 0
        && ulMeetingID == EMeetingApplication.getulMeetingID()) {
      Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
      intent.putExtra("flag", CONSTANTS.UPDATE_USER_STATUS);
      intent.putExtra("ulUserID", ulUserID);
      intent.putExtra("ucStatus", ucStatus);
      intent.putExtra("ulMeetingID", ulMeetingID);
      EMeetingApplication.getContext().sendBroadcast(intent);
    }

  }

  @Override
  public void OnUpdateUserStatus(long ulUserID, long ucStatus) {
    Log.d(tag, ("实时更新联系人的在线状态......" + "ulUserID=" + ulUserID
        + "  ucStatus=" + ucStatus));

    // Unlike the overload above, every contact status change is broadcast, with the same
    // UPDATE_USER_STATUS flag but no meeting ID extra.
    Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
    intent.putExtra("flag", CONSTANTS.UPDATE_USER_STATUS);
    intent.putExtra("ulUserID", ulUserID);
    intent.putExtra("ucStatus", ucStatus);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void UpdateUserMeetingInfo(long ulUserID, long ulMeetingID,
      long ulState, long ulMeetingType) {

    // Stays 0 when the user is in neither the domain contacts nor the domain friends. The domain
    // list is searched first, and the friend list only if that lookup returns null.
    long preUcStatus = 0;
    UserInfo user = ContactsModel.getUserByID(ulUserID,
        EMeetingApplication.getUserInfo().getUlUserID(),
        CONSTANTS.TYPE_DOMAIN);
    if (user != null) {
      preUcStatus = user.getUcStatus();
    } else {
      UserInfo friend = ContactsModel.getUserByID(ulUserID,
          EMeetingApplication.getUserInfo().getUlUserID(),
          CONSTANTS.TYPE_DOMAIN_FRIEND);
      if (friend != null) {
        preUcStatus = friend.getUcStatus();
      }
    }
    // The cast keeps only the low 8 bits of ulState, so 257 is stored as 1. The broadcast below
    // carries the same byte, while the ACTION_RESEND_INVITATION extra carries the full long.
    ContactsModel.updateStatusByID((byte) ulState, ulUserID,
        EMeetingApplication.getUlUserID());
    Intent intent = new Intent(CONSTANTS.ACTION_UPDATE_USER_STATUS);
    intent.putExtra("ulUserID", ulUserID);
    intent.putExtra("ucStatus", (byte) ulState);
    EMeetingApplication.getContext().sendBroadcast(intent);

    // ACTION_RESEND_INVITATION is sent only on a status change from 2 to 1 for a meeting other than
    // the current one. The previous status therefore has to be read before updateStatusByID
    // overwrites it.
    if (preUcStatus == CONSTANTS.USER_IN_ROOM && ulState == CONSTANTS.USER_ONLINE
        && ulMeetingID != EMeetingApplication.getulMeetingID()) {
      Intent meetingIntent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
      meetingIntent.putExtra("flag", CONSTANTS.ACTION_RESEND_INVITATION);
      meetingIntent.putExtra("ucStatus", ulState);
      meetingIntent.putExtra("ulMemberID", ulUserID);
      EMeetingApplication.getContext().sendBroadcast(meetingIntent);
    }

  }

  @Override
  public void OnDomainItem(String strDomain) {
    BaseLog.print("OnDomainItem(String strDomain)=" + strDomain);
    // Domains are appended in arrival order without removing duplicates. The list is created on
    // the first domain when the application has none yet.
    if (isAlreadyGetDomain == false) {
      if (EMeetingApplication.getDoMain() == null) {
        List<String> doMain = new ArrayList<String>();
        doMain.add(strDomain);
        EMeetingApplication.setDoMain(doMain);
      } else {
        EMeetingApplication.getDoMain().add(strDomain);
      }
    }
  }

  // 接收会议信息
  @Override
  public void OnHeldMeetingBaseItem(Object meetingBaseItem) {
    List<MeetingBaseItem> ownMeetingItems = EMeetingApplication.getOwnMeegingRoom();
    List<MeetingBaseItem> heldMeegingRoom = EMeetingApplication.getHeldMeegingRoom();

    MeetingBaseItem baseItem = (MeetingBaseItem) meetingBaseItem;
    // Meetings created by the current user go to the own list, all others to the held list. Both
    // lists use the same replace-or-append rule.
    if (baseItem.getUlCreatorID() == EMeetingApplication.getUlUserID()) {

      if (ownMeetingItems.size() != 0) {
        // A matching meeting ID is replaced at its index. If nothing matches, the last iteration
        // appends the item, for example IDs 5,7,9 with incoming 8. The loop then visits the
        // appended item at index 3, matches it, puts it back in place and stops, so it ends up
        // appended once.
        for (int i = 0; i < ownMeetingItems.size(); i++) {
          if (ownMeetingItems.get(i).getUlMeetingID() == baseItem.getUlMeetingID()) {
            ownMeetingItems.remove(i);
            ownMeetingItems.add(i, baseItem);
            break;
          } else {
            if (i == ownMeetingItems.size() - 1) {
              ownMeetingItems.add(baseItem);
            }
          }
        }
      } else {
        // An empty list skips the loop, whose append happens only inside an iteration, so the
        // first item is added here.
        ownMeetingItems.add(baseItem);
      }

    } else {

      if (heldMeegingRoom.size() != 0) {
        for (int i = 0; i < heldMeegingRoom.size(); i++) {
          if (heldMeegingRoom.get(i).getUlMeetingID() == baseItem.getUlMeetingID()) {
            heldMeegingRoom.remove(i);
            heldMeegingRoom.add(i, baseItem);
            break;
          } else {
            if (i == heldMeegingRoom.size() - 1) {
              heldMeegingRoom.add(baseItem);
            }
          }
        }

      } else {
        heldMeegingRoom.add(baseItem);
      }
    }
    Intent intent = new Intent("com.hinew.kemi.all-meeting");
    intent.putExtra("flag", 1064);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnMeetingMemberInfo(long ulMeetingID, long ulMemberID,
      String strmemberName, int nTheLastMember) {
    // 更新会议成员信息
    List<MeetingRoomMember> meetingMember = EMeetingApplication.getMeetingMember();

    // Every member is appended, and duplicates are not filtered. Only the call with nTheLastMember
    // == 1 sends the refresh, so receivers rebuild the list once per batch.
    if (nTheLastMember != 1) {
      meetingMember.add(new MeetingRoomMember(ulMemberID, strmemberName));
    } else {
      meetingMember.add(new MeetingRoomMember(ulMemberID, strmemberName));
      Intent intent = new Intent("com.hinew.kemi.all-meeting");
      intent.putExtra("flag", CONSTANTS.REFRESH_MEMBER_LIST);
      EMeetingApplication.getContext().sendBroadcast(intent);

    }

  }

  @Override
  public void OnModifyMeeting(int usErrCode, long ulMemberID, Object meetingBaseItem) {
    // Only code 8 stores the returned meeting as current. The code itself is broadcast as the flag
    // either way.
    if (usErrCode == 8) {
      EMeetingApplication.setMeetingBaseItem((MeetingBaseItem) meetingBaseItem);
    }
    Intent intent = new Intent("com.hinew.kemi.update-meeting");
    intent.putExtra("flag", usErrCode);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnFetchDomainEnd() {
    // The gate closes before the 1107 broadcast, so a domain that arrives after it is not added.
    // OnFetchAllUserEnd sends the same 1107 flag on the same action.
    setAlreadyGetDomain(true);
    Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_LOGIN);
    Bundle bundle = new Bundle();
    bundle.putInt("flag", 1107);
    intent.putExtras(bundle);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnRegisiterUser(int ret) {
    EventBus.getDefault().post(new RegisterMessage(ret));
    BaseLog.print("OnRegisiterUser(int ret)=" + ret);

  }

  @Override
  public void OnModifyGroup(Object groupinfos) {
  }

  @Override
  public void OnMobileNOCheck(Object userInfo) {
    BaseLog.print("OnMobileNOCheck(Object userInfo)");
    OnFriendItem(userInfo);
    BaseLog.print("OnMobileNOCheck(Object userInfo) end");

  }

  @Override
  public void OnKickOutMeetingMember(long ulMeetingID, long ulMemberID) {
    Log.d(tag, "Callback :: Method OnKickOutMeetingMember " + "你被踢了！");

    // The ACTION_KICKOUT_BY_FOUNDER broadcast is sent before ExitMeeting is called.
    if (EMeetingApplication.getulMeetingID() == ulMeetingID) {
      intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
      intent.putExtra("flag", CONSTANTS.ACTION_KICKOUT_BY_FOUNDER);

      EMeetingApplication.getContext().sendBroadcast(intent);
      ClientSessMgr.ExitMeeting(EMeetingApplication.getulMeetingID());
    }
    // 提示xx被踢
    if (ulMeetingID == EMeetingApplication.getulMeetingID()) {
      Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
      intent.putExtra("flag", CONSTANTS.ACTION_DELETE_MEMBER);
      intent.putExtra("ulMemberID", ulMemberID);
      EMeetingApplication.getContext().sendBroadcast(intent);
    }
  }

  @Override
  public void OnEndMeeting(long ulMeetingID) {
    Log.w(tag, "Callback :: Method OnEndMeeting 房主结束了会议..."
        + "=" + EMeetingApplication.getulMeetingID());
    // An end notice for any meeting other than the current one is only logged.
    if (EMeetingApplication.getulMeetingID() == ulMeetingID) {
      BaseLog.print("ACTION_END_MEETING_BY_FOUNDER.."
          + "type=" + EMeetingApplication.getMeetingType());
      BaseLog.print("ACTION_END_MEETING_BY_FOUNDER.."
          + "ulMeetingID=" + EMeetingApplication.getulMeetingID());

      intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
      intent.putExtra("ulMeetingID", ulMeetingID);
      intent.putExtra("flag", CONSTANTS.ACTION_END_MEETING_BY_FOUNDER);
      EMeetingApplication.getContext().sendBroadcast(intent);
    }
  }

  @Override
  public void OnMeetingBaseItem(Object pMeetingBaseItem, long ulIntervalTime) {
    Log.w("SEAL_1109", "Callback :: Method OnMeetingBaseItem 客户端获取信息，房间开始时间，创建人...");
    MeetingBaseItem item = (MeetingBaseItem) pMeetingBaseItem;
    // The intent is built first but sent only after host, creator and meeting mode are stored, so
    // receivers read the updated values.
    Intent i = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
    i.putExtra("flag", CONSTANTS.ACTION_SET_TIME);
    i.putExtra("ulIntervalTime", ulIntervalTime);
    EMeetingApplication.setHostID(item.getUlCreatorID());
    EMeetingApplication.setCreatorID(item.getUlCreatorID());
    EMeetingApplication.setUcMeetingMode(item.getUcMeetingMode());

    EMeetingApplication.getContext().sendBroadcast(i);
  }

  @Override
  public void OnMemberBaseItem(Object pMemberBaseItem) {
    MeetingMemberBaseItem meetingMemberBaseItem = (MeetingMemberBaseItem) pMemberBaseItem;

    Log.w("SEAL_1109", "加入会议收到成员信息：" + meetingMemberBaseItem.toString());
    // Member details for other meetings are dropped. Each accepted item is added to the
    // application's member list before its ID is broadcast.
    if (meetingMemberBaseItem.getUlMeetingID() == EMeetingApplication.getulMeetingID()) {
      EMeetingApplication.addToMemberBaseItems(meetingMemberBaseItem);
      Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
      intent.putExtra("flag", CONSTANTS.ACTION_ON_MEMBERBASEITEM);
      intent.putExtra("newMemberId", meetingMemberBaseItem.getUlUserID());
      EMeetingApplication.getContext().sendBroadcast(intent);

      // 离线成员通过短信邀请
      if (meetingMemberBaseItem.getUserInfoStatus() == UserInfoStatus.USER_OFFLINE) {
        // The message names the inviter by nickname and stamps the current time. It goes to the
        // member's user name, which the request below sends as the phone number.
        String strContent = "用户" + EMeetingApplication.getUserInfo().getStrNickName() + "在" + StringUtils.getDateTime()
            + "邀请您参加语音/视频课堂，您可通过打开云校app进入课堂！";
        sendSMSMessage(meetingMemberBaseItem.getStrUserName(), strContent);
      }
    }
  }

  public void sendSMSMessage(String strSendTo, String strContent) {
    BaseLog.print("sendSMSMessage..");
    // The phone number and text go as query parameters of a POST to the configured URL. xUtils
    // sends it asynchronously, with a 5000 ms socket timeout.
    RequestParams params = new RequestParams();
    params.addQueryStringParameter("phonenum", strSendTo);
    params.addQueryStringParameter("body", strContent);
    HttpUtils http = new HttpUtils();
    http.configSoTimeout(5000);
    http.send(HttpRequest.HttpMethod.POST, CONSTANTS.sendSmsUrl(), params, new RequestCallBack<String>() {

      @Override
      public void onFailure(HttpException error, String msg) {

      }

      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {

      }
    });
  }

  @Override
  public void OnBrocastMember(long ulMeetingID, long uMemberid, long uBrocastState) {
    // The non-zero check keeps a broadcast event with meeting ID 0 from matching while no meeting
    // is set.
    if (ulMeetingID != 0 && ulMeetingID == EMeetingApplication.getulMeetingID()) {
      Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
      intent.putExtra("flag", CONSTANTS.ACTION_BROCAST_BY_HOST);
      intent.putExtra("ulMeetingID", ulMeetingID);
      intent.putExtra("ulMemberID", uMemberid);
      intent.putExtra("uBrocastState", uBrocastState);
      EMeetingApplication.getContext().sendBroadcast(intent);
    }

  }

  @Override
  public void OnFirstBrocastSelect() {
    Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
    intent.putExtra("flag", CONSTANTS.ACTION_FIRST_BROCAST);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnModifyUserInfo(int ret) {
    Log.d(TAG, "OnModifyUserInfo: " + ret);
    EventBus.getDefault().post(new AlterUsInfo(ret));

  }

  @Override
  public void OnMemberVideoChannelPossessed(long ulMemberID,
      int nBrocasType, int nTotalFree) {

    Log.d("MYDEBUG", "Callback :: Method OnMemberVideoChannelPossessed ......"
        + "nTotalFree = " + nTotalFree);

    // The member, broadcast type and remaining free channel count are forwarded as they arrive,
    // with no check against the current meeting.
    Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
    intent.putExtra("flag", CONSTANTS.ACTION_GET_CHANNEL_COUNT);
    intent.putExtra("ulMemberID", ulMemberID);
    intent.putExtra("nBrocasType", nBrocasType);
    intent.putExtra("nTotalFree", nTotalFree);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnSetRemarkName(int ret) {
    BaseLog.print("OnSetRemarkName ret=" + ret);

  }

  @Override
  public void OnGetDesUserInfo(Object pUserInfo, int ret) {
    // ret 0 posts the user sticky. Any other value posts a plain, non-sticky empty UserInfo, so
    // subscribers to UserInfo still get an event for the failed lookup.
    if (ret == 0) {
      Log.d("MYDEBUG", "Callback :: Method OnGetDesUserInfo ......");
      UserInfo item = (UserInfo) pUserInfo;
      EventBus.getDefault().postSticky(item);
    } else {
      EventBus.getDefault().post(new UserInfo());
    }

  }

  @Override
  public void OnFetchAllUserEnd() {

    Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_LOGIN);
    Bundle bundle = new Bundle();
    bundle.putInt("flag", 1107);
    intent.putExtras(bundle);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnSetHostMan(long ulMemberID, long ulMeetingID) {
    Log.d("MYDEBUG", "Callback :: Method OnSetHostMan ......"
        + "ulMemberID = "
        + ulMemberID
        + " ulMeetingID" + ulMeetingID);

    Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_MEETING);
    intent.putExtra("flag", CONSTANTS.ACTION_NEW_ROOM_OWNER);
    intent.putExtra("ulMemberID", ulMemberID);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnShowErrorMessage(long nErrorCode) {
    // Only the raw error code is forwarded. Turning it into text is left to the receiver.
    Intent intent = new Intent(CONSTANTS.ACTION_PROMPT_NEWS_DETAIL);
    intent.putExtra("ErrorCode", nErrorCode);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnDeleteMeetingRoom(short usErrCode, long ulMeetingID) {
    Intent intent = new Intent("com.hinew.kemi.delete-meeting");
    // The error code itself is the flag, and the deleted meeting ID is not included.
    intent.putExtra("flag", usErrCode);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnFetchBulletin(Object messageBean) {
    MessageBean msgBean = (MessageBean) messageBean;
    EMeetingApplication.setMessageBean(msgBean);
    Intent intent = new Intent("com.hinew.kemi.message");
    // The bulletin travels with its broadcast: the next bulletin may replace the stored one before
    // this broadcast is delivered.
    intent.putExtra("messageBean", msgBean);
    EMeetingApplication.getContext().sendBroadcast(intent);
    // Type 6 bulletins also carry a "<szdomain=...><domainid=...>" text in szMsg, which is parsed
    // and stored in preferences.
    if (msgBean.getUcType() == 6) {
      saveDomainAndDomainId(msgBean);
    }
  }

  private void saveDataToDB(MessageBean messageBean) {

    if (messageBean.getUcType() == 14) {
      messageBean.setType((byte) 0);
    }
    if (messageBean.getUcType() == 1) {
      messageBean.setType((byte) 1);
    }
    if (messageBean.getUcType() == 2 || messageBean.getUcType() == 3
        || messageBean.getUcType() == 5 || messageBean.getUcType() == 6
        || messageBean.getUcType() == 7) {

      messageBean.setType((byte) 2);
    }
    if (messageBean.getUcType() == 11 || messageBean.getUcType() == 12
        || messageBean.getUcType() == 13 || messageBean.getUcType() == 15
        || messageBean.getUcType() == 16) {

      messageBean.setType((byte) -1);
    }
    new MessageModel().insert(messageBean);
  }

  @Override
  public void OnNewSysMsg(long ulSysMsgID) {
    Intent intent = new Intent("com.hinew.kemi.message");
    // Shares the action with OnFetchBulletin, but here "flag" holds the system message ID as a
    // long and no bean is attached.
    intent.putExtra("flag", ulSysMsgID);
    EMeetingApplication.getContext().sendBroadcast(intent);

  }

  @Override
  public void OnCallMeetingNum(Object meetingBaseItem, String strMeetingNum, int nRet) {
    Log.d("MYDEBUG", "Callback :: Method OnCallMeetingNum ......");

    MeetingBaseItem item = (MeetingBaseItem) meetingBaseItem;
    // The number and result code are attached to the returned meeting before it is posted sticky,
    // so a later subscriber still reads them.
    item.setStrMeetingNum(strMeetingNum);
    item.setnRet(nRet);
    EventBus.getDefault().postSticky(item);
  }

  private void saveDomainAndDomainId(MessageBean msgBean) {
    // A missing or non-numeric domainid makes Integer.valueOf throw before anything is written. A
    // missing szdomain stores null under "szDomain".
    Map<String, String> map = convertStringToMap(msgBean.getSzMsg());
    String domain = map.get("szdomain");
    String domainId = map.get("domainid");
    SharedPreferences sp = EMeetingApplication.getApplication().getSharedPreferences("domainid", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    // Writes the same key as OnGetUserInfo, so whichever ran last decides the stored domain ID.
    editor.putInt("domainid", Integer.valueOf(domainId));
    editor.commit();
    SharedPreferences sp2 = EMeetingApplication.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor2 = sp2.edit();
    editor2.putString("szDomain", domain);
    editor2.commit();
  }

  // Parses a string of the form "<key=value><key=value>" into a map
  public Map<String, String> convertStringToMap(String str) {
    Map<String, String> map = new HashMap<String, String>();
    // The first and last characters are dropped, and the rest is split on "><". For example,
    // "<szdomain=a><domainid=12>" becomes "szdomain=a><domainid=12", which gives szdomain→a and
    // domainid→12.
    str = str.substring(1, str.length() - 1);
    String[] split = str.split("><");
    for (int i = 0; i < split.length; i++) {
      // Only the text between the first and second "=" is kept as the value, so "k=a=b" stores
      // "a". A pair without "=" throws ArrayIndexOutOfBoundsException, and an empty input already
      // fails at the substring call.
      String[] temp = split[i].split("=");
      map.put(temp[0], temp[1]);
    }
    return map;

  }

}
