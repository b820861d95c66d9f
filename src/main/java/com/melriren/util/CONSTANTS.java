/*
 * Holds the app's shared constants: intent action and extra-key strings, numeric status and event
 * codes, storage paths, drawing palettes and default server settings, plus getters that build HTTP
 * endpoint URLs. Every URL getter goes through getIP, which reads the configured host at each
 * call. Each getter joins that host with port 8888 and, except getServerUrl, a fixed path, so a
 * changed setting applies on the next call. Path fields built from external storage are fixed when
 * the class first loads. Several fields are non-final statics, so any code in the process can
 * change them.
 */
package com.melriren.util;

import android.os.Environment;

import com.melriren.EMeetingApplication;

import java.io.File;

@SuppressWarnings("unused")
public class CONSTANTS {
    /**
     * Built once, when the class is first loaded, from the external storage root, so it does not
     * follow later storage changes; the trailing slash lets a file name be appended directly.
     */
    public final static String PICTURE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kemi/head/";
    /**
     * Same pattern as PICTURE_PATH: a sibling folder under the same parent, also ending in a slash
     * and also fixed at class load.
     */
    public final static String MICRO_VIDEO= Environment.getExternalStorageDirectory().getAbsolutePath() + "/kemi/video/";
    /**
     * Matches the platform's connectivity-change broadcast action text, so a receiver registered
     * with it gets the system broadcast rather than an app-defined one.
     */
    public final static String ANDROID_NET_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * App-defined action strings: a sender and its receiver match only on identical text, so
     * changing a value here keeps both sides in step only where both use this constant.
     */
    public static final String EMEETING_ACTION_MEETING = "com.hinew.meeting";
    public static final String EMEETING_ACTION_MEETING_INVITATION = "com.hn.meeting.invitation";
    public static final String EMEETING_ACTION_MEETINGS = "com.zigusn.meetings";
    public static final String EMEETING_ACTION_RING = "com.zigusn.ring";
    public static final String EMEETING_ACTION_ROOM = "com.weather.accept";
    public static final String EMEETING_ACTION_INVITE = "com.zigusn.invite";
    public static final String EMEETING_ACTION_LOGIN = "com.zigusn.login";
    public static final String EMEETING_ACTION_DISCONNECT = "com.zigusn.disconnect";
    public static final String EMEETING_ACTION_END = "com.zigusn.end";
    public static final String EMEETING_ACTION_FRAGMENT_BROCAST = "com.melriren.fragment.brocast";
    public static final String EMEETING_ACTION_SEARCH_BROCAST = "com.melriren.search.brocast";
    public static final String EMEETING_ACTION_CONTACTS = "com.zigusn.contacts";
    public static final String EMEETING_ACTION_C_V_MEETING = "com.zigusn.create.video.meeting";
    public static final String EMEETING_ACTION_ClientNetStatusChanged = "com.melriren.clientNetStatusChanged";

    /**
     * Long presence codes from -1 to 4, each distinct, so they can be compared with == without one
     * state being mistaken for another.
     */
    public static final long USER_NONE = -1;
    public static final long USER_OFFLINE = 0;
    public static final long USER_ONLINE = 1;
    public static final long USER_IN_ROOM = 2;
    public static final long USER_IN_OTHER_ROOM = 3;
    public static final long USER_NO_ANSWER = 4;

    /**
     * Two search modes as longs, 0 and 1.
     */
    public static final long SEARCH_TYPE_LIKE = 0;
    public static final long SEARCH_TYPE_ONLINE = 1;

    // 拒绝加入会议的原因
    public static final long REJECT_BY_HAND         = 0;    // 主动拒绝
    public static final long REJECT_BY_TIME_OUT     = 1;    // 响应超时
    public static final long REJECT_BY_IN_A_CALL     = 2;    // 被叫人正在通话

