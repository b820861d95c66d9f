/*
 * Runs the video-conference screen for one meeting: depending on the launch intent it starts an
 * outgoing call, joins an existing room as owner or member, or shows an incoming-call panel that
 * rings and auto-rejects after 60 s. Meeting-engine callbacks from IMeetingNotify update member
 * and broadcast state through MeetingModel and the static EMeetingApplication store, then mostly
 * post REFRESH_MEMBER_LIST to mHandler so the member panel redraws on the main thread. The video
 * area in layout_container holds one layout fragment chosen by the static fragmentFlag (1 one, 2
 * picture-in-picture, 3 three, 4 four, 5 standard), while right_container holds five side panels
 * swapped by switchFragments. Changes the video fragments must react to go out as broadcasts with
 * action EMEETING_ACTION_FRAGMENT_BROCAST and a flag extra, and the side panels call back through
 * the listener interfaces this class implements.
 */
package com.melriren.ui.video_conference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.core.ClientSessMgr;
import com.melriren.core.ConferenceMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.interfaces.IMeetingNotify;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.model.MeetingModel;
import com.melriren.mobile.edusch.model.RecentModel;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.module.UserBroadcastStatus;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.ui.meeting.BaseFragmentActivity;
import com.melriren.mobile.edusch.ui.meeting.InvitedJoinMeetingActivity;
import com.melriren.ui.menu.RibbonMenuItem;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频会议主界面
 */
