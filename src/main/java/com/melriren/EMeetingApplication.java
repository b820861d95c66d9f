/*
 * Holds process-wide meeting-client state in static fields and sets up the process when the
 * application is created. onCreate runs init first, which creates the member, speaker and status
 * collections and stores this instance and a MainHandler. It then runs initJNI, which passes a
 * C2SNotifyImpl built on that handler to ClientSessMgr and keeps the returned handle. After that
 * it installs a crash handler that writes a log, opens CollapseActivity and kills the process, and
 * sets up the X5 web SDK, the image loader and cookie clearing. Most static getters depend on
 * mApplication or on those collections, so they must not run before onCreate.
 */
package com.melriren;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Process;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.smtt.sdk.QbSdk;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.MeetingRoomMember;
import com.melriren.bean.MessageBean;
import com.melriren.bean.SortModel;
import com.melriren.bean.UserBean;
import com.melriren.bean.UserInfo;
import com.melriren.core.C2SNotifyImpl;
import com.melriren.core.ClientSessMgr;
import com.melriren.core.IC2SNotify;
import com.melriren.db.SQLiteHelperOrm;
import com.melriren.download.database.OperationDataBase;
import com.melriren.mobile.edusch.interfaces.ILogin;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.module.HistoryRecord;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.module.UserBroadcastStatus;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.CollapseActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.StringUtils;
import com.melriren.util.log.BaseLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EMeetingApplication extends Application implements ILogin.LoginListener {

	private static final String TAG = EMeetingApplication.class.getSimpleName();
	/**
	 * Computed once, at class load. writeErrorLog writes crash files into this directory, and
	 * getFiles reads the same path.
	 */
	private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kemi/";

	/*********************成员变量的定义--开始*********************/
	private static EMeetingApplication mApplication;
	/**
	 * Created in init and given to C2SNotifyImpl in initJNI, so native-session notifications
	 * arrive through this handler.
	 */
	private static MainHandler mHandler;
	/**
	 * Passed with DATA_BASE_DOWN as the schema version when getOperationDataBase builds the
	 * OperationDataBase.
	 */
	public static final int DATA_BASE_VERSION = 12;
	public static final String DATA_BASE_DOWN = "emeeting";
	public static DisplayMetrics dm = null;
	private static boolean isRootSystem = false;

	/**
	 * Cached identity that stays null until getUserInfo loads it from the "data" preferences or
	 * setUserInfo assigns it; getUlUserID reads the preferences directly while it is null.
	 */
	private static UserInfo userInfo;

	/**
	 * Handle returned by ClientSessMgr.CSMCreateEMClient in initJNI; it stays 0 until then.
	 */
	private static int hMgr = 0;

	private static float screenSize;

	private static long speakerID;

	private static long creatorID;
	
	private static long recieveInviteNow;
	
	private static long ulMeetingID;

	/**
	 * Starts at 1 and changes only through setUlCurNetState.
	 */
	private static long ulCurNetState = 1;
	
	/**
	 * Starts at 2 and changes only through setBrocastStatus.
	 */
	private static int brocastStatus = 2;

	private static boolean roomExist = false;

	private static boolean isFriendsSelected;
	
	// 用户的广播状态
	private static LongSparseArray<Long> userBroStatus;
	// 用户的接收状态
	private static LongSparseArray<Long> userRecvStatus;
	// 用户的分享状态
	private static LongSparseArray<Long> userShareStatus;
	
	/**
	 * Stays null until setFrineds is called; unlike the meeting-room lists, getFrineds never
	 * creates it.
	 */
	private static List<UserBean> frineds;
	// 我创建的
	private static List<MeetingBaseItem> ownMeegingRoom;
	// 我正在开的
	private static List<MeetingBaseItem> heldMeegingRoom;
	// 我的会议成员,创建会议，添加成员列表
	private static List<MeetingRoomMember> meetingMember;

	private static boolean isSharing;
	
	private static MessageBean messageBean;
	
	private static MeetingBaseItem meetingBaseItem;

	private static boolean isSelfJoinMeeting = false;

	/**
	 * Read by getBroPreStatusByID; created empty in init.
	 */
	private static LongSparseArray<Long> userPreBroStatus;

	// 邀请的成员列表
	static private List<UserInfo> membersToBeInvited;
	
	private static boolean  isCompnaySelected = false;
	
	/**
	 * Created empty in init and exposed only through getCallingStatus; callers fill it.
	 */
	private static LongSparseArray<Long> callingStatus;

	private static boolean isRoomOwner = false;
	
	private static boolean isApplyJoinMeeting;

	private static long meetingType;
	
	private static List<String> doMain;
	
	/**
	 * A LinkedList so the local user can be put at the head with addFirst. setMemberBaseItems
	 * replaces the whole object, which also changes the list that addToMemberBaseItems locks on.
	 */
	private static LinkedList<MeetingMemberBaseItem> memberBaseItems;
	private static List<MeetingMemberBaseItem> offlineList;
	private static List<MeetingMemberBaseItem> addList;
	private static LinkedList<MeetingMemberBaseItem> speakers;

	/**
	 * Created as an empty HashMap in init; getUserStatus returns the live map.
	 */
	private static Map<Long, Long> userStatus;

	private static ArrayList<SortModel> sortModels;

	/**
	 * Starts as CONSTANTS.MODE_FREE until setUcMeetingMode changes it.
	 */
	private static byte ucMeetingMode = CONSTANTS.MODE_FREE;
	
	public static  List<RecenListItem> recenListItemes;
	
	public static  RecenListItem recenListItem;
	
	/**
	 * Public and mutable, but getOperationDataBase creates it on first use.
	 */
	public static OperationDataBase dateBaseHelper;
	
	public static HistoryRecord historyRecord;
	
	public static List<HistoryRecord> historyRecords;

	private static boolean surfaceForShare = false;
	private static boolean needSetSurface = false;
	/**
	 * Whether the camera was open
	 */
	private static boolean wasCameraOpen = false;
	
	/**
	 * Creates the helper lazily with mApplication as context, so it needs onCreate to have run.
	 * The check is not synchronized, so two threads making the first call together can each build
	 * a helper.
	 */
	public static OperationDataBase getOperationDataBase() {
		if (dateBaseHelper == null) {
			dateBaseHelper = new OperationDataBase(mApplication, DATA_BASE_DOWN, null, DATA_BASE_VERSION);
		}
		return dateBaseHelper;
	}
	
	public static List<UserBean> getFrineds() {
		return frineds;
	}

	public static void setFrineds(List<UserBean> frineds) {
		EMeetingApplication.frineds = frineds;
	}
	
	/**
	 * Creates an empty list on first access, so callers never get null. The same pattern holds for
	 * getHeldMeegingRoom and getMeetingMember.
	 */
	public static List<MeetingBaseItem> getOwnMeegingRoom() {
		if (ownMeegingRoom == null) {
			ownMeegingRoom = new ArrayList<MeetingBaseItem>();
		}
		return ownMeegingRoom;
	}

	public static List<MeetingBaseItem> getHeldMeegingRoom() {
		if (heldMeegingRoom == null) {
			heldMeegingRoom = new ArrayList<MeetingBaseItem>();
		}
		return heldMeegingRoom;
	}

	public static List<MeetingRoomMember> getMeetingMember() {
		if (meetingMember == null) {
			meetingMember = new ArrayList<MeetingRoomMember>();
		}
		return meetingMember;
	}
	
	public static MeetingBaseItem getMeetingBaseItem() {
		return meetingBaseItem;
	}

	public static void setMeetingBaseItem(MeetingBaseItem meetingBaseItem) {
		EMeetingApplication.meetingBaseItem = meetingBaseItem;
	}

	public static MessageBean getMessageBean() {
		return messageBean;
	}

	/**
	 * The final value is simply the argument; null is accepted.
	 */
	public static void setMessageBean(MessageBean messageBean) {
		EMeetingApplication.messageBean = null;
		EMeetingApplication.messageBean = messageBean;
	}
	
	public static boolean isCompnaySelected() {
		return isCompnaySelected;
	}

	public static void setCompnaySelected(boolean isCompnaySelected) {
		EMeetingApplication.isCompnaySelected = isCompnaySelected;
	}

	public static boolean isFriendsSelected() {
		return isFriendsSelected;
	}

	public static void setFriendsSelected(boolean isFriendsSelected) {
		EMeetingApplication.isFriendsSelected = isFriendsSelected;
	}
	
	public static List<UserInfo> getMembersToBeInvited() {
		return membersToBeInvited;
	}

	public static void setMembersToBeInvited(List<UserInfo> membersToBeInvited) {
		EMeetingApplication.membersToBeInvited = membersToBeInvited;
	}

	public static void setDoMain(List<String> list) {
		EMeetingApplication.doMain = list;
	}

	public static List<String> getDoMain() {
		return EMeetingApplication.doMain;
	}

	/**
	 * Merges a member into memberBaseItems by user id under the class lock. If the id is present,
	 * that entry takes the new meeting id and status. If not, the bean is added with broadcast
	 * status BROCAST_NONE. Example: for local user 100, a new bean with id 100 goes to the head
	 * and is marked USER_IN_ROOM, while id 200 is appended.
	 */
	public static synchronized void addToMemberBaseItems(MeetingMemberBaseItem bean) {
		bean.setUcStatus(bean.getUcStatus());
		boolean isContain = false;
		// There is no break, so every entry whose id matches is updated, not only the first.
		for (int i = 0; i < memberBaseItems.size(); i++) {
			MeetingMemberBaseItem bean2 = memberBaseItems.get(i);
			if (bean2.getUlUserID() == bean.getUlUserID()) {
				bean2.setUlMeetingID(bean.getUlMeetingID());
				bean2.setUcStatus(bean.getUcStatus());
				isContain = true;
			}
		}
		if (!isContain) {
			synchronized (memberBaseItems) {
				// getUlUserID may read SharedPreferences here if userInfo is still null.
				if (bean.getUlUserID() == getUlUserID()) {
					bean.setUserBroadcastStatus(UserBroadcastStatus.BROCAST_NONE);
					bean.setUserInfoStatus(UserInfoStatus.USER_IN_ROOM);
					memberBaseItems.addFirst(bean);
				} else {
					bean.setUserBroadcastStatus(UserBroadcastStatus.BROCAST_NONE);
					memberBaseItems.add(bean);
				}
			}
		}
	}
	
	/**
	 * Adds a speaker only when its user id is absent, putting the local user first. An existing
	 * entry is left untouched; its fields are not refreshed the way addToMemberBaseItems refreshes
	 * them.
	 */
	public static synchronized void addToSpeakers(MeetingMemberBaseItem bean) {
		boolean isContain = false;
		for (int i = 0; i < speakers.size(); i++) {
			MeetingMemberBaseItem bean2 = speakers.get(i);
			if (bean2.getUlUserID() == bean.getUlUserID()) {
				isContain = true;
			}
		}
		if (!isContain) {
			synchronized (speakers) {
				if (bean.getUlUserID() == getUlUserID()) {
					speakers.addFirst(bean);
				} else {
					speakers.add(bean);
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy; the add methods change it under the class lock.
	 */
	public static List<MeetingMemberBaseItem> getMemberBaseItems() {
		return memberBaseItems;
	}
	
	public static void setMemberBaseItems(LinkedList<MeetingMemberBaseItem> memberBaseItems) {
		EMeetingApplication.memberBaseItems = memberBaseItems;
	}

	/**
	 * Returns the live LinkedList that addToSpeakers changes.
	 */
	public static LinkedList<MeetingMemberBaseItem> getSpeakers() {
		return speakers;
	}

	public static void setSpeakers(LinkedList<MeetingMemberBaseItem> speakers) {
		EMeetingApplication.speakers = speakers;
	}

	public static long getMeetingType() {
		return meetingType;
	}

	public static void setMeetingType(long meetingType) {
		EMeetingApplication.meetingType = meetingType;
	}
	
	public static Map<Long, Long> getUserStatus() {
		return userStatus;
	}
	
	public static boolean getIsRoomOwner() {
		return isRoomOwner;
	}

	public static void setIsRoomOwner(boolean isRoomOwner) {
		EMeetingApplication.isRoomOwner = isRoomOwner;
	}
	
	public static float getScreenSize() {
		return screenSize;
	}
	
	public static int gethMgr() {
		return hMgr;
	}

	public static void sethMgr(int hMgr) {
		EMeetingApplication.hMgr = hMgr;
	}

	public static void setulMeeetingID(long meetingID) {
		ulMeetingID = meetingID;
	}

	public static long getulMeetingID() {

		return ulMeetingID;
	}
	
	/**
	 * Builds the cached UserInfo from the "data" preferences on first call, filling defaults for
	 * missing keys (user id 0, empty name, password and domain). After caching, later preference
	 * edits are seen only through setUserInfo.
	 */
	public static UserInfo getUserInfo() {
		if (userInfo == null) {
			UserInfo info = new UserInfo();
			SharedPreferences pref = getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
			info.setUlUserID(pref.getLong("userId", 0));
			info.setStrUserName(pref.getString("strUserName", ""));
			info.setStrPassword(pref.getString("strPassword", ""));
			info.setStrNickName(pref.getString("nickName", "我"));
			info.setStrPostalcode(pref.getString("postalcode", "行政部"));
			info.setStrEmail(pref.getString("email", "example@mail.example"));
			info.setSzDomain(pref.getString("szDomain", ""));
			userInfo = info;
		}
		return userInfo;
	}

	/**
	 * Does not fill the cache. Before any login is saved, this returns the preference default of
	 * 0.
	 */
	public static long getUlUserID() {
		if (userInfo == null) {
			SharedPreferences pref = getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
			return pref.getLong("userId", 0);
		} else {
			return userInfo.getUlUserID();
		}
	}


	/**
	 * Updates the cache first, then writes every field under the same keys getUserInfo reads.
	 * commit() writes synchronously on the calling thread. info must be non-null, because its
	 * getters are called at once.
	 */
	public static void setUserInfo(UserInfo info) {
		userInfo = info;
		SharedPreferences pref = getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("userId", info.getUlUserID());
		editor.putString("strUserName", info.getStrUserName());
		editor.putString("strPassword", info.getStrPassword());
		editor.putString("nickName", info.getStrNickName());
		editor.putString("postalcode", info.getStrPostalcode());
		editor.putString("email", info.getStrEmail());
		editor.putString("szDomain", info.getSzDomain());
		editor.commit();

		BaseLog.print("EMeetingApplication.setUserInfo()");
	}

	public static ArrayList<SortModel> getSortModels() {
		return sortModels;
	}

	public static void setSortModels(ArrayList<SortModel> sortModels) {
		EMeetingApplication.sortModels = sortModels;
	}

	/**
	 * init must come before initJNI, because initJNI uses the mHandler and mApplication that init
	 * sets.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		init();
		initJNI();
		// UncaughtException的处理
		Thread.setDefaultUncaughtExceptionHandler(handler);
		
		// Starts the X5 web engine setup with no callback, so this code is never told when it
		// completes.
		QbSdk.initX5Environment(this, null);
		initImageLoader(getApplicationContext());
		clearCache();
	}

	/**
	 * Removes all WebView cookies at every start. Syncing before and after pushes the removal to
	 * persistent storage on platforms that still use CookieSyncManager.
	 */
	private void clearCache() {
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		cookieSyncManager.sync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Runs getFiles on a new thread, because it starts network uploads for every crash file.
	 */
	private void openThreadUploadAppCrashLog() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getFiles();
			}
		}).start(); // 开启新线程上传debug信息
	}
	
	/**
	 * Tries to upload every entry in the crash directory. Files are deleted only on a successful
	 * upload, so failed ones stay for the next attempt.
	 */
	private void getFiles() {

		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kemi/");
		if (file.exists() && file.isDirectory()) {
			String[] fileList = file.list();
			for (int i = 0; i < fileList.length; i++) {
				File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kemi/" + fileList[i]);
				uploadLog(file1);
			}
		}
	}
	
	/**
	 * Posts the file as a multipart "file" field to CONSTANTS.getUploadLogUrl() with a 60-second
	 * timeout. onFailure does nothing, so the file is kept; onSuccess deletes it.
	 */
	public void uploadLog(final File file) {
		String url = CONSTANTS.getUploadLogUrl();
		HttpUtils http = new HttpUtils(60 * 1000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						file.delete();
					}
				});
	}
	/**
	 * 未捕获异常处理：写入错误日志，打开崩溃页面后结束进程。
	 */
	Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(final Thread thread, Throwable ex) {
			System.gc();
			writeErrorLog(ex);
			Intent intent = new Intent(getApplicationContext(), CollapseActivity.class);
			// Needed because the activity is started from an application context, not from an
			// activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
			// Ends the process at once, so no other uncaught-exception handling runs after this
			// one.
			EMeetingApplication.this.exit();
		}
	};

	
	/**
	 * 写入错误信息
	 */
	protected void writeErrorLog(Throwable ex) {
		// Filled with the full stack trace text by printing ex into an in-memory PrintStream.
		String crashResult=null;
		ByteArrayOutputStream baos = null;
		PrintStream printStream = null;
		try {
			baos = new ByteArrayOutputStream();
			printStream = new PrintStream(baos);
			ex.printStackTrace(printStream);
			byte[] data = baos.toByteArray();
			crashResult=new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (printStream != null) {
					printStream.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Also echoes the crash text to logcat before it is written to disk.
		Log.d("example","崩溃信息\n"+crashResult);
		File file = new File(LOG_DIR);
		if(!file.exists()){
			file.mkdirs();
		}
		// The name is the crash time from StringUtils.getAppCrashTime plus a fixed suffix. Crashes
		// that get the same time string go into the same file.
		String fileName = StringUtils.getAppCrashTime()+"-"+"云校"+".txt";
		File crashFile = new File(file, fileName);
		// Opens in append mode, so an existing file keeps earlier content. Try-with-resources
		// closes the stream even if the write fails.
		try (FileOutputStream fos=new FileOutputStream(crashFile, true)) {
			fos.write(crashResult.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *	获取屏幕的宽 长
	 */
	public static DisplayMetrics getDisplayMetrics() {
		return dm;
	}

	public static void setDisplayMetrics(DisplayMetrics me) {
		dm = me;
	}

	/**
	 * Returns null before onCreate and after destory, and every static helper that needs a Context
	 * depends on this.
	 */
	public static EMeetingApplication getApplication() {
		return mApplication;
	}

	public static Context getContext() {
		return mApplication;
	}


	public static MainHandler getHandler() {
		return mHandler;
	}

	/**
	 * Only clears the static reference; the process and other static state stay. Later calls that
	 * need getApplication() will get null.
	 */
	public void destory() {
		mApplication = null;
	}

	public void exit() {
		Process.killProcess(Process.myPid());
	}

	/**
	 * Each call replaces all these collections with new, empty ones, dropping any members,
	 * speakers and status maps held before.
	 */
	private void init() {
		mApplication = this;
		mHandler = new MainHandler();
		memberBaseItems = new LinkedList<MeetingMemberBaseItem>();
		offlineList = new ArrayList<MeetingMemberBaseItem>();
		addList = new ArrayList<MeetingMemberBaseItem>();
		speakers = new LinkedList<MeetingMemberBaseItem>();
		userBroStatus = new LongSparseArray<Long>();
		userRecvStatus = new LongSparseArray<Long>();
		userShareStatus = new LongSparseArray<Long>();
		callingStatus = new LongSparseArray<Long>();
		userPreBroStatus = new LongSparseArray<Long>();
	
		// Built for its constructor; the instance is not stored.
		new SQLiteHelperOrm();
		userStatus = new HashMap<Long, Long>();
	}

	/**
	 * The native client gets the notify bridge and this application. Its returned handle is kept
	 * in hMgr for later session calls.
	 */
	private void initJNI() {
		// 本地信令
		IC2SNotify ic2sNotify = new C2SNotifyImpl(mHandler);
		sethMgr(ClientSessMgr.CSMCreateEMClient(ic2sNotify, mApplication));
	}

	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * The LoginListener callbacks are empty, so login events reaching the application have no
	 * effect here.
	 */
	@Override
	public void serviceConnected() {
		
	}

	@Override
	public void loginSuccess() {
	
	}

	@Override
	public void loginFailure(ILogin.FailureCode code, String msg) {

	}

	@Override
	public void serviceDisconnected() {

	}

	public static LongSparseArray<Long> getUserBroStatus() {
		return userBroStatus;
	}

	/**
	 * Overwrites any earlier broadcast status for the member. getBroStatusByID reads the value
	 * back.
	 */
	public static void setUserBrocastStatus(long ulmemberid, long brocaststate) {
		userBroStatus.put(ulmemberid, brocaststate);
	}

	public static LongSparseArray<Long> getUserRecvStatus() {
		return userRecvStatus;
	}

	public static LongSparseArray<Long> getUserShareStatus() {
		return userShareStatus;
	}

	/**
	 * Overwrites the share status for the member; an absent key is added.
	 */
	public static void setUserShareStatus(long ulmemberid, long brocaststate) {
		userShareStatus.put(ulmemberid, brocaststate);
	}

	public static long getSpeakerID() {
		return speakerID;
	}

	public static void setSpeakerID(long speakerID) {
		EMeetingApplication.speakerID = speakerID;
	}

	public static void setSurfaceForShare(boolean isSurface) {
		surfaceForShare = isSurface;
	}

	public static boolean WasCameraOpen() {
			return wasCameraOpen;
	}
	
	public static void setWasCameraOpen(boolean isOpen) {
		wasCameraOpen = isOpen;
	}
	
	public static int getBrocastStatus() {
		return brocastStatus;
	}
	
	public static void setBrocastStatus(int brocaststatus) {
		brocastStatus = brocaststatus;
	}
	
	public static byte getUcMeetingMode() {
		return ucMeetingMode;
	}
	
	public static void setUcMeetingMode(byte meetingmode) {
		ucMeetingMode = meetingmode;
	}

	public static void setSelfJoinMeeting(boolean isSelfJoin) {
		isSelfJoinMeeting = isSelfJoin;
	}

	public static boolean isSelfJoinMeeting() {
		return isSelfJoinMeeting;
	}

	public static boolean isSurfaceForShare() {
		return surfaceForShare;
	}

	public static boolean needSetSurface() {
		return needSetSurface;
	}

	public static void setneedSetSurface(boolean needSet) {
		needSetSurface = needSet;
	}

	public static boolean isSharing() {
		return isSharing;
	}

	public static void setSharing(boolean isSharing) {
		EMeetingApplication.isSharing = isSharing;
	}

	public static boolean isRootSystem() {
		return isRootSystem;
	}

	public static void setRootSystem(boolean isRootSystem) {
		EMeetingApplication.isRootSystem = isRootSystem;
	}

	public static boolean isRoomExist() {
		return roomExist;
	}

	public static void setRoomExist(boolean roomExist) {
		EMeetingApplication.roomExist = roomExist;
	}

	public static long getHostID() {
		return hostID;
	}

	public static void setHostID(long hostID) {
		EMeetingApplication.hostID = hostID;
	}

	private static long hostID;
	
	public static boolean isApplyJoinMeeting() {
		return isApplyJoinMeeting;
	}

	public static void setApplyJoinMeeting(boolean isApplyJoinMeeting) {
		EMeetingApplication.isApplyJoinMeeting = isApplyJoinMeeting;
	}
	
	/**
	 * LongSparseArray.get returns null for an unknown id. Unboxing that null throws
	 * NullPointerException, which is caught, so unknown ids give CONSTANTS.BROCAST_NONE. Example:
	 * no entry for id 7 gives BROCAST_NONE.
	 */
	public static long getBroStatusByID(long ulUserID) {
		long status = CONSTANTS.BROCAST_NONE;
		try {
			status = getUserBroStatus().get(ulUserID);
		} catch (Exception e) {
		}
		return status;
	}

	public static LongSparseArray<Long> getCallingStatus() {
		return callingStatus;
	}

	public static LongSparseArray<Long> getUserPreBroStatus() {
		return userPreBroStatus;
	}

	public static long getCreatorID() {
		return creatorID;
	}

	public static void setCreatorID(long creatorID) {
		EMeetingApplication.creatorID = creatorID;
	}
	
	public static long getRecieveInviteNow() {
		return recieveInviteNow;
	}

	public static void setRecieveInviteNow(long recieveInviteNow) {
		BaseLog.print("EMEETING_ACTION_MEETING_INVITATION setRecieveInviteNow="+recieveInviteNow);
		EMeetingApplication.recieveInviteNow = recieveInviteNow;
	}
	
	/**
	 * Returns the first member with a matching id, preferring the remark name, then the nickname,
	 * then the user name. Example: remark "" and nickname "Li" gives "Li". If no member matches,
	 * it returns "".
	 */
	public static String getMemberNameByID(long ulUserID) {
		String result = "";
		List<MeetingMemberBaseItem> memberBaseItems = EMeetingApplication.getMemberBaseItems();
		for (MeetingMemberBaseItem bean2 : memberBaseItems) {
			if (bean2.getUlUserID() == ulUserID) {
				if (!TextUtils.isEmpty(bean2.getRemarkName())) {
					result = bean2.getRemarkName();
				} else if (!TextUtils.isEmpty(bean2.getStrNickName())) {
					result = bean2.getStrNickName();
				} else {
					result = bean2.getStrUserName();
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Same lookup as getBroStatusByID, but against userPreBroStatus; unknown ids give
	 * CONSTANTS.BROCAST_NONE.
	 */
	public static long getBroPreStatusByID(long ulUserID) {
		long status = CONSTANTS.BROCAST_NONE;
		try {
			status = getUserPreBroStatus().get(ulUserID);
		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * 联系人的状态
	 */
	public static long getUserStatusByID(long ulUserID) {
		Long status = CONSTANTS.USER_NONE;
		try {
			UserInfo contact = ContactsModel.getUserByID(ulUserID, getUserInfo().getUlUserID(), CONSTANTS.TYPE_DOMAIN);
			if (contact != null) {
				status = (long) contact.getUcStatus();
			} else {
				contact = ContactsModel.getUserByID(ulUserID, getUserInfo().getUlUserID(), CONSTANTS.TYPE_DOMAIN_FRIEND);
				if (contact != null) {
					status = (long) contact.getUcStatus();
				}
			}
		} catch (Exception e) {
			
		}
		return status;
	}

	/**
	 * Chooses a name by the same precedence as getMemberNameByID: a non-empty remark, else a
	 * non-empty nickname, else the user name, which may itself be empty.
	 */
	public static String getDisplayName(UserInfo bean) {
		if (!TextUtils.isEmpty(bean.getRemarkName())) {
			return bean.getRemarkName();
		} else if (!TextUtils.isEmpty(bean.getStrNickName())) {
			return bean.getStrNickName();
		} else {
			return bean.getStrUserName();
		}
	}

	public static String getDisplayName(MeetingMemberBaseItem bean) {
		if (!TextUtils.isEmpty(bean.getRemarkName())) {
			return bean.getRemarkName();
		} else if (!TextUtils.isEmpty(bean.getStrNickName())) {
			return bean.getStrNickName();
		} else {
			return bean.getStrUserName();
		}
	}

	public static long getUlCurNetState() {
		return ulCurNetState;
	}

	/**
	 * Prefixes the logged-in user name with "9". Example: user name "1234" gives "91234". It goes
	 * through getUserInfo, so it may load preferences.
	 */
	public static String getMeetingNum() {
		return "9" +getUserInfo().getStrUserName();
	}
	public static void setUlCurNetState(long netState) {
		ulCurNetState = netState;
	}
	
	/**
	 * ImageLoade缓存配置
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Thread priority is NORM_PRIORITY - 2, which is 3. The disk cache limit is 50 * 1024 *
		// 1024 = 52,428,800 bytes, with MD5 file names. LIFO order loads the most recently
		// requested images first. Only one decoded size per image URI is kept in memory.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}


	public static List<MeetingMemberBaseItem> getOfflineList() {
		return offlineList;
	}

	/**
	 * Replaces the whole offline list; getOfflineList then returns the new object.
	 */
	public static void setOfflineList(List<MeetingMemberBaseItem> offlineList) {
		EMeetingApplication.offlineList = offlineList;
	}

	public static List<MeetingMemberBaseItem> getAddList() {
		return addList;
	}

	/**
	 * Queues a bean only when its user id is not already in memberBaseItems. The check covers
	 * memberBaseItems only, not addList itself.
	 */
	public static synchronized void addToAddList(MeetingMemberBaseItem bean) {
		bean.setUcStatus(bean.getUcStatus());
		boolean isContain = false;
		for (int i = 0; i < memberBaseItems.size(); i++) {
			MeetingMemberBaseItem bean2 = memberBaseItems.get(i);
			if (bean2.getUlUserID() == bean.getUlUserID()) {
				isContain = true;
			}
		}
		if (!isContain) {
			addList.add(bean);
		}
	}
}