    /**
     * These are key strings rather than values; the text is what gets stored or looked up, so
     * renaming a field is harmless but changing its string breaks lookups under the old text.
     */
    public static final String VIDEO_QUALITY = "VIDEO_QUALITY";
    public static final String VIDEO_TYPE = "VIDEO_TYPE";


    public static final String USERINFO = "USERINFO_MODULE";

    /**
     * Holds the same text as EXTRA_MEETING_TYPE, so data stored under either name is read back
     * under the other.
     */
    public static final String MEETING_TYPE = "meetingType";

    public static final String UL_MEETING_ID = "ulMeetingID";
    public static final String UL_MEMBER_ID = "ulMemberID";

    // 其它地方登录错误的标志位
    public static final String FLAG = "flag";
    /**
     * FLAG and EXTRA_FLAG hold the same key text, so both name one entry; this int value and the
     * string values listed under EXTRA_FLAG go into that same key.
     */
    public static final int FLAG_LOGOUT = 1;

    /**
     * Non-final, so any code in the process can reassign these codes at runtime, and every later
     * reader sees the new value.
     */
    public static long MEMBER_LEAVE_MEETING_OFFLINE  = 0;
    public static long MEMBER_LEAVE_MEETING_LOGOUT   = 1;

    /**
     * Values for the EXTRA_TO_WHO key; each is a distinct string, so all and all_forUpdateView are
     * different targets.
     */
    public static final String EXTRA_TO_WHO = "toWho";
    public static final String EXTRA_TO_WHO_VALUE_ALL = "all";
    public static final String EXTRA_TO_WHO_VALUE_ALL_FOR_UPDATE_VIEW = "all_forUpdateView";
    public static final String EXTRA_TO_WHO_VALUE_ROOM_OWNER = "roomOwner";
    public static final String EXTRA_TO_WHO_VALUE_CLIENT = "client";
    public static final String EXTRA_TO_WHO_VALUE_CLIENT_SET_SURFACE = "client_setSurface";
    public static final String EXTRA_FLAG = "flag";
    public static final String EXTRA_FLAG_VALUE_ON_GET_MEETING_MEMBER_BASE_ITEM = "OnGetMeetingMemberBaseItem";
    public static final String EXTRA_FLAG_VALUE_ON_GET_MEETING_BASE_ITEM = "OnGetMeetingBaseItem";
    public static final String EXTRA_FLAG_VALUE_END_MEETING = "endMeeting";
    public static final String EXTRA_FLAG_VALUE_KICKOUT = "kickout";
    public static final String EXTRA_ACCEPT = "accept";
    public static final String EXTRA_UL_USER_ID = "ulUserID";
    public static final String EXTRA_TEL_NUMBER = "TEL_NUMBER";
    public static final String EXTRA_MEETING_MEMBER_BASE_ITEM = "meetingMemberBaseItem";
    public static final String EXTRA_UC_STATUS = "ucStatus";
    public static final String EXTRA_PERONS_INFO = "PERSONINFO";
    public static final String EXTRA_STR_NICK_NAME = "strNickName";
    public static final String EXTRA_MEETING_TYPE = "meetingType";


    /**
     * Int status values 0 to 4 for the EXTRA_UC_STATUS key; unlike the long USER_* codes they have
     * no -1 case.
     */
    public static final int EXTRA_UC_STATUS_VALUE_OFFLINE = 0;
    public static final int EXTRA_UC_STATUS_VALUE_ONLINE = 1;
    public static final int EXTRA_UC_STATUS_VALUE_IN_MEETING = 2;
    public static final int EXTRA_UC_STATUS_VALUE_LEAV_MEETING = 3;
    public static final int EXTRA_UC_STATUS_VALUE_NO_LISTEN = 4;

    /**
     * Accept flag for the EXTRA_ACCEPT key: 1 for accepted, 0 for rejected.
     */
    public static final int EXTRA_ACCEPT_VALUE_ACCEPTED = 1;
    public static final int EXTRA_ACCEPT_VALUE_REJECTED = 0;