@SuppressWarnings("deprecation")
@SuppressLint({ "HandlerLeak", "UseSparseArrays", "NewApi" })
public class MeetingActivity extends BaseFragmentActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener, IMeetingNotify, FragmentForContacts.IFragmentForContacts,
        FragmentForSwitch.ISwitchListener, FragmentForSetting.ISettingListener, FragmentForMembers.IFragmentForMembers {
    // 向右滑动
    private final int FLIP_DISTANCE = 10;

    // Layout buttons (one, three, four, standard, PIP) and meeting actions (hang up, apply to
    // speak, invite, share); setListener routes all of them to onClick, which dispatches on the
    // view ID.
    RadioButton radioHangup, radioSpokesman, radioInvite, radioOne, radioThree, radioFour,
            radioStandard, radioPIP, radioShare;

    // Static, so the value outlives this activity; onDestroy sets it back to false. openCamera
    // reads it to decide between stopping and starting the local preview.
    public static boolean isCameraOpen = false;
    private Intent intent;// 广播意图
    // Static layout number (1 one, 2 PIP, 3 three, 4 four, 5 standard) that initFragement uses on
    // every resume to rebuild the video area. The splitFor methods compare against it so they skip
    // a replace when the requested layout is already shown. onDestroy does not reset it, so a
    // later MeetingActivity opens with the last layout used.
    public static int fragmentFlag = 2;// 当前Fragment标签
    // Built with the activity as its OnGestureListener; onTouchEvent feeds it every touch the
    // views don't consume, and only onFling has an effect.
    private GestureDetector gestureDetector = new GestureDetector(this);// 触摸手势操作

    // Created in a field initializer on the main thread, so it is bound to the main looper;
    // MeetingModel and applySpeaker get this handler, and anything they post is handled where
    // views may be touched.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1056 is the private code for toggling the right-hand menu; onFling and
                // onFirstBrocastSelectNotify send it.
                case 1056:// 显示或隐藏菜单
                    toggleMenu();
                    break;
                // The member panel redraws only for the room owner or after an incoming invitation
                // has been accepted (isAccepted is set in DiaLingModel.accpt), so an unanswered
                // incoming call never refreshes it.
                case CONSTANTS.REFRESH_MEMBER_LIST:// 刷新成员列表
                    if (fMembers != null
                            && (EMeetingApplication.getIsRoomOwner() || isAccepted)) {
                        fMembers.refresh();
                    }
                    break;
                // msg.obj must carry a boxed Long member ID; the cast throws for any other type.
                case CONSTANTS.ACTION_SET_SPOKENMAN:
                    meetingModel.setSpkeaer((Long) msg.obj);
                    break;
                // Requests a member-list redraw first, then re-invites the member whose Long ID is
                // in msg.obj; the redraw message is queued, so it runs after reInvite returns.
                case CONSTANTS.ACTION_RESEND_INVITATION:
                    mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
                    meetingModel.reInvite((Long) msg.obj);
                    break;
                // Posted by saveOfflines with a 60 000 ms delay; clearing the shared list and
                // redrawing drops the offline entries from the panel one minute after they were
                // gathered.
                case CONSTANTS.ACTION_CLEAN_OFFLINES:// 清空离线列表
                    EMeetingApplication.getOfflineList().clear();
                    sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
                    break;
                // Same pattern for the shared list of added members: empty it, then queue a redraw
                // so the panel stops showing those entries.
                case CONSTANTS.ACTION_CLEAN_ADDS:
                    EMeetingApplication.getAddList().clear();
                    sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
                    break;
            }
        }
    };

    // Both lists are created in onCreate and only emptied in onDestroy.
    private ArrayList<RibbonMenuItem> items;// 菜单
    private TextView txt_camera_preview, txt_net_status;
    private List<View> views;
    private ImageView img_exit, img_switch;

    private TextView txt_req_mic, txt_req_mic_line, txt_members, txt_add, txt_add_line, txt_setting, txt_apply_speaker, txt_speaker_line, txt_switch, txt_switch_line;

    private MeetingMembersAdapter adapter;
    // Holds at most the first four members present at creation; it is filled only when the meeting
    // has four or fewer members and emptied in onDestroy.
    private List<MeetingMemberBaseItem> topfour;
    // Non-director speakers remembered by onRdoClose when it silences them, so onRdoOpen can
    // switch the same people back to audio-video.
    private List<MeetingMemberBaseItem> speakerList;

    // fm is assigned in onCreate before the first switchFragments call; ft is reused by
    // initFragement and the splitFor methods for their one-shot replace transactions.
    private FragmentManager fm;
    private FragmentTransaction ft;
    private FragmentForOne forOne;
    private FragmentForThree forThree;
    private FragmentForFour forFour;
    private FragmentForStandard forStandard;
    private FragmentForPIP forPIP;
    // The five side panels are created lazily in switchFragments, all in right_container, and stay
    // attached afterwards; only their visibility changes.
    private FragmentForContacts fContacts;
    private FragmentForSwitch fSwitch;
    private FragmentForSetting fSetting;
    private FragmentForSpeakers fSpeakers;
    private FragmentForMembers fMembers;

    private LinearLayout right_menu;

    public MeetingActivity() {
    }


    // Registered in onCreate and unregistered in onDestroy, so speakerphone routing follows
    // headset plugging only while this screen exists.
    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * 视频会议model层
     */
    private MeetingModel meetingModel;
    /**
     * 收到邀请
     */
    private DiaLingModel model;

    Button acceptBtn, rejectBtn;
    ImageView avatarImageView;
    TextView nameText, call_hint;
    LinearLayout layout_callin;
    // Only set when an incoming call rings; onDestroy checks it for null because dialing-out and
    // hall joins never create it.
    private RingSing ringSing;

    /**
     * 定时任务
     */
    private Runnable task;


    // Three steps must come in this order: window flags before super.onCreate and setContentView,
    // views before setListener, and fm before the first switchFragments.
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        UIUtils.setNoTitle_FullScreen(this, true, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting);
        registerHeadsetPlugReceiver();
        items = new ArrayList<RibbonMenuItem>();
        views = new ArrayList<View>();
        topfour = new ArrayList<MeetingMemberBaseItem>();
        speakerList = new ArrayList<MeetingMemberBaseItem>();
        model = new DiaLingModel();

        // The model receives mHandler so it can post handler messages such as ACTION_SET_SPOKENMAN
        // back to this activity.
        meetingModel = new MeetingModel(MeetingActivity.this, mHandler, getPackageManager());

        // Audio focus taken here is given back in onDestroy through releaseAudioFocus.
        meetingModel.getAudioFocus();


        initView();
        setListener();

        // 视频模式
        SharedPreferences sp = EMeetingApplication.getApplication()
                .getSharedPreferences(CONSTANTS.VIDEO_TYPE,
                        Context.MODE_PRIVATE);
        // A stored VTTag of 0, or no stored value (default 0), selects director mode; any other
        // value selects free mode.
        int VTTAG = sp.getInt("VTTag", 0);

        if (VTTAG == 0) {
            EMeetingApplication.setUcMeetingMode(CONSTANTS.MODE_DIRECTOR);
        } else {
            EMeetingApplication.setUcMeetingMode(CONSTANTS.MODE_FREE);
        }

        // Must be set before the switchFragments calls below, which begin transactions on it.
        fm = getFragmentManager();

        initTextViews();
        // Calls 0, 2, 3 and 1 add the speakers, contacts, switch and members panels in turn; each
        // call hides every existing panel and shows its own, so the members panel is left visible.
        // The settings panel is added later in OnSelfJoinMeetingRoomNotify.
        switchFragments(0);
        switchFragments(2);
        switchFragments(3);
        switchFragments(1);
        // An isDial extra of true means this user starts the meeting: a video meeting is created,
        // the incoming-call panel is hidden and audio goes to the speakerphone.
        if (getIntent().getBooleanExtra("isDial", false)) {// 主动发起视频会议
            meetingModel.createMeeting(CONSTANTS.MEETING_TYPE_VIDEO);
            layout_callin.setVisibility(View.GONE);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(true);
        } else if (getIntent().getIntExtra("flag", -1) == CONSTANTS.FROM_MEETINGS_HALL) {

            // A room that already has more than 14 members is refused with a non-cancelable dialog
            // whose only button closes the activity, so with 14 or fewer members the join
            // continues.
            if (EMeetingApplication.getMemberBaseItems().size() > 14) {
                // 达到上限
                new AlertDialog.Builder(MeetingActivity.this)
                        .setTitle(getString(R.string.str_invite_title))
                        .setMessage(getString(R.string.str_members_limit))
                        .setPositiveButton(getString(R.string.str_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false).show();
            } else {
                // Joining from the meeting hall with this flag makes the user the room owner; the
                // REFRESH_MEMBER_LIST case relies on this flag to allow member redraws.
                EMeetingApplication.setIsRoomOwner(true);
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(true);
                layout_callin.setVisibility(View.GONE);
                // Joins using the meeting ID already held in EMeetingApplication rather than one
                // taken from the intent.
                meetingModel.selfJoinMeeting(EMeetingApplication.getulMeetingID());
            }
        } else if (getIntent().getIntExtra("flag", -1) == CONSTANTS.FROM_MEETINGS_HALL_JOIN) {
            // Same 14-member limit as the owner path above.
            if (EMeetingApplication.getMemberBaseItems().size() > 14) {
                // 达到上限
                new AlertDialog.Builder(MeetingActivity.this)
                        .setTitle(getString(R.string.str_invite_title))
                        .setMessage(getString(R.string.str_members_limit))
                        .setPositiveButton(getString(R.string.str_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setCancelable(false).show();
            } else {
                EMeetingApplication.setIsRoomOwner(false);
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(true);
                layout_callin.setVisibility(View.GONE);
                // Marks this entry as a join by a non-owner before selfJoinMeeting is called.
                meetingModel.setJoin(true);
                meetingModel.selfJoinMeeting(EMeetingApplication.getulMeetingID());
            }

            // A recent-calls record begins with a cancelled outgoing state; onDestroy saves
            // whatever state it holds by then, so a join that never progresses is kept as
            // cancelled.
            recorder = new RecenListItem();
            recorder.setBegin(System.currentTimeMillis());
            recorder.setTalkType(RecentModel.TalkType.video);
            recorder.setTalKState(RecentModel.TalkState.call_out_cancel);

        } else {
            // Any other launch is treated as an incoming invitation: the record starts with a
            // cancelled outgoing state and inComing then changes it to unanswered incoming and
            // fills in the caller.
            recorder = new RecenListItem();
            recorder.setBegin(System.currentTimeMillis());
            recorder.setTalkType(RecentModel.TalkType.video);
            recorder.setTalKState(RecentModel.TalkState.call_out_cancel);
            model.inComing();
        }


        // With at most four members the i == 4 guard never fires, so every member is copied; with
        // five or more nothing is copied.
        if (EMeetingApplication.getMemberBaseItems().size() <= 4) {
            for (int i = 0; i < EMeetingApplication.getMemberBaseItems().size(); i++) {
                if (i == 4) break;
                topfour.add(EMeetingApplication.getMemberBaseItems().get(i));
            }
        }
    }

    // Copies every member whose status is offline or none into the shared offline list. Each call
    // adds again and schedules its own clear one minute later through ACTION_CLEAN_OFFLINES.
    private void saveOfflines() {
        for (MeetingMemberBaseItem member : EMeetingApplication.getMemberBaseItems()) {
            if (member.getUserInfoStatus() == UserInfoStatus.USER_OFFLINE || member.getUserInfoStatus() == UserInfoStatus.USER_NONE) {
                EMeetingApplication.getOfflineList().add(member);
            }
        }
        // 一分钟后清空离线列表
        mHandler.sendEmptyMessageDelayed(CONSTANTS.ACTION_CLEAN_OFFLINES, 60000L);
    }

    // Hides every side panel created so far inside the caller's transaction, so exactly one panel
    // ends up shown when the transaction commits.
    private void hideFragments(FragmentTransaction ft) {

        if (fSetting != null) {
            ft.hide(fSetting);
        }
        if (fSpeakers != null) {
            ft.hide(fSpeakers);
        }
        if (fSwitch != null) {
            ft.hide(fSwitch);
        }

        if (fContacts != null) {
            ft.hide(fContacts);
        }

        if (fMembers != null) {
            ft.hide(fMembers);
        }
    }

    // meetingModel.mute runs when the activity leaves the foreground; onResume calls it as well.
    @Override
    protected void onPause() {
        super.onPause();
        if (meetingModel != null)
            meetingModel.mute();
    }

    // Opens one transaction that hides all panels, then creates the requested panel on first use
    // (tagging it and wiring its listener or model) and shows it. Position 0 speakers, 1 members,
    // 2 contacts, 3 switch, 4 settings; any other value only hides everything.
    private void switchFragments(int position) {
        FragmentTransaction ft = fm.beginTransaction();
        hideFragments(ft);
        switch (position) {
            case 0:
                if (fSpeakers == null) {
                    fSpeakers = new FragmentForSpeakers();
                    ft.add(R.id.right_container, fSpeakers, "fSpeakers");
                }
                ft.show(fSpeakers);
                break;
            case 1:
                if (fMembers == null) {
                    fMembers = new FragmentForMembers();
                    fMembers.setMeetingModel(meetingModel);
                    fMembers.setiFragmentForMembers(this);
                    ft.add(R.id.right_container, fMembers, "fMembers");
                }
                ft.show(fMembers);
                break;
            case 2:
                if (fContacts == null) {
                    fContacts = new FragmentForContacts();
                    fContacts.setListener(this);
                    ft.add(R.id.right_container, fContacts, "fContacts");
                }
                // The contacts panel is told its data changed each time it is shown, including
                // right after creation.
                if (fContacts != null) {
                    fContacts.notifyDatasetChanged();
                }

                ft.show(fContacts);
                break;
            case 3:
                if (fSwitch == null) {
                    fSwitch = new FragmentForSwitch();
                    fSwitch.setListener(this);
                    ft.add(R.id.right_container, fSwitch, "fSwitch");
                }
                ft.show(fSwitch);
                break;
            case 4:
                if (fSetting == null) {
                    fSetting = new FragmentForSetting();
                    fSetting.setListener(this);
                    ft.add(R.id.right_container, fSetting, "fSetting");
                }
                ft.show(fSetting);
                break;
        }

        // commitAllowingStateLoss lets the switch go through even when a meeting callback arrives
        // after the activity state has been saved, where commit would throw.
        ft.commitAllowingStateLoss();
    }

    // Looks up the six menu tabs and their divider lines and gives each tab a click handler that
    // shows its panel and highlights its icon.
    private void initTextViews() {
        txt_req_mic = (TextView) findViewById(R.id.txt_req_mic);
        txt_req_mic_line = (TextView) findViewById(R.id.txt_req_mic_line);

        txt_members = (TextView) findViewById(R.id.txt_members);

        txt_add = (TextView) findViewById(R.id.txt_add);
        txt_add_line = (TextView) findViewById(R.id.txt_add_line);

        txt_switch = (TextView) findViewById(R.id.txt_switch);
        txt_switch_line = (TextView) findViewById(R.id.txt_switch_line);

        txt_setting = (TextView) findViewById(R.id.txt_setting);

        txt_apply_speaker = (TextView) findViewById(R.id.txt_apply_speaker);
        txt_speaker_line = (TextView) findViewById(R.id.txt_speaker_line);

        txt_req_mic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only non-directors grab or release the mic here; a director just opens the
                // speakers list below.
                if (!meetingModel.isDirector()) {
                    if (isSpeakerExist()) {
                        // A user already in the speakers list is asked to confirm releasing the
                        // mic; declining does nothing.
                        new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("你已经抢到麦了,确定释放吗？")
                                .setNegativeButton(getString(R.string.str_no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                            }
                                        })
                                .setPositiveButton(getString(R.string.str_yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                // Releasing sends a broadcast of none for this user,
                                                // removes the user from the shared speakers list and
                                                // redraws the speakers panel if it exists.
                                                meetingModel.broadcast(EMeetingApplication.getUlUserID(), CONSTANTS.BROCAST_NONE);
                                                removeFromSpeakers(EMeetingApplication.getUlUserID());
                                                if (fSpeakers != null) {
                                                    fSpeakers.refresh();
                                                }
                                            }
                                        }).show();
                    } else {
                        // Asks the engine for a free channel in free mode, capped at
                        // MICS_MAX_LIMIT; its answer is handled in
                        // onMemberVideoChannelPossessedNotify, where a positive count adds this
                        // user to the speakers.
                        ConferenceMgr.JudgeFreeChannel(
                                EMeetingApplication.getUlUserID(),
                                0, CONSTANTS.MODE_FREE,
                                CONSTANTS.MICS_MAX_LIMIT);
                    }
                }
                // Whatever happened above, the speakers panel is shown and the mic tab icon
                // highlighted.
                switchFragments(0);

                setCompoundDrawableForReqMic();
            }
        });

        txt_members.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchFragments(1);
                setCompoundDrawableForMembers();
            }
        });

        txt_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchFragments(2);
                setCompoundDrawableForAdd();
            }
        });
        txt_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchFragments(3);
                setCompoundDrawableForSwitch();
            }
        });

        txt_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchFragments(4);
                setCompoundDrawableForSetting();
            }
        });

        txt_apply_speaker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                applySpokenMan();

            }
        });

    }

    // Each resume rebuilds the video layout from the static fragmentFlag and queues a member-list
    // redraw, so the screen reflects state that changed while it was paused.
    protected void onResume() {
        super.onResume();
        if (meetingModel != null)
            meetingModel.mute();
        BaseLog.print("MeetingActivity.onResume()");
        // Replaces whatever layout fragment is present with a new instance, even when the layout
        // number is unchanged.
        initFragement();
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
    }

    // Binds the views declared here plus tv_share and chronometer, which this class does not
    // declare and so come from the base class.
    protected void initView() {
        tv_share = (TextView) findViewById(R.id.txt_share);
        txt_net_status = (TextView) findViewById(R.id.txt_net_status);
        txt_camera_preview = (TextView) findViewById(R.id.txt_camera_preview);

        radioOne = (RadioButton) findViewById(R.id.radioOne);
        radioThree = (RadioButton) findViewById(R.id.radioThree);
        radioFour = (RadioButton) findViewById(R.id.radioFour);

        radioStandard = (RadioButton) findViewById(R.id.radioStandard);

        radioPIP = (RadioButton) findViewById(R.id.radioPIP);
        // PIP gets the underscore drawable at start because the default fragmentFlag is 2, the
        // picture-in-picture layout.
        radioPIP.setBackgroundResource(R.drawable.rdo_pip_);

        radioShare = (RadioButton) findViewById(R.id.radioShare);

        radioHangup = (RadioButton) findViewById(R.id.radioHangup);
        radioSpokesman = (RadioButton) findViewById(R.id.radioSpokesman);
        radioInvite = (RadioButton) findViewById(R.id.radioInvite);
        chronometer = (Chronometer) findViewById(R.id.chronometer);

        img_exit = (ImageView) findViewById(R.id.img_exit);
        img_switch = (ImageView) findViewById(R.id.img_switch);

        nameText = (TextView) findViewById(R.id.nameText);

        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        call_hint = (TextView) findViewById(R.id.call_hint);
        layout_callin = (LinearLayout) findViewById(R.id.layout_callin);

        rejectBtn = (Button) findViewById(R.id.rejectBtn);
        acceptBtn = (Button) findViewById(R.id.acceptBtn);

        right_menu = (LinearLayout) findViewById(R.id.right_menu);
    }

    // All meeting-action buttons share this activity's onClick; the menu tabs were given their own
    // handlers in initTextViews.
    protected void setListener() {
        radioShare.setOnClickListener(this);
        radioSpokesman.setOnClickListener(this);
        radioInvite.setOnClickListener(this);

        radioOne.setOnClickListener(this);
        radioPIP.setOnClickListener(this);
        radioThree.setOnClickListener(this);
        radioFour.setOnClickListener(this);

        radioStandard.setOnClickListener(this);// 标准四方格
        radioHangup.setOnClickListener(this);// 退出会议
        img_exit.setOnClickListener(this);
        img_switch.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        acceptBtn.setOnClickListener(this);
    }

    // Saves the call record and updates meeting records before super.onDestroy, then stops the
    // ringtone, cancels the pending auto-reject task and resets the shared invitation time,
    // offline list and audio focus.
    @Override
    protected void onDestroy() {

        // Only incoming calls and member joins from the hall create a record; dialing out and
        // owner joins leave it null and save nothing here.
        if (recorder != null) {
            saveCallRecord(recorder);
        }
        meetingModel.updateAllRecord(ulMeetingID);
        // Pairs with registerHeadsetPlugReceiver in onCreate.
        unregisterReceiver();
        super.onDestroy();

        if (items != null) {
            items.clear();
        }
        if (views != null) {
            views.clear();
        }
        isCameraOpen = false;
        if (ringSing != null)
            ringSing.shutDown();
        // Removing the 60-second auto-reject task keeps it from firing on a destroyed activity
        // when the screen closes before the timeout.
        if (task != null) {
            mHandler.removeCallbacks(task);
        }
        // Zeroes the time of the latest received invitation in the shared store once the meeting
        // screen is gone.
        EMeetingApplication.setRecieveInviteNow(0L);
        EMeetingApplication.getOfflineList().clear();
        meetingModel.releaseAudioFocus();
        topfour.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MEETING_INVITE is the request code radioInvite starts with. Each selected member is invited and
        // added to the member list. selected is then cleared so a later result does not invite
        // them again. Other results go to the base class.
        if (requestCode == CONSTANTS.MEETING_INVITE && resultCode == RESULT_OK) {
            for (MeetingMemberBaseItem item : selected) {
                meetingModel.inviteToMeeting(item.getUlUserID());
                EMeetingApplication.addToMemberBaseItems(item);
            }
            selected.clear();
            refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    // Flips the right-hand menu between visible and gone; sending the toggle twice restores the
    // original state.
    private void toggleMenu() {
        if (right_menu.getVisibility() == View.GONE)
            right_menu.setVisibility(View.VISIBLE);
        else
            right_menu.setVisibility(View.GONE);
    }

    // Recreates the layout fragment for the current fragmentFlag without touching the flag; a flag
    // of 0, which switchDisplayByHand can leave behind, matches no case and leaves the video area
    // as it is.
    private void initFragement() {
        switch (fragmentFlag) {
            case 1:
                forOne = new FragmentForOne();
                ft = fm.beginTransaction();
                ft.replace(R.id.layout_container, forOne);
                ft.commitAllowingStateLoss();
                break;
            case 2:
                forPIP = new FragmentForPIP();
                ft = fm.beginTransaction();
                ft.replace(R.id.layout_container, forPIP);
                ft.commitAllowingStateLoss();
                break;
            case 3:
                forThree = new FragmentForThree();
                ft = fm.beginTransaction();
                ft.replace(R.id.layout_container, forThree);
                ft.commitAllowingStateLoss();
                break;
            case 4:
                forFour = new FragmentForFour();
                ft = fm.beginTransaction();
                ft.replace(R.id.layout_container, forFour);
                ft.commitAllowingStateLoss();
                break;
            case 5:
                forStandard = new FragmentForStandard();
                ft = fm.beginTransaction();
                ft.replace(R.id.layout_container, forStandard);
                ft.commitAllowingStateLoss();
                break;
        }
    }


    // The back key is swallowed by returning true, so the meeting is left only through the exit
    // and hang-up buttons or by meeting events.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // Sets which menu tabs are visible from the meeting mode and this user's role; it is rerun
    // whenever mode, host, speaker or join state changes.
    private void initMenu() {
        Log.w("SEAL_1109", "initMenu调用了");
        // Director mode hides the mic tab. The host gets the add and switch tabs without
        // apply-to-speak, the speaker loses add and switch, the director loses add, apply-to-speak
        // and switch, and everyone else sees only apply-to-speak.
        if (EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_DIRECTOR) {
            txt_req_mic.setVisibility(View.GONE);
            txt_req_mic_line.setVisibility(View.GONE);
            if (meetingModel.isHost()) {
                txt_add.setVisibility(View.VISIBLE);
                txt_add_line.setVisibility(View.VISIBLE);

                txt_apply_speaker.setVisibility(View.GONE);
                txt_speaker_line.setVisibility(View.GONE);

                txt_switch_line.setVisibility(View.VISIBLE);
                txt_switch.setVisibility(View.VISIBLE);
            } else {
                // For the speaker the apply-to-speak tab keeps whatever visibility it had before.
                if (meetingModel.isSpeaker()) {
                    txt_add.setVisibility(View.GONE);
                    txt_add_line.setVisibility(View.GONE);

                    txt_switch_line.setVisibility(View.GONE);
                    txt_switch.setVisibility(View.GONE);
                } else if (meetingModel.isDirector()) {
                    txt_add.setVisibility(View.GONE);
                    txt_add_line.setVisibility(View.GONE);

                    txt_apply_speaker.setVisibility(View.GONE);
                    txt_speaker_line.setVisibility(View.GONE);

                    txt_switch_line.setVisibility(View.GONE);
                    txt_switch.setVisibility(View.GONE);
                } else {
                    txt_add.setVisibility(View.GONE);
                    txt_add_line.setVisibility(View.GONE);

                    txt_apply_speaker.setVisibility(View.VISIBLE);
                    txt_speaker_line.setVisibility(View.VISIBLE);

                    txt_switch_line.setVisibility(View.GONE);
                    txt_switch.setVisibility(View.GONE);
                }
            }
        } else {
            // Free mode never shows apply-to-speak. The director's mic tab is relabelled as a list
            // and gains add and switch, while other users get a grab-the-mic label and no add or
            // switch tabs.
            txt_apply_speaker.setVisibility(View.GONE);
            txt_speaker_line.setVisibility(View.GONE);
            if (meetingModel.isDirector()) {
                txt_req_mic.setText("抢麦列表");
                txt_add.setVisibility(View.VISIBLE);
                txt_add_line.setVisibility(View.VISIBLE);

                txt_switch_line.setVisibility(View.VISIBLE);
                txt_switch.setVisibility(View.VISIBLE);

                txt_req_mic.setVisibility(View.VISIBLE);
                txt_req_mic_line.setVisibility(View.VISIBLE);
            } else {
                txt_req_mic.setText("抢麦发言");
                txt_add.setVisibility(View.GONE);
                txt_add_line.setVisibility(View.GONE);

                txt_req_mic.setVisibility(View.VISIBLE);
                txt_req_mic_line.setVisibility(View.VISIBLE);

                txt_switch_line.setVisibility(View.GONE);
                txt_switch.setVisibility(View.GONE);
            }
        }
    }

    // Returning false from onDown does not stop later events from reaching the detector here,
    // because Activity.onTouchEvent keeps receiving every touch the views leave unconsumed.
    public boolean onDown(MotionEvent e) {
        return false;
    }

    // Any fling, in any direction and at any speed, toggles the menu.
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        mHandler.sendEmptyMessage(1056);
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    // Touches not consumed by any view arrive here and are passed to the gesture detector, which
    // calls onFling.
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    // Each layout method replaces the fragment only when it is not already showing, then records
    // the new number; switchDisplayByHand zeroes the flag first to force a replace.
    private void splitForPIP() {
        if (fragmentFlag != 2) {
            forPIP = new FragmentForPIP();
            ft = fm.beginTransaction();
            ft.replace(R.id.layout_container, forPIP);
            ft.commitAllowingStateLoss();
            fragmentFlag = 2;
        }
    }

    private void splitForOne() {
        if (fragmentFlag != 1) {
            forOne = new FragmentForOne();
            ft = fm.beginTransaction();
            ft.replace(R.id.layout_container, forOne);
            ft.commitAllowingStateLoss();
            fragmentFlag = 1;
        }
    }

    private void splitForThree() {
        if (fragmentFlag != 3) {
            forThree = new FragmentForThree();
            ft = fm.beginTransaction();
            ft.replace(R.id.layout_container, forThree);
            ft.commitAllowingStateLoss();
            fragmentFlag = 3;
        }
    }

    // Layout number 5 is the standard four-pane layout.
    private void standard() {
        if (fragmentFlag != 5) {
            forStandard = new FragmentForStandard();
            ft = fm.beginTransaction();
            ft.replace(R.id.layout_container, forStandard);
            ft.commitAllowingStateLoss();
            fragmentFlag = 5;
        }

    }

    private void splitForFour() {
        if (fragmentFlag != 4) {
            forFour = new FragmentForFour();
            ft = fm.beginTransaction();
            ft.replace(R.id.layout_container, forFour);
            ft.commitAllowingStateLoss();
            fragmentFlag = 4;
        }
    }

    // Sends this user's apply-to-speak request for the current meeting and shows a short hint
    // toast; the host learns of it through onApplySpokenManNotify.
    private void applySpokenMan() {
        BaseLog.print("btn_spokesman");

        ConferenceMgr.ApplyMeetingSpokenMan(
                EMeetingApplication.getulMeetingID(), EMeetingApplication
                        .getUserInfo().getUlUserID());
        UIUtils.ToastShort(mContext,
                getString(R.string.str_apply_hint));

    }

    // Dispatches all meeting-action buttons. Layout buttons check how many members broadcast video
    // before switching, and a host is asked whether to switch only locally or for everyone.
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rejectBtn:
                // Rejects with the meeting and caller IDs stored by inComing, then closes the
                // activity.
                model.reject(ulMeetingID, ulMemberID,
                        EMeetingApplication.getUserInfo().getStrNickName());
                break;
            case R.id.acceptBtn:
                // Accepting without an active network only shows a prompt, leaving the call panel
                // and the auto-reject timer in place.
                if (!UIUtils.isNetworkActive(MeetingActivity.this)) {
                    meetingModel.promptDialog("确定", "已断开网络连接");
                } else {
                    model.accpt(ulMeetingID, ulMemberID, CONSTANTS.MEETING_TYPE_VIDEO);
                    layout_callin.setVisibility(View.GONE);
                }
                break;
            case R.id.img_exit:
                // The exit icon passes whether this user is the director, while radioHangup passes
                // whether this user is the host.
                exitMeeting(meetingModel.isDirector());
                break;
            case R.id.img_switch:
                // Asks the video fragments, through the shared broadcast action, to switch camera.
                intent = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
                intent.putExtra("flag", CONSTANTS.ACTION_SWITCH_CAMERA);
                sendBroadcast(intent);
                break;
            case R.id.radioInvite:
                // Inviting is allowed while the meeting has 14 or fewer members; the picked users
                // come back through onActivityResult.
                if (meetingModel.meetingMemberCount() <= 14) {
                    startActivityForResult(new Intent(this, InvitedJoinMeetingActivity.class),
                            CONSTANTS.MEETING_INVITE);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.warning_number_limit, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.radioSpokesman:
                applySpokenMan();
                break;
            case R.id.radioOne:
                // A one-pane layout cannot show more than one audio-video broadcaster, so with
                // more than one it is refused with a dialog; PIP allows two and three-pane allows
                // three below.
                if (meetingModel.meetingBroAVCount() > 1) {
                    new AlertDialog.Builder(MeetingActivity.this)
                            .setTitle(getString(R.string.str_invite_title))
                            .setMessage(getString(R.string.str_switch_limit))
                            .setPositiveButton(getString(R.string.str_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setCancelable(false).show();
                } else {
                    if (meetingModel.isHost()) {
                        switchConfirm(1);
                    } else {
                        switchDisplay(1);
                    }
                }
                break;
            case R.id.radioPIP:
                if (meetingModel.meetingBroAVCount() > 2) {
                    new AlertDialog.Builder(MeetingActivity.this)
                            .setTitle(getString(R.string.str_invite_title))
                            .setMessage(getString(R.string.str_switch_limit))
                            .setPositiveButton(getString(R.string.str_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setCancelable(false).show();
                } else {
                    if (meetingModel.isHost()) {
                        switchConfirm(2);
                    } else {
                        switchDisplay(2);
                    }
                }


                break;
            case R.id.radioThree:
                if (meetingModel.meetingBroAVCount() > 3) {
                    new AlertDialog.Builder(MeetingActivity.this)
                            .setTitle(getString(R.string.str_invite_title))
                            .setMessage(getString(R.string.str_switch_limit))
                            .setPositiveButton(getString(R.string.str_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setCancelable(false).show();
                } else {
                    if (meetingModel.isHost()) {
                        switchConfirm(3);
                    } else {
                        switchDisplay(3);
                    }

                }
                break;
            // The four-pane and standard layouts have no broadcaster check before switching.
            case R.id.radioFour:
                if (meetingModel.isHost()) {
                    switchConfirm(4);
                } else {
                    switchDisplay(4);
                }
                break;
            case R.id.radioStandard:
                if (meetingModel.isHost()) {
                    switchConfirm(5);
                } else {
                    switchDisplay(5);
                }
                break;
            case R.id.radioHangup:
                exitMeeting(meetingModel.isHost());
                break;
        }
    }

    // Toggles this user's local camera preview, but only while the user's own broadcast status is
    // none or preview; with any other status nothing happens. Each branch updates the model,
    // starts or stops capture and tells the video fragments via broadcast.
    private void openCamera() {

        UserBroadcastStatus status = meetingModel.getMemberBroadcastStatus(EMeetingApplication.getUlUserID());
        if (status == UserBroadcastStatus.BROCAST_NONE
                || status == UserBroadcastStatus.CAMERA_PREVIEW) {
            // With isCameraOpen true, capture stops, the status becomes none and the preview label
            // is hidden.
            if (isCameraOpen) {
                ConferenceMgr.StopLocalVideoCap();
                intent = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
                intent.putExtra("isPreview", false);
                intent.putExtra("ulUserID", EMeetingApplication.getUlUserID());
                intent.putExtra("ulBrocastStatus", CONSTANTS.CAMERA_STOP_PREVIEW);
                intent.putExtra("flag", CONSTANTS.ACTION_BROCAST_BY_HOST);
                sendBroadcast(intent);
                meetingModel.updateMeetingMemberBroStatus(
                        EMeetingApplication.getUlUserID(), CONSTANTS.BROCAST_NONE);
                txt_camera_preview.setVisibility(View.GONE);
            } else {
                // The status is set to preview before video and audio capture start, so the model
                // already shows preview when the fragments receive the broadcast.
                meetingModel.updateMeetingMemberBroStatus(
                        EMeetingApplication.getUlUserID(),
                        CONSTANTS.CAMERA_PREVIEW);
                ConferenceMgr.StartLocalVideoCap();
                ConferenceMgr.StartLocalAudioCap();
                intent = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
                intent.putExtra("isPreview", true);
                intent.putExtra("ulUserID", EMeetingApplication.getUlUserID());
                intent.putExtra("ulBrocastStatus", CONSTANTS.CAMERA_PREVIEW);
                intent.putExtra("flag", CONSTANTS.ACTION_BROCAST_BY_HOST);
                sendBroadcast(intent);
                txt_camera_preview.setVisibility(View.VISIBLE);
            }
        }
    }

    // Layout button icons: the button for the chosen layout gets the underscore drawable and the
    // other four get the plain one.
    private void setCompoundDrawableForOne() {
        radioOne.setBackgroundResource(R.drawable.rdo_one_);
        radioThree.setBackgroundResource(R.drawable.rdo_three);
        radioFour.setBackgroundResource(R.drawable.rdo_four);
        radioStandard.setBackgroundResource(R.drawable.rdo_standard);
        radioPIP.setBackgroundResource(R.drawable.rdo_pip);
    }

    private void setCompoundDrawableForThree() {
        radioOne.setBackgroundResource(R.drawable.rdo_one);
        radioThree.setBackgroundResource(R.drawable.rdo_three_);
        radioFour.setBackgroundResource(R.drawable.rdo_four);
        radioStandard.setBackgroundResource(R.drawable.rdo_standard);
        radioPIP.setBackgroundResource(R.drawable.rdo_pip);
    }

    private void setCompoundDrawableForFour() {
        radioOne.setBackgroundResource(R.drawable.rdo_one);
        radioThree.setBackgroundResource(R.drawable.rdo_three);
        radioFour.setBackgroundResource(R.drawable.rdo_four_);
        radioStandard.setBackgroundResource(R.drawable.rdo_standard);
        radioPIP.setBackgroundResource(R.drawable.rdo_pip);
    }

    private void setCompoundDrawableForStandard() {
        radioOne.setBackgroundResource(R.drawable.rdo_one);
        radioThree.setBackgroundResource(R.drawable.rdo_three);
        radioFour.setBackgroundResource(R.drawable.rdo_four);
        radioStandard.setBackgroundResource(R.drawable.rdo_standard_);
        radioPIP.setBackgroundResource(R.drawable.rdo_pip);
    }

    private void setCompoundDrawableForPIP() {
        radioOne.setBackgroundResource(R.drawable.rdo_one);
        radioThree.setBackgroundResource(R.drawable.rdo_three);
        radioFour.setBackgroundResource(R.drawable.rdo_four);
        radioStandard.setBackgroundResource(R.drawable.rdo_standard);
        radioPIP.setBackgroundResource(R.drawable.rdo_pip_);
    }


    // Tab icons use the reverse convention: the chosen tab gets the plain drawable and the other
    // four tabs the underscore one. The apply-to-speak tab is never changed.
    private void setCompoundDrawableForReqMic() {
        txt_req_mic.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.req_mic, null), null, null);
        txt_members.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.members_, null), null, null);
        txt_add.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.add_, null), null, null);
        txt_switch.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.img_switch_, null), null, null);
        txt_setting.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.setting_, null), null, null);
    }

    private void setCompoundDrawableForMembers() {
        txt_req_mic.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.req_mic_, null), null, null);
        txt_members.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.members, null), null, null);
        txt_add.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.add_, null), null, null);
        txt_switch.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.img_switch_, null), null, null);
        txt_setting.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.setting_, null), null, null);
    }

    private void setCompoundDrawableForAdd() {
        txt_req_mic.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.req_mic_, null), null, null);
        txt_members.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.members_, null), null, null);
        txt_add.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.add, null), null, null);
        txt_switch.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.img_switch_, null), null, null);
        txt_setting.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.setting_, null), null, null);
    }

    private void setCompoundDrawableForSwitch() {
        txt_req_mic.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.req_mic_, null), null, null);
        txt_members.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.members_, null), null, null);
        txt_add.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.add_, null), null, null);
        txt_switch.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.img_switch, null), null, null);
        txt_setting.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.setting_, null), null, null);
    }

    private void setCompoundDrawableForSetting() {
        txt_req_mic.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.req_mic_, null), null, null);
        txt_members.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.members_, null), null, null);
        txt_add.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.add_, null), null, null);
        txt_switch.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.img_switch_, null), null, null);
        txt_setting.setCompoundDrawablesWithIntrinsicBounds(null,
                ResourcesCompat.getDrawable(getResources(), R.drawable.setting, null), null, null);
    }


    // The parameter shadows the static fragmentFlag. The negative button switches only this
    // device, the positive one switches every member through switchSyncDisplay, and either way a
    // member redraw follows.
    protected void switchConfirm(final int fragmentFlag) {
        new AlertDialog.Builder(MeetingActivity.this)
                .setTitle(getString(R.string.str_invite_title))
                .setMessage(getString(R.string.str_title_switch))
                .setNegativeButton(getString(R.string.str_switch_urself),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switchDisplay(fragmentFlag);
                                mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
                            }
                        })
                .setPositiveButton(getString(R.string.str_switch_all),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                switchSyncDisplay(fragmentFlag);
                                mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
                            }
                        }).show();
    }

    // Each switchTo method pairs the fragment replacement with the matching button highlight.
    private void switchToOne() {
        splitForOne();
        setCompoundDrawableForOne();
    }

    private void switchToPIP() {
        splitForPIP();
        setCompoundDrawableForPIP();
    }

    private void switchToThree() {
        splitForThree();
        setCompoundDrawableForThree();
    }

    private void switchToFour() {
        splitForFour();
        setCompoundDrawableForFour();
    }

    private void switchToStandard() {
        standard();
        setCompoundDrawableForStandard();
    }

    // 本地切换
    private void switchDisplay(int fragmentFlag) {
        // Layout numbers outside 1 to 5 change nothing on screen, but the member panel is still
        // given the number.
        switch (fragmentFlag) {
            case 1:
                switchToOne();
                break;
            case 2:
                switchToPIP();
                break;
            case 3:
                switchToThree();
                break;
            case 4:
                switchToFour();
                break;
            case 5:
                switchToStandard();
                break;
        }
        // Tells the member panel which layout is now in use.
        if (fMembers != null) {
            fMembers.setFragmentFlag(fragmentFlag);

        }
    }

    // 同步切换
    @SuppressWarnings("fallthrough")
    private void switchSyncDisplay(int fragmentFlag) {
        // Switches locally, then asks the engine to set the layout type for the whole meeting;
        // everyone else gets it back in onSetMeetingTMType.
        switch (fragmentFlag) {
            // Case 0 has no break: it sends the one-pane type, then runs case 1, which switches to
            // one pane and sends the same type again.
            case 0:
                ConferenceMgr.SetMeetingTMType(CONSTANTS.DISPALY_FOR_ONE,
                        EMeetingApplication.getulMeetingID());
            case 1:
                switchToOne();
                ConferenceMgr.SetMeetingTMType(CONSTANTS.DISPALY_FOR_ONE,
                        EMeetingApplication.getulMeetingID());
                break;
            case 2:
                switchToPIP();
                ConferenceMgr.SetMeetingTMType(CONSTANTS.DISPALY_FOR_PIP,
                        EMeetingApplication.getulMeetingID());
                break;
            case 3:
                switchToThree();
                ConferenceMgr.SetMeetingTMType(CONSTANTS.DISPALY_FOR_THREE,
                        EMeetingApplication.getulMeetingID());
                break;
            case 4:
                switchToFour();
                ConferenceMgr.SetMeetingTMType(CONSTANTS.DISPALY_FOR_FOUR,
                        EMeetingApplication.getulMeetingID());
                break;
            case 5:
                switchToStandard();
                ConferenceMgr.SetMeetingTMType(CONSTANTS.DISPALY_FOR_STANDARD,
                        EMeetingApplication.getulMeetingID());
                break;
        }
    }

    // Queues a redraw rather than redrawing directly, so callers on any thread end up on the main
    // thread.
    public void refresh() {
        BaseLog.print("refreshrefreshrefreshrefreshrefreshrefreshrefreshrefreshrefreshrefresh");
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
    }

    // The first member whose ID matches is handed to ContactsModel.exchangeUser; the model then
    // records the rejection, the member leaves the offline list and a redraw is queued.
    @Override
    public void OnRejectJoinMeetingNotify(long ulError, long ulMemberID) {
        for (MeetingMemberBaseItem item : EMeetingApplication.getMemberBaseItems()) {
            if (item.getUlUserID() == ulMemberID) {
                ContactsModel.exchangeUser(item);
                break;
            }
        }

        meetingModel.rejectInvitation(ulError, ulMemberID);
        refreshOfflines(ulMemberID);
        refresh();
    }

    @Override
    public void onRoomMeetingCreateOverNotify() {

    }

    @Override
    public void onIEMMeetingInviteNotify(long ulMemberID) {
    }

    // Clears the member's video view, drops the member from the model and resets the speaker ID to
    // 0 if the member was the speaker.
    @Override
    public void onDeleteMeetingMemberNotify(long ulMemberID) {
        releaseSurfaceView(ulMemberID);
        meetingModel.updateMeetingMembers(ulMemberID);
        if (meetingModel.isSpeaker(ulMemberID)) {
            EMeetingApplication.setSpeakerID(0);
        }
        // When this user is the only member left, the meeting is exited and the screen closed;
        // otherwise only the list redraws.
        if (meetingModel.meetingMemberCount() == 1) {
            // 只剩自己时退出会议
            exit(EMeetingApplication.getulMeetingID());
            finish();
        } else {
            mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
        }
    }

    // Stamps the end time on the call record before closing, so onDestroy saves the call with a
    // duration.
    @Override
    public void onKickOutMeetingMemberNotify() {
        if (recorder != null) {
            recorder.setEnd(System.currentTimeMillis());
        }
        finish();
    }

    @Override
    public void onEndMeetingNotify() {
        finish();
    }

    @Override
    public void onEndMeetingNotify(List<MeetingMemberBaseItem> items) {
    }

    // Meeting details have arrived: the menu is built, the chronometer started from the given
    // interval, and the call record credited to the meeting creator.
    @Override
    public void onMeetingBaseItemNotify(long ulIntervalTime) {

        // 初始化菜单项
        initMenu();
        timeStart(ulIntervalTime);
        if (recorder != null) {
            Long creatorId = meetingModel.getCreatorId();
            recorder.setUlUserID(creatorId + "");
            recorder.setPeople(meetingModel.getCreatorNameById(creatorId));
        }

    }

    // Every member update refreshes the offline snapshot (and its one-minute clear). After
    // accepting an invitation, the adapter and member panel are also redrawn directly.
    @Override
    public void onMemberBaseItemNotify() {
        saveOfflines();
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
        if (adapter != null && isAccepted) {
            adapter.notifyDataSetChanged();
        }
        if (isAccepted) {
            fMembers.refresh();
        }
    }

    @Override
    public void onSetShareDeskTopStatusNotify() {
    }

    @Override
    public void onInitShareDeskTopEnvNotify(int status, long m_desktopCreatorID) {
    }

    @Override
    public void onLeaveRoomNotify(long ulMemberID) {
    }

    // Once this user is in the room, the director flag goes to the member panel, the settings
    // panel is added and the member panel shown, the menu rebuilt and this user's own status set
    // to 2.
    @Override
    public void OnSelfJoinMeetingRoomNotify() {
        if (meetingModel.isDirector()) {
            if (fMembers != null) {
                fMembers.setDirector(true);
            }
        }
        switchFragments(4);
        switchFragments(1);
        initMenu();
        // Status 2 is written for this user after a successful self-join; other statuses arrive
        // through onUpdateUserStatusNotify.
        meetingModel.updateMeetingMemberStatus(EMeetingApplication.getUlUserID(), (byte) 2);
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
        UIUtils.ToastLong(mContext, "轻轻滑动屏幕可显示或隐藏菜单栏");
    }

    @Override
    public void onApplyJoinMeetingNotify(long ulMemberID) {

    }

    // Plays the join tone and drops the member from the offline list right away; 5000 ms later the
    // member's current broadcast status is sent again and the list redrawn.
    @Override
    public void OnAcceptJoinMeetingNotify(final long ulMemberID) {
        strNickName = EMeetingApplication.getMemberNameByID(ulMemberID);
        // The delayed task captures the final ulMemberID and runs on the main thread; it is not
        // cancelled in onDestroy.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                meetingModel.broadcast(ulMemberID,
                        meetingModel.getMemberBroadcastStatus(ulMemberID));
                mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
            }
        }, 5000L);
        meetingTones(R.raw.in);
        refreshOfflines(ulMemberID);
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
    }

    // Only the host handles a request to speak; other members ignore it.
    @Override
    public void onApplySpokenManNotify(final long ulMemberID) {
        if (meetingModel.isHost()) {
            MeetingMemberBaseItem item = meetingModel.getMeetingMemberBaseItem(ulMemberID);
            String strNickName = "";
            // The name shown is the remark name if set, else the nickname, else the user name.
            if (!TextUtils.isEmpty(item.getRemarkName()))
                strNickName = item.getRemarkName();
            else if (!TextUtils.isEmpty(item.getStrNickName()))
                strNickName = item.getStrNickName();
            else strNickName = item.getStrUserName();
            applySpeaker(strNickName, EMeetingApplication.getulMeetingID(), ulMemberID, mHandler);
        }
    }

    // Records the new speaker, marks them as broadcasting audio and video, and rebuilds the menu,
    // which hides add and switch for the speaker in director mode.
    @Override
    public void onSetSpokenManNotify(long ulMemberID) {
        EMeetingApplication.setSpeakerID(ulMemberID);
        meetingModel.updateMeetingMemberBroStatus(ulMemberID, CONSTANTS.BROCAST_AUDIO_VIDEO);
        initMenu();
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
    }

    // Only the menu and list are refreshed; the stored speaker ID is cleared elsewhere, in
    // onBrocastMemberNotity when the speaker's broadcast drops to none.
    @Override
    public void onReleaseSpokenManNotify(long ulserID) {
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
        initMenu();
    }

    @Override
    public void onApplyHostNotify(long ulMemberID) {
    }

    // The member panel learns whether this user is now host. A new host with isCameraOpen set runs
    // openCamera, which takes its stop branch. The layout is then rechosen from the broadcaster
    // count.
    @Override
    public void onSetHostManNotify(final long ulMemberID) {
        if (meetingModel.isLoginUser(ulMemberID)) {
            if (isCameraOpen) {
                openCamera();
            }
            fMembers.setHost(true);

        } else {
            fMembers.setHost(false);
        }
        initMenu();
        switchDisplayByHand(meetingModel.meetingBroAVCount());
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);

    }

    @Override
    public void onReleaseHostNotify(long ulserID) {

    }

    // Applies a member's broadcast change: receiving from that member stops, the fragments get a
    // broadcast with old and new states, the status is stored, and the layout, speaker and
    // free-mode speaker list are updated before a redraw.
    @Override
    public void onBrocastMemberNotity(final long ulMemberID, long preBroStatus,
                                      long uBrocastState) {

        BaseLog.print("ulMemberID=" + ulMemberID
                + ".....uBrocastState=" + uBrocastState);

        // Receiving this member's stream stops before the fragments are told the new state, so
        // they start from a stopped stream.
        meetingModel.stopRecvAVFromOthers(ulMemberID);

        Intent myI = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
        myI.putExtra("preBroStatus", preBroStatus);
        myI.putExtra("ulBrocastStatus", uBrocastState);
        myI.putExtra("ulMeetingID", EMeetingApplication.getulMeetingID());
        myI.putExtra("ulUserID", ulMemberID);
        myI.putExtra("isPreview", false);
        myI.putExtra("flag", CONSTANTS.ACTION_BROCAST_BY_HOST);
        sendBroadcast(myI);

        // Screen-share start and stop are kept in the separate share-status map; they do not
        // replace the member's broadcast status.
        if (uBrocastState == CONSTANTS.BROCAST_SHARE_SCREEN
                || uBrocastState == CONSTANTS.BROCAST_STOP_SHARE_SCREEN) {
            EMeetingApplication.setUserShareStatus(ulMemberID, uBrocastState);
        } else {
            meetingModel.updateMeetingMemberBroStatus(ulMemberID, uBrocastState);
        }
        // Any broadcast change for this user ends the local preview label.
        if (meetingModel.isLoginUser(ulMemberID)) {
            txt_camera_preview.setVisibility(View.GONE);
        }

        // The speaker going to none clears the stored speaker ID and rebuilds the menu so
        // apply-to-speak can reappear.
        if (meetingModel.isSpeaker(ulMemberID)) {
            if (uBrocastState == CONSTANTS.BROCAST_NONE) {
                EMeetingApplication.setSpeakerID(0);
                initMenu();
            }
        }

        // Audio-only changes keep the current layout; any other change rechooses it from the
        // number of audio-video broadcasters.
        if (uBrocastState != CONSTANTS.BROCAST_AUDIO) {
            switchDisplayByHand(meetingModel.meetingBroAVCount());
        }
        // In free mode the speakers list follows broadcasts: none removes the member, audio-video
        // adds them, and other states leave the list alone.
        if (EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_FREE) {

            if (uBrocastState == CONSTANTS.BROCAST_NONE) {
                removeFromSpeakers(ulMemberID);
            } else if (uBrocastState == CONSTANTS.BROCAST_AUDIO_VIDEO) {
                EMeetingApplication.addToSpeakers(meetingModel.getMeetingMemberBaseItem(ulMemberID));
            }
        }
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
    }

    // The room owner starts broadcasting audio and video. The menu is toggled now and toggled back
    // after 5000 ms, and in free mode the director is added to the speakers list.
    @Override
    public void onFirstBrocastSelectNotify() {
        if (EMeetingApplication.getIsRoomOwner()) {
            meetingModel.broadcast(EMeetingApplication.getUserInfo()
                    .getUlUserID(), CONSTANTS.BROCAST_AUDIO_VIDEO);
        }
        mHandler.sendEmptyMessage(1056);
        mHandler.sendEmptyMessageDelayed(1056, 5000L);
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
        if (EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_FREE && meetingModel.isDirector()) {
            EMeetingApplication.addToSpeakers(meetingModel.getMeetingMemberBaseItem(EMeetingApplication.getUlUserID()));
            if (fSpeakers != null) {
                fSpeakers.refresh();
            }
        }
    }

    // A status of 0 tears down everything held for the member: video view, share state, broadcast
    // state and incoming stream, and speaker rights pass to this user if the member held them.
    @Override
    public void onUpdateUserStatusNotify(long ulMemberID, long ucStatus) {


        if (ucStatus == 0L) {
            releaseSurfaceView(ulMemberID);
            EMeetingApplication.getUserShareStatus().remove(ulMemberID);
            meetingModel.updateMeetingMemberBroStatus(ulMemberID, CONSTANTS.BROCAST_NONE);
            meetingModel.stopRecvAVFromOthers(ulMemberID);
            if (meetingModel.isSpeaker(ulMemberID)) {
                meetingModel.setSpkeaer(EMeetingApplication.getUlUserID());
            }
        }
        // The model decides from the new status whether to invite the member again; the status is
        // then stored narrowed to a byte.
        meetingModel
                .resendInVitation(ulMemberID, ucStatus);
        meetingModel.updateMeetingMemberStatus(ulMemberID, (byte) ucStatus);
        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);

    }

    // Only free mode reacts. A positive count puts this user in the speakers list and broadcasts
    // audio and video; zero or less shows a failure prompt.
    @Override
    public void onMemberVideoChannelPossessedNotify(int count) {
        if (EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_FREE) {
            if (count > 0) {
                EMeetingApplication.addToSpeakers(meetingModel.getMeetingMemberBaseItem(EMeetingApplication.getUlUserID()));
                meetingModel.broadcast(EMeetingApplication.getUlUserID(), CONSTANTS.BROCAST_AUDIO_VIDEO);
                if (fSpeakers != null)
                    fSpeakers.refresh();
            } else {
                UIUtils.promptDialog(MeetingActivity.this, "知道了", "抢麦发言失败");
            }

        }
    }

    @Override
    public void onNewHostIDNotify(long ulMemberID) {

    }

    @Override
    public void OnVoiceRecordDisabledNotify() {
        UIUtils.promptDialog(MeetingActivity.this, "知道了", "麦克风没有声音，请尝试在手机\"全部设置-系统/安全-应用-云校-权限-录音\" 中开启权限");
    }

    // The received type is cast and used directly as the switchDisplay layout number; values
    // outside 1 to 5 only update the member panel.
    @Override
    public void onSetMeetingTMType(long type) {
        switchDisplay((int) type);
    }

    // Network status goes straight to the video fragments through the shared broadcast action;
    // nothing is stored here.
    @Override
    public void OnNetStatusChangedNOtify(long ulMemberID, int netStatus) {
        intent = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
        intent.putExtra("ulUserID", ulMemberID);
        intent.putExtra("netStatus", netStatus);
        intent.putExtra("flag", CONSTANTS.ACTION_UPDATE_NET_STATUS);
        sendBroadcast(intent);
    }

    // Releases the member's video view, plays the leave tone and redraws the contacts and member
    // lists.
    @Override
    public void OnMemberLeaveMeetingNotity(long ulMemberID) {
        releaseSurfaceView(ulMemberID);
        meetingTones(R.raw.out);
        if (fContacts != null) {
            fContacts.notifyDatasetChanged();
        }

        mHandler.sendEmptyMessage(CONSTANTS.REFRESH_MEMBER_LIST);
    }

    // The video fragments release the surface for this member ID when they receive
    // ACTION_RELEASE_SURFACEVIEW.
    private void releaseSurfaceView(long ulMemberID) {
        Intent intent = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
        intent.putExtra("ulUserID", ulMemberID);
        intent.putExtra("flag", CONSTANTS.ACTION_RELEASE_SURFACEVIEW);
        sendBroadcast(intent);
    }


    // Chooses a layout from the broadcaster count: 1 one pane, 2 PIP, 3 three panes, 4 four panes.
    // Setting fragmentFlag to 0 first forces the replace even when the layout matches. A count of
    // 0 or above 4 leaves the flag at 0 with no layout change.
    private void switchDisplayByHand(int broAVcount) {
        fragmentFlag = 0;
        switch (broAVcount) {
            case 1:
                switchDisplay(1);
                break;
            case 2:
                switchDisplay(2);
                break;
            case 3:
                switchDisplay(3);
                break;
            case 4:
                switchDisplay(4);
                break;
        }
    }

    // Shows a non-cancelable confirmation; only the yes button makes the member speaker.
    protected void confirmSettingSpeaker(final long ulUserID) {

        MeetingMemberBaseItem item = meetingModel.getMeetingMemberBaseItem(ulUserID);
        String str = getString(R.string.str_confirm_setting_speaker);
        // Without a matching member the unformatted resource string is shown.
        if (item != null) {
            str = String.format(str, meetingModel.getMeetingMemberName(item));
        }
        new AlertDialog.Builder(MeetingActivity.this)
                .setTitle(getString(R.string.str_invite_title))
                .setMessage(str)
                .setNegativeButton(getString(R.string.str_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        })
                .setPositiveButton(getString(R.string.str_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                meetingModel.setSpkeaer(ulUserID);

                            }
                        }).setCancelable(false).show();
    }

    /*-----------------------------HeadsetPlugReceiver---------------------*/


    private void registerHeadsetPlugReceiver() {
        // Listens for ACTION_HEADSET_PLUG so speakerphone use can follow the headset.
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(headsetPlugReceiver);
    }

    // ACTION_HEADSET_PLUG reports state 0 for unplugged and 1 for plugged: unplugging turns the
    // speakerphone on and plugging turns it off. Without a state extra nothing changes.
    class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    audioManager.setSpeakerphoneOn(true);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        }

    }

    // After the contacts panel adds someone, the member panel is redrawn and brought forward (only
    // if it exists) and a list refresh is queued.
    @Override
    public void onAddToList() {
        if (fMembers != null) {
            fMembers.refresh();
            switchFragments(1);
            setCompoundDrawableForMembers();
        }
        refresh();
    }

    // Called from the switch panel. In director mode only the host may switch, in free mode
    // anyone. The switch is refused when more members broadcast than the layout has panes; for
    // example a count of 3 with position 2 shows the dialog.
    @Override
    public void onSwitchClick(int position) {
        if (EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_DIRECTOR) {
            if (meetingModel.isHost()) {
                if (meetingModel.meetingBroAVCount() > position) {
                    new AlertDialog.Builder(MeetingActivity.this)
                            .setTitle(getString(R.string.str_invite_title))
                            .setMessage(getString(R.string.str_switch_limit))
                            .setPositiveButton(getString(R.string.str_yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setCancelable(false).show();
                } else {
                    // Switching from the panel always applies to all members; there is no
                    // local-only choice here.
                    switchSyncDisplay(position);
                }
            }
        } else {
            if (meetingModel.meetingBroAVCount() > position) {
                new AlertDialog.Builder(MeetingActivity.this)
                        .setTitle(getString(R.string.str_invite_title))
                        .setMessage(getString(R.string.str_switch_limit))
                        .setPositiveButton(getString(R.string.str_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                        .setCancelable(false).show();
            } else {
                switchSyncDisplay(position);
            }
        }
    }

    // Free-mode director only: broadcasts audio and video again for every speaker that onRdoClose
    // silenced. speakerList is not cleared here, only at the start of the next onRdoClose.
    @Override
    public void onRdoOpen() {
        if (EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_FREE && meetingModel.isDirector()) {
            if (speakerList != null)
                for (MeetingMemberBaseItem item : speakerList) {
                    meetingModel.broadcast(item.getUlUserID(), CONSTANTS.BROCAST_AUDIO_VIDEO);
                }

        }
    }

    // In free mode the remembered list is emptied first; a director then silences and remembers
    // every speaker who is not a director.
    @Override
    public void onRdoClose() {
        if (EMeetingApplication.getUcMeetingMode() == CONSTANTS.MODE_FREE) {
            if (speakerList != null)
                speakerList.clear();
            if (meetingModel.isDirector()) {
                for (MeetingMemberBaseItem item : EMeetingApplication.getSpeakers()) {
                    if (!meetingModel.isDirector(item.getUlUserID())) {
                        if (speakerList != null)
                            speakerList.add(item);
                        meetingModel.broadcast(item.getUlUserID(), CONSTANTS.BROCAST_NONE);
                    }
                }
            }
        }
    }

    // Only asks the model to change the mode; menu and panels update when OnSetMeetingModeNotify
    // arrives.
    @Override
    public void onRdoFree() {
        meetingModel.setMeetingMode(CONSTANTS.MODE_FREE);
    }

    @Override
    public void onRdoDirector() {
        meetingModel.setMeetingMode(CONSTANTS.MODE_DIRECTOR);
    }

    // Stores quality tag 0 under VIDEO_QUALITY and tells the video fragments to switch; onRdo480
    // does the same with tag 1.
    @Override
    public void onRdo240() {
        SharedPreferences sp = getSharedPreferences(CONSTANTS.VIDEO_QUALITY, MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("VQTag", 0);
        // commit writes before returning, so the stored tag is in place before the broadcast is
        // sent.
        ed.commit();
        intent = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
        intent.putExtra("flag", CONSTANTS.ACTION_SWITCH_VQ);
        intent.putExtra("VQTag", 0);
        sendBroadcast(intent);
    }

    @Override
    public void onRdo480() {
        SharedPreferences sp = getSharedPreferences(CONSTANTS.VIDEO_QUALITY, MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("VQTag", 1);
        ed.commit();
        intent = new Intent(CONSTANTS.EMEETING_ACTION_FRAGMENT_BROCAST);
        intent.putExtra("flag", CONSTANTS.ACTION_SWITCH_VQ);
        intent.putExtra("VQTag", 1);
        sendBroadcast(intent);
    }

    // Rebuilds menu and broadcasting for the new mode: director mode keeps the creator plus up to
    // three speakers on air, free mode up to four broadcasters led by the creator.
    @Override
    public void OnSetMeetingModeNotify(long ulMeetingID, int ucMode) {
        EMeetingApplication.setUcMeetingMode((byte) ucMode);
        initMenu();
        // In director mode the member panel comes forward, every member is set to none and the
        // creator back to audio-video.
        if (ucMode == CONSTANTS.MODE_DIRECTOR) {
            switchFragments(1);
            setCompoundDrawableForMembers();

            for (MeetingMemberBaseItem item : EMeetingApplication.getMemberBaseItems()) {
                meetingModel.broadcast(item.getUlUserID(), CONSTANTS.BROCAST_NONE);
            }
            meetingModel.broadcast(EMeetingApplication.getCreatorID(), CONSTANTS.BROCAST_AUDIO_VIDEO);
            // Up to three speakers other than the creator are put back on air; for example with
            // speakers A, creator, B, C, D, the result is A, B and C, and D stays silent.
            int count = 0;
            for (MeetingMemberBaseItem item : EMeetingApplication.getSpeakers()) {
                if (count == 3)
                    break;
                if (item.getUlUserID() == EMeetingApplication.getCreatorID()) {
                    continue;
                } else {
                    meetingModel.broadcast(item.getUlUserID(), CONSTANTS.BROCAST_AUDIO_VIDEO);
                    count++;
                }
            }
            // The speakers list is emptied once the choice is made, because director mode does not
            // use it.
            EMeetingApplication.getSpeakers().clear();

        } else {
            switchFragments(0);
            setCompoundDrawableForReqMic();

            // In free mode the creator goes first if broadcasting audio and video, and other
            // audio-video or video broadcasters follow in member order.
            LinkedList<Long> userIds = new LinkedList<Long>();
            boolean isExist = false;
            for (MeetingMemberBaseItem item : EMeetingApplication.getMemberBaseItems()) {
                if (item.getUlUserID() == EMeetingApplication.getCreatorID()
                        && item.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_AUDIO_VIDEO) {
                    userIds.addFirst(item.getUlUserID());
                    isExist = true;
                    continue;
                } else if (item.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_AUDIO_VIDEO
                        || item.getUserBroadcastStatus() == UserBroadcastStatus.BROCAST_VIDEO) {
                    userIds.add(item.getUlUserID());
                }

            }
            // The creator is put first even when not broadcasting, so the creator is always among
            // those put on air.
            if (!isExist) {
                userIds.addFirst(EMeetingApplication.getCreatorID());
            }

            // Everyone is silenced and the speakers list emptied before the chosen members are put
            // back.
            for (MeetingMemberBaseItem item : EMeetingApplication.getMemberBaseItems()) {
                meetingModel.broadcast(item.getUlUserID(), CONSTANTS.BROCAST_NONE);
            }
            EMeetingApplication.getSpeakers().clear();
            // Only the first four IDs go on air and into the speakers list; for example creator,
            // X, Y, Z, W yields creator, X, Y and Z.
            for (int i = 0; i < userIds.size(); i++) {
                if (i == 4) break;
                meetingModel.broadcast(userIds.get(i), CONSTANTS.BROCAST_AUDIO_VIDEO);
                EMeetingApplication.addToSpeakers(meetingModel.getMeetingMemberBaseItem(userIds.get(i)));
            }
            // If the speakers panel exists it is redrawn and brought forward again with its tab
            // highlighted.
            if (fSpeakers != null) {
                fSpeakers.refresh();
                switchFragments(0);
                setCompoundDrawableForReqMic();
            }
        }
        if (fMembers != null) {
            fMembers.refresh();
        }
        if (fSetting != null) {
            fSetting.refresh();
        }
    }

    // True when this user's ID is in the shared speakers list; an empty list gives false.
    private boolean isSpeakerExist() {
        boolean isExist = false;
        for (MeetingMemberBaseItem item : EMeetingApplication.getSpeakers()) {
            if (item.getUlUserID() == EMeetingApplication.getUlUserID()) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    // Removes the first speaker with this ID and stops looping right away, so iteration does not
    // continue over the list it just changed.
    private void removeFromSpeakers(long ID) {
        for (MeetingMemberBaseItem item : EMeetingApplication.getSpeakers()) {
            if (item.getUlUserID() == ID) {
                EMeetingApplication.getSpeakers().remove(item);
                break;
            }
        }

    }

    // Builds a new offline list without this member and installs it in place of the old one; an
    // empty list is left as is.
    private void refreshOfflines(long ulMemberID) {
        if (EMeetingApplication.getOfflineList().size() != 0) {
            List<MeetingMemberBaseItem> offlines = new ArrayList<MeetingMemberBaseItem>();
            for (MeetingMemberBaseItem item : EMeetingApplication.getOfflineList()) {
                if (item.getUlUserID() == ulMemberID) {
                    continue;
                } else {
                    offlines.add(item);
                }
            }
            EMeetingApplication.setOfflineList(offlines);
        }
    }

    // Called from a side panel to toggle this user's camera preview through openCamera.
    @Override
    public void onOpenCamera() {
        openCamera();
    }

    // Runs the incoming-call panel: it reads the caller from the intent, rings and starts the
    // auto-reject timer, and accepting or rejecting stops the ring and updates the call record.
    private class DiaLingModel {
        //显示接听界面
        public void inComing() {
            // getExtras returns null when the intent has no extras, so this path needs the
            // caller's meeting ID, user ID, type and name to have been put in the intent.
            ulMeetingID = getIntent().getExtras().getLong("ulMeetingID");
            ulMemberID = getIntent().getExtras().getLong("ulUserID");
            ulMeetingType = getIntent().getExtras().getLong("meetingType");
            strNickName = getIntent().getExtras().getString("strNickName");
            // An empty or missing name is replaced with a fixed default before it is shown and
            // saved in the record.
            strNickName = TextUtils.isEmpty(strNickName) ? "未知用户" : strNickName;
            nameText.setText(strNickName);
            //当前页面显示接听界面
            call_hint.setText(R.string.str_video_incoming);
            ringSing = new RingSing();
            ringSing.ringRing();
            // The record now shows an unanswered incoming call; accpt replaces this state when the
            // call is taken.
            recorder.setTalKState(RecentModel.TalkState.call_in_NoListen);
            recorder.setPeople(strNickName);
            recorder.setUlUserID(ulMemberID + "");
            // If the call is not answered within 60 000 ms, the invitation is rejected and the
            // activity is closed. accpt cancels this task. The task runs on the main thread.
            task = new Runnable() {
                @Override
                public void run() {
                    // 一分钟未接听则自动拒绝
                    ClientSessMgr.CSMRejectInvitation(0, ulMeetingID, ulMemberID, 1L);
                    MeetingActivity.this.finish();
                }
            };
            mHandler.postDelayed(task, 60000);
        }

        /**
         * 拒绝
         */
        private void reject(long ulMeetingID, long ulUserID, String strNickName) {
            // The auto-reject task is not removed here; finish leads to onDestroy, which removes
            // it.
            recorder.setTalKState(RecentModel.TalkState.call_in_NoListen);
            meetingModel.rejectInvitationByHand(ulMeetingID, ulUserID);
            ringSing.shutDown();
            finish();
        }

        /**
         * 同意
         */
        private void accpt(long ulMeetingID, long ulUserID, long meetingType) {
            // Moves the record to accepted, adds it to the model's records and accepts the
            // invitation, then stops the ring and cancels the 60-second auto-reject.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            BaseLog.print("MeetingActivity.accept");
            recorder.setTalKState(RecentModel.TalkState.call_in_accpet);
            meetingModel.addRecord(ulUserID, RecentModel.TalkState.call_in_accpet, RecentModel.TalkType.video, ulMeetingID);
            meetingModel.acceptInvitation(ulMeetingID, ulUserID);
            ringSing.shutDown();
            // From here on, member-list redraws are allowed for this non-owner; see the
            // REFRESH_MEMBER_LIST case.
            isAccepted = true;
            if (task != null) {
                mHandler.removeCallbacks(task);
            }
        }

    }

    // Plays the phone's default ringtone in a loop on the speakerphone until shutDown.
    private class RingSing {
        private MediaPlayer player;

        public void ringRing() {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(true);

            // If the default ringtone cannot be loaded, the IOException is printed and the player
            // never starts, so shutDown finds it not playing.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            player = new MediaPlayer();
            player.setLooping(true);
            try {
                player.setDataSource(MeetingActivity.this, uri);
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Stops only a playing player; the player is not released here.
         */
        public void shutDown() {
            if (player.isPlaying()) {
                player.stop();
            }
        }

    }
}