    public static  final String IS_DIAL = "isDial";

    /**
     * Chinese label text, not identifiers; any code comparing against these needs exactly the same
     * characters.
     */
    public static  final String FROM_CALL = "来电";
    public static  final String TO_CALL = "去电";
    public static  final String IS_TALKING = "正在通话";

    // 父组件传递过来的action
    public static final int	 BEGIN                       = 1024;
    /**
     * Codes count up by one from BEGIN (1024). Add a new code after the highest one, 1121, so it
     * does not reuse a value already in use.
     */
    public static final int	 CONNECT_SERVER_SUC		     = 1025;
    public static final int	 DISCONNECT_SERVER		     = 1026;
    public static final int	 LOGIN_SUCCESS               = 1027;
    public static final int	 LOGIN_CALL_BACK             = 1028;
    public static final int	 SELF_JOIN_MT_SUCCESS        = 1029;         // 自己已成功加入会议
    public static final int  ACCEPT_APPLY_JOIN_MT        = 1030;          // 同意其他人申请加入此会议
    public static final int  REJECT_APPLY_JOIN_MT        = 1031;         // 拒绝其他人申请加入此会议
    public static final int  START_CAPTURE_VIDEO         = 1032;         // 有其他人开启视频采集了
    public static final int  STOP_CAPTURE_VIDEO          = 1033;        // 有人关闭视频采集了
    public static final int  START_CAPTURE_AUDIO         = 1034;        // 有人开启音频采集了
    public static final int  STOP_CAPTURE_AUDIO          = 1035;        // 有人关闭音频采集了
    public static final int  DRAW_FULL_CIRCLE            = 1036;
    public static final int  DRAW_FULL_RECTANGLE         = 1037;
    public static final int  DRAW_LINE                   = 1038;
    public static final int  DRAW_RECTANGLE              = 1039;
    public static final int  DRAW_CIRCLE                 = 1040;
    public static final int  DRAW_TEXT                   = 1041;
    public static final int  DRAW_BITMAP                 = 1042;
    public static final int  ADD_MEETING                 = 1043;             // 已经进入会议
    public static final int  DEL_MEETING                 = 1044;             // 有人退出会议
    public static final int  REFRESH_STATUS              = 1045;          // 刷新对话框状态了
    public static final int  SHOW_MSG                    = 1046;                // 日志消息
    public static final int  RAW_MSG                     = 1047;                // 原生日志消息
    public static final int  GET_MEETING_MEMBER          = 1048;       // 获得了已进入会议的所有成员
    public static final int  CSM_JNI_TIMER               = 1049;             // C SM jni timer 消息
    public static final int  ADD_DEPART_MEMBER           = 1050;         // 加入部门人员
    public static final int  GROUP_ITEM                  = 1051;                    // 分组item
    public static final int  GROUP_MEMBER_ITEM           = 1052;            // 分组成员item
    public static final int  MEETING_INVITE              = 1053;              // 会议邀请
    public static final int  DATA_IN_ADD_OBJECT          = 1054;           // 白板增加一个item
    public static final int  SET_MEETING_SURFACE         = 1055;          // 设置SURFACE
    public static final int  SHOW_CLASSMATES             = 1056;              // 显示同事
    public static final int  SHOW_FRIENDS                = 1057;                 // 显示好友
    public static final int  DATA_IN_DELETE_OBJECT       = 1058;        // 白板删除item 信息
    public static final int  DATA_IN_DELETE_ALL         = 1059;         // 清空所有的item
    public static final int  DATA_IN_PAGE_CMD            = 1060;             // 白板翻页
    public static final int  DATA_IN_MOVE_OBJECT         = 1061;          // 白板移动一个元素
    public static final int  DATA_IN_COLOR_CHANGED       = 1062;       // 白板颜色变化
    public static final int  DATA_IN_LINE_WIDTH_CHANGED  = 1063;  // 白板线宽变化
    public static final int  ROOM_CREATED_OVER           = 1064;         // 房间创建完毕
    public static final int  REFRESH_MEMBER_LIST         = 1065;       // 刷新会议成员列表
    public static final int  REJECT_INVITATION           = 1066;         //拒绝会议邀请
    public static final int  UPDATE_USER_STATUS          = 1067;
    public static final int  ACTION_INVITE1          = 1068;
    public static final int  ACTION_KICK_OUT          = 1069;
    public static final int  ACTION_END_MEETING_BY_FOUNDER          = 1070;
    public static final int  ACTION_VIDEO_MEETING_ADD          = 1071;
    public static final int  ACTION_BROADCAST_VIDEO          = 1072;
    public static final int  ACTION_BROADCAST_AUDIO          = 1073;
    public static final int  ACTION_BROADCAST_AV          = 1074;
    public static final int  ACTION_CLIENT_SET_SURFACE          = 1075;
    public static final int  ACTION_CLIENT_REMOVE_SURFACE          = 1076;
    public static final int  ACTION_GET_MEETINGS          = 1077;
    public static final int  SHOW_APPLY_JOIN_MT            = 1078;             // 显示申请加入会议的界面
    public static final int  ACCEPT_INVITIATION            = 1079;
    public static final int  ACTION_KICKOUT_BY_FOUNDER            = 1080;
    public static final int  ACTION_SET_HOST = 1081;
    public static final int  ACTION_FIRST_BROCAST               = 1082;
    public static final int  ACTION_BROCAST_BY_HOST                =1083;
    public static final int ACTION_APPLY_SPOKENMAN = 1084;
    public static final int ACTION_ACCEPT_SPOKENMAN =1085;
    public static final int ACTION_REJECT_SPOKENMAN=1086;
    public static final int ACTION_SET_HOSTMAN = 1087;
    public static final int ACTION_RELEASE_HOSTMAN = 1088;
    public static final int ACTION_CODE_RATE = 1089;
    public static final int ACTION_SHOW_DIALOG = 1090;
    public static final int ACTION_SHOW_DIALOG1 = 1091;
    public static final int VALIDATE_USER_MT_STATUS = 1092;
    public static final int ACTION_DELETE_MEMBER = 1093;
    public static final int ACTION_RELEASE_SPOKENMAN = 1094;
    public static final int ACTION_SET_SPOKENMAN = 1095;
    public static final int ACTION_RELEASE_SURFACEVIEW = 1096;
    public static final int END_MEETING = 1097;
    public static final int CLIENT_RECIEVE_END = 1098;
    public static final int UPDATE_TIME = 1099;
    public static final int  ACTION_SWITCH_DISPLAY            = 1100;
    public static final int  ACTION_RECIEVE_INVITE        = 1101;
    public static final int  ACTION_SET_ITEMS        = 1102;
    public static final int  ACTION_MEMBER_LEAVE        = 1103;
    public static final int  ACTION_SEARCH_FRIEND        = 1104;
    public static final int  ACTION_SEARCH_FRIEND_END        = 1105;
    public static final int  ACTION_RESEND_INVITATION        = 1106;
    public static final int  FETCH_ALL_FRIEND_END            = 1107;
    public static final int  ACTION_SET_TIME        = 1108;
    public static final int  ACTION_ON_MEMBERBASEITEM        = 1109;
    public static final int  ACTION_NEW_ROOM_OWNER        = 1110;//收到新的房间所有者通知
    public static final int  ACTION_UPDATE_NET_STATUS        = 1111;//更新网络状态图标
    public static final int ACTION_GET_CHANNEL_COUNT = 1112;
    public static final int      ACTION_SHARE_SCREEN_FAILED             = 1113;
    /**
     * Listed out of numeric order: 1121 sits here between 1113 and 1114, and 1114 through 1120
     * follow below, so the next free code is found by value, not by position.
     */
    public static final int      ACTION_RELEASE_MUTEBUTTON = 1121;
    public static final int      ACTION_RECORD_DISABLED = 1114;
    public static final int ACTION_SYNC_CONTACTS = 1115;
    public static final int ACTION_SET_MT_MODE = 1116;
    public static final int ACTION_SWITCH_VQ = 1117;
    public static final int ACTION_CLEAN_OFFLINES = 1118;
    public static final int ACTION_CLEAN_ADDS = 1119;
    public static final int ACTION_SWITCH_CAMERA = 1120;
    /**
     * More action strings follow, with other prefixes than those at the top; matching still
     * depends only on the exact text.
     */
    public static final String EMEETING_ACTION_AUDIO_GROUPS = "com.melriren.audio.groups";
    /**
     * Holds a fully qualified class name as plain text, so renaming or moving that class does not
     * update this string.
     */
    public static final String KEMI_NETWORK_SERVICE = "com.melriren.mobile.edusch.services.NetworkConnectionSevice";

    public static final String ACTION_KEMI_SERVICE_NET_DETECT="com.hinew.kemi.service.netdetect";
    public static final String ACTION_KEMI_NETWORK_STATE="com.hinew.kemi.network_state";
    public static final String ACTION_ADD_GROUP_MEMBER_AUDIO = "com.zigusn.add.group.audio";
    public static final String ACTION_ADD_GROUP_MEMBER_VIDEO = "com.zigusn.add.group.video";
    public static final String ACTION_UPDATE_GROUPS = "com.zigusn.update.groups";
    public static final String ACTION_UPDATE_USER_STATUS = "com.zigusn.update.user.status";
    public static final String ACTION_PROMPT_NEWS_DETAIL = "com.kemi.news_detail";

    /**
     * Byte group kinds: 0 for audio, 1 for video.
     */
    public static final byte GROUP_TYPE_AUDIO = 0;
    public static final byte GROUP_TYPE_VIDEO = 1;
    /**
     * 创建者
     */
    public static final int MEMBER_TYPE_FOUNDER = 1;
    /**
     * 申请者
     */
    public static final int MEMBER_TYPE_APPLICANT = 2;
    /**
     * 邀请者
     */
    public static final int MEMBER_TYPE_INVITER = 3;
    /**
     * 从语音会议创建界面跳转过来
     */
    public static int FROM_VOICE_MEETING = 0;
    /**
     * 从会议大厅跳转过来(大厅会议简介界面，一个fragment)
     */
    public static int FROM_MEETINGS_HALL = 1;
    /**
     * 从会议大厅跳转过来(大厅会议列表界面，一个fragment)
     */
    public static int FROM_MEETINGS_HALL_JOIN = 2;

    /**
     * Non-final byte mode values 0 and 1; as writable statics they can be changed for the whole
     * process.
     */
    public static byte MODE_DIRECTOR = 0;
    public static byte MODE_FREE = 1;

    /**
     * 上台人数
     */
    public static int MICS_MAX_LIMIT = 4;

    /**
     * 从会议房间跳转过来
     */
    public static int FROM_MEETINGS_ROOM = 2;
    /**
     * 会议大厅的好友类型
     */
    public static String TYPE_FRIEND = "contact_friend";
    /**
     * 会议大厅的部门类型
     */
    public static String TYPE_DOMAIN = "contact_domain";

    /**
     * A third, separate type string whose text joins those of TYPE_DOMAIN and TYPE_FRIEND; it is
     * one value, not a list of both.
     */
    public static String TYPE_DOMAIN_FRIEND = "contact_domain_friend";

    /**
     * Short meeting-type values, non-final, so any caller can reassign them at runtime.
     */
    public static short MEETING_TYPE_NORMAL = 0;
    public static short MEETING_TYPE_OPEN = 1;
    public static short MEETING_TYPE_FREE = 2;
    public static short MEETING_TYPE_TEMP = 3;
    public static short MEETING_TYPE_AUDIO = 4;
    public static short MEETING_TYPE_VIDEO = 3;

    /**
     * 错误常量
     */
    /**
     * sdcard可读
     */
    public static final int SDCARD_READONLY = 1;
    /**
     * Storage status codes run 1 to 4; the error codes below are negative, which keeps them apart
     * from this range.
     */
    public static final int NO_SDCARD = 2;
    public static final int NO_WIRTE_SDCARD = 3;
    public static final int SDCARD_OK = 4;
    public static final int NO_STORAGE_ERROR = -1;                    // CANNOT STAT ANYTHING.IS THE DEVICE MOUNTED?
    public static final int CANNOT_STAT_ERROR =-2;                     // THE STORAGE IS MOUNTED BUT IS READY ONLY
    public static final int NEED_PERMISSION_ROOT = 2;
    /**
     * Process-wide mutable flag, false until some code sets it; every reader sees the last value
     * written.
     */
    public static boolean ISMEETING = false;
    /**
     * Color text in #RRGGBB form, the format Android's Color.parseColor accepts.
     */
    public static final String FONT_SELECT_BGCOLOR = "#FFC100";

    /**
     * 下载的文件名称
     */
    public static String APP_NAME = "Comi.apk";

    /**
     * Fixed path text, unlike the other paths here, which read the external storage root at class
     * load.
     */
    public static final String  FILE_PATH = "/sdcard/";
    public static final String  FILE_SUFFIX = ".png";
    public static final String  FILE_MID_SUFFIX_SMALL= "_glss";
    public static final String  FILE_MID_SUFFIX_BIG= "_glsb";



    //Debug Modle
    public static final int GAMA_DISABLE = 0;
    public static final int GAMA_ENABLE = 1;
    public static final int CHANNEL_COUNT_TWO = 2;


    /**
     * The default host and its port are both kept as text; a caller needing a numeric port must
     * parse it.
     */
    public static final String DEFAULT_SERVER = "203.0.113.9";
    public static final String DEFAULT_SERVER_PORT = "4888";

    public static final String DEFAULT_DOMAIN = "test.meeting.example";
    public static final String DEFAULT_PWD = "<default_password>";

    /**
     * Calls UIUtils.getCfgParameter with the application context and key ip on every call, so
     * nothing is cached; a null result would be concatenated as the text null by Java's string
     * rules.
     */
    private static String getIP(){
        return UIUtils.getCfgParameter(EMeetingApplication.getContext(), "ip");
    }

    /**
     * Returns just the scheme, the configured host and fixed port 8888; the getters below build
     * the same prefix and add a fixed path.
     */
    public static String getServerUrl(){
        return "http://" + getIP() + ":8888";
    }

    public static String getAllContanctsUrl(){
        return "http://" + getIP() + ":8888/binzu/domain_and_friends.jspx";
    }

    public static String getDomainNames(){
        return "http://" + getIP() + ":8888/binzu/getDomainList.jspx";
    }

    public static String getDomainContactsUrl(){
        return "http://"+ getIP() +":8888/binzu/domain_users.jspx";
    }

    public static String getFriendsUrl(){
        return "http://"+ getIP() +":8888/binzu/user_friends.jspx";
    }

    /**
     * Ends with appname= so the caller appends the name, for example APP_NAME; no encoding is
     * applied here.
     */
    public static String getDownUrl(){
        return "http://"+ getIP() +":8888/ServiceInterface/updateApp.jspx?appname=";
    }

    public static String getSearchFriendsUrl(){
        return "http://"+ getIP() +":8888/binzu/getUsersByKeyword.jspx";
    }

    public static String getContactsUrl(){
        return "http://"+ getIP() +":8888/binzu/getCompanyPerson.jspx";
    }

    /**
     * Ends with phone= so the caller appends the number itself.
     */
    public static String getSmsCodeUrl(){
        return "http://"+ getIP() +":8888/binzu/api/getMessageCode.jspx?phone=";
    }

    /**
     * Ends with a bare question mark, so the caller supplies the whole query string after it.
     */
    public static String sendSmsUrl(){
        return "http://"+ getIP() +":8888/binzu/api/sendSms.jspx?";
    }

    public static String getQuestionFeedbackUrl(){
        return "http://"+ getIP() +":8888/binzu/createFeedback.jspx";
    }

    public static String getUploadLogUrl(){
        return "http://"+ getIP() +":8888/binzu/uploadlog.jspx";
    }

    public static String getMessageUrl(){
        return "http://"+ getIP() +":8888/binzu/api/getMsgById.jspx";
    }

    public static String getOffLineMessageUrl(){
        return "http://"+ getIP() +":8888/binzu/api/getMsgByTime.jspx";
    }

    public static String uploadImageHead(){
        return "http://"+ getIP() +":8888/binzu/api/uploadHeadPic.jspx";
    }

    public final static String DEFAULT_VERSION = "3.0";

    // 3G网络
    public static final int NS_BAD = 2;
    public static final int NS_DROPPED = 4;
    //WIFI网络
    public static final int NS_GOOD = 0;
    public static final int NS_NORMAL = 1;
    public static final int NS_WORSE = 3;



    public static final String V_RECORDER_SUFFIX = ".3gp";
    /**
     * 字体大小
     */
    public final static String[] FONT_SIZE = { "26", "28", "30", "32", "34",
            "36", "38", "40", "42", "44", "46", "48", "50" };
    /**
     * Thirteen pen widths, 1 through 13; the entry at index i equals i plus 1.
     */
    public static final int[] PEN_SIZES = {1,2,3,4,5,6,7,8,9,10,11,12,13};
    /**
     *   画板相关的常量
     */
    public final static String[] FONT_COLORS = { "#000000", "#FF0000", "#00FF00", "#0000FF", "#00FFFF", "#FF00FF", "#FFFF00",
            "#CC0000", "#00CC00", "#0000CC", "#00CCCC", "#CC00CC", "#CCCCCC",
            "#880000", "#008800", "#008888", "#880088", "#888800", "#888888",
            "#440000", "#004400", "#000044", "#004444", "#440044","#57571B","#444444"};

    public final static int[] FONT_TYPES = { 0, 1, 2, 3 };

    public final static int DRAW_BOTTOM_TOOLS_HEIGHT = 80;

    /**
     * 调用C底层画图函数的常量s
     */
    public final static int SHAPE_NULL = 0;
    public final static int SHAPE_PEN = 1;
    public final static int SHAPE_COLOR_PEN = 2;
    /**
     * 直线
     */
    public final static int SHAPE_LINE = 3;
    /**
     * 空心矩形
     */
    public final static int SHAPE_EMPTY_RECT = 4;
    /**
     * 实心矩形
     */
    public final static int SHAPE_FILL_RECT = 5;
    /**
     * 空心椭圆
     */
    public final static int SHAPE_EMPTY_ELLIPSE = 6;
    /**
     * 实心椭圆
     */
    public final static int SHAPE_FILL_ELLIPSE = 7;
    /**
     * Shape codes run 0 to 10 without gaps, from SHAPE_NULL to SHAPE_DOC.
     */
    public final static int SHAPE_TEXT = 8;
    public final static int SHAPE_BITMAP = 9;
    public final static int SHAPE_DOC = 10;

    public final static long DISPALY_FOR_ONE	 	 = 1;
    public final static long DISPALY_FOR_PIP	 	 = 2;
    public final static long DISPALY_FOR_THREE	= 3;
    public final static long DISPALY_FOR_FOUR	 	= 4;
    public final static long DISPALY_FOR_TWO		 = 2;
    public final static long DISPALY_FOR_AUTO	 = 1;
    public final static long DISPALY_FOR_STANDARD	= 5;
    /**
     * The two bounds sit 0.4 either side of 1.0.
     */
    public static final float	ZOOM_IN_MAX					= 1.4f;		// 放大相关的常量s
    public static final float	ZOOM_IN_MIN					= 0.6f;		// 缩小相关的常量

    /**
     * Broadcast mode codes 0 to 5 appear out of order; each of the six values is used once in this
     * group.
     */
    public static final long BROCAST_AUDIO = 2;
    public static final long BROCAST_STOP_SHARE_SCREEN = 5;
    public static final long BROCAST_VIDEO = 1;
    public static final long BROCAST_NONE = 3;
    public static final long BROCAST_AUDIO_VIDEO = 0;
    public static final long BROCAST_SHARE_SCREEN = 4;


    //相机预览
    public static final long CAMERA_PREVIEW = 6;
    public static final long CAMERA_STOP_PREVIEW = 7;


    /**
     * These carry the same numbers as BROCAST_SHARE_SCREEN (4) and BROCAST_STOP_SHARE_SCREEN (5),
     * so a value from either group compares equal to its partner.
     */
    public static final long SHARE_NOT = 5;
    public static final long SHARE = 4;

    /**
     * Client connection states 0 to 4, each distinct, with the unknown state at 0.
     */
    public static final int ClientState_UnKown = 0;
    public static final int ClientState_Online = 1;
    public static final int ClientState_Reconnecting = 2;
    public static final int ClientState_Offline = 3;
    public static final int ClientState_NetClosed=4;

    /*主持人权限类型*/
    public static final int HOST_MAN=1;
    public static final int SCALE_RATE=10;
    public static final int NORMAL_MAN=0;

    /**
     * 分屏器返回码
     */
    public final static int	REJCT		     = 5;
    public final static int	ACCEPT		     = 4;


    /**
     * 语音会议
     */
    public final static String AUDIO_MEETING_ADD = "meetingRoom";

    /**
     * 视频会议
     */
    public final static String VIDEO_MEETING_ADD = "v_m_invite";
    /**
     * Sharing state as 1 or 0.
     */
    public  final static int SOMEBODY_IS_SHARING_NOW=1;
    public  final static int NO_BODY_SHARE_NOW=0;
    public final static  int dissconnect_server=1;
    public static final int login_other_place=2;
    public final static int video_quality_low=0;
    public final static int video_quality_high=1;

    //缩略图的像素（270*170）
    public final static float THUMBNAIL_WIDTH_H=270;
    public final static float THUMBNAIL_WIDTH_V=170;

    /**
     * Activity中的handler消息what
     */
    public static final int MESSAGE_WHATE_INIT_SURFACE		   = 1;
    public static final int MESSAGE_WHATE_stopVideoRecord      = 2;
    public static final int MESSAGE_WHATE_SURFACE_GONE		   = 3;
    public static final int MESSAGE_WHATE_INIT_SURFACE_FOR_RECIEVE_VIDEO = 6;

    public static final int NICK_NAME_LENGTH = 4;
    public static final int DELAY_TIME = 1000;//1秒钟延时
    public static final int DATABASE_VERSION = 12;
    public static final String DATABASE_NAME = "emeeting";
    public static final int millisecond = 100;
    /**
     * Uses File.separator on both sides of the folder name, so the path ends with a separator and
     * a file name can be appended directly; like the other external-storage paths it is fixed at
     * class load.
     */
    public static final String FILE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "melriren" + File.separator;

    /**
     * Surface roles numbered 1 to 3.
     */
    public static final int SURFACE_FOR_DISPLAY = 1;
    public static final int SURFACE_FOR_SHARE = 2;
    public static final int SURFACE_FOR_CAMERA = 3;
}
