/*
 * Hosts the main screen: five bottom tabs, each backed by a fragment that is created on first use
 * and shown one at a time in R.id.id_content by setTabSelection, plus a title bar whose buttons
 * change per tab. Tab labels come from MenuItem rows cached in the database. A background thread
 * refreshes those rows from the server and hands the result to mHandler, which stores and applies
 * it on the main thread. A receiver registered on resume reacts to login, user-status and
 * network-state broadcasts: it shows or removes a status banner and reselects tabs after a
 * reconnection. Fragments call back through LayoutChange to place full-screen and incoming-call
 * views.
 */
package com.melriren.mobile.edusch.ui;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.ValueCallback;
import com.melriren.EMeetingApplication;
import com.melriren.bean.MenuInfo;
import com.melriren.bean.MenuItem;
import com.melriren.db.DbHelper;
import com.melriren.db.MenuItemDBHelper;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.interfaces.LayoutChange;
import com.melriren.mobile.edusch.interfaces.IMainClickListener;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.model.MeetingModel;
import com.melriren.mobile.edusch.services.NetworkConnectionSevice;
import com.melriren.mobile.edusch.ui.base.FrameLayout;
import com.melriren.mobile.edusch.ui.child.CallActivity;
import com.melriren.mobile.edusch.ui.child.CallFragment;
import com.melriren.mobile.edusch.ui.child.ContactsFragment;
import com.melriren.mobile.edusch.ui.child.MeFragment;
import com.melriren.mobile.edusch.ui.child.MeetingRoomFragment;
import com.melriren.mobile.edusch.ui.child.MessageFragment;
import com.melriren.mobile.edusch.ui.child.me.SearchFriendActivity;
import com.melriren.mobile.edusch.ui.contacts.ContactDetalActivity;
import com.melriren.mobile.edusch.ui.login.LoginActivity;
import com.melriren.util.AppUpdateManager;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click handler for its own tab and title buttons, the checked-change handler for
 * the contacts radio group, and the LayoutChange host through which fragments add overlay and call
 * views.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, LayoutChange,
        ContactsFragment.Call, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The what code the menu download thread sends to mHandler once a MenuInfo has been parsed.
     */
    protected static final int GET_MENU_INFO_FINISHED = 0;
    protected static final int GET_MENU_INFO_ERRO = 1;
    /**
     * Value hideFragment returns when no fragment tagged "call" exists; it returns 0 after hiding
     * one.
     */
    public static final int EXIST = 1;

    /**
     * This is the framework fragment manager, not the support one; all tab transactions and the
     * tag lookups in onCreate go through it.
     */
    private FragmentManager fragmentManager;

    private ViewTreeObserver observer;


    private MessageFragment messageFragment;
    /** 显示组织架构的Fragment */
    private ContactsFragment contactsFragment;
    private CallFragment callFragment;
    private MeFragment meFragment;
    private MeetingRoomFragment meetingRoomFragment;

    @InjectView(R.id.btn_head_bottom_call)
    ImageButton btn_head_bottom_call;
    /** 显示消息Tab图标 */
    private LinearLayout mTabBtnRecent;
    /** 显示联系人Tab图标 */
    private LinearLayout mTabBtnContacts;
    private LinearLayout mTabBtnCall;
    private LinearLayout mTabBtnMe;
    private LinearLayout mTabBtnMeetingRoom;
    private LinearLayout mTabBtnRecent2;

    @InjectView(R.id.btn_return)
    Button btn_return;
    @InjectView(R.id.contactHeader)
    ImageButton contactHeader;

    @InjectView(R.id.btn_refresh)
    Button btn_refresh;
    @InjectView(R.id.addTitleButton)
    Button addTitleButton;
    @InjectView(R.id.rl_layout_bottom)
    RelativeLayout rl_layout_bottom;
    @InjectView(R.id.titleLayout)
    LinearLayout titleLayout;
    @InjectView(R.id.headContainerLayout)
    FrameLayout headContainerLayout;
    @InjectView(R.id.navigationLayout)
    LinearLayout navigationLayout;

    /**
     * Target of the refresh button. It is set only when the contacts fragment is created in
     * setTabSelection or found again by tag in onCreate, so it stays null until then.
     */
    IMainClickListener listener;

    @InjectView(R.id.contact_rtn_company)
    RadioButton contact_rtn_company;
    @InjectView(R.id.contact_rtn_friend)
    RadioButton contact_rtn_company_friend;
    @InjectView(R.id.contact_select_group)
    RadioGroup contact_select_group;
    @InjectView(R.id.app_name_tv)
    TextView app_name_tv;

    @InjectView(R.id.layout_bottom)
    RelativeLayout layout_bottom;

    /**
     * 中间界面显示的内容（fragment）
     */
    private RelativeLayout content;
    private int exactHeight;

    @InjectView(R.id.inter_call)
    LinearLayout inter_call;

    /**
     * Non-null exactly while the receiver is registered; registerBrocast and unRegisterBrocast
     * both test and update it.
     */
    private BroadCastReceiver receiver;
    /**
     * True only while the resource tab (index 2) is the last one chosen. The return button and the
     * back key remove the call fragment only when this is set.
     */
    private boolean isCurrentCallFrag;

    /**
     * One label source per sort value, mapped in initBottomMenuData. These start from the database
     * cache and are replaced by server data in mHandler.
     */
    private MenuItem msgMenu;
    private MenuItem contactMenu;
    private MenuItem meetingMenu;
    private MenuItem meMenu;
    private MenuItem resMenu;

    /**
     * Last tab index other than 2. It is -1 only until onCreate's first setTabSelection call with
     * 0.
     */
    private int lastSelectedIndex = -1;
    /**
     * Network status banner, inflated by loadView and removed by unloadView. Non-null means the
     * banner is on screen, and state_tv then holds its text view.
     */
    private View view;
    private TextView state_tv;

    /**
     * Order matters here. The layout must be set before ButterKnife binds the fields, and
     * initViews uses those bound fields. After a restore the fragments already exist in the
     * manager, so they are first recovered by tag; otherwise setTabSelection would add second
     * copies under the same tags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_activity_main);
        ButterKnife.inject(this);
        UIUtils.initSystemBarStyle(this);
        saveUserInfo();
        startNetService();
        initViews();
        fragmentManager = getFragmentManager();
        if (savedInstanceState != null) {

            messageFragment = (MessageFragment) fragmentManager.findFragmentByTag("recent");
            contactsFragment = (ContactsFragment) fragmentManager.findFragmentByTag("contacts");
            listener = contactsFragment;
            callFragment = (CallFragment) fragmentManager.findFragmentByTag("call");
            meFragment = (MeFragment) fragmentManager.findFragmentByTag("me");
            meetingRoomFragment = (MeetingRoomFragment) fragmentManager
                    .findFragmentByTag("room");
        }
        // Selecting tab 0 and then tab 4 creates the message fragment and leaves it hidden. The
        // room tab is what ends up showing, and lastSelectedIndex ends at 4.
        setTabSelection(0);

        // 主界面加载完成后加载其他tab界面的数据
        setTabSelection(4);
        // Shows the offline banner at once; later network-state broadcasts update or remove it.
        if (!UIUtils.isNetworkActive(this)) {
            loadView("网络连接不可用");
        }
    }

    /**
     * Fills the five menu fields from rows stored earlier. A row whose sort is outside 0 to 4 is
     * ignored, and for a repeated sort the last row read wins. A field stays null when no row has
     * its sort, and setTabSelection checks for that before relabelling.
     */
    private void initBottomMenuData() {
        MenuItemDBHelper helper = new MenuItemDBHelper();
        List<MenuItem> menus = helper.queryForAll(MenuItem.class);
        for (MenuItem menu : menus) {
            if (menu.getSort() == 0) {
                this.msgMenu = menu;
            } else if (menu.getSort() == 1) {
                this.contactMenu = menu;
            } else if (menu.getSort() == 2) {
                this.meetingMenu = menu;
            } else if (menu.getSort() == 4) {
                this.meMenu = menu;
            } else if (menu.getSort() == 3) {
                this.resMenu = menu;
            }
        }

        // 获取资源和菜单的地址
        if (UIUtils.isNetworkActive(this)) {
            // The download is asynchronous, so the cached labels are shown first and replaced only
            // when mHandler receives the result.
            getResourceIpAndMenu();
        }
    }

    /**
     * Asks whether to upload. The dialog cannot be dismissed without choosing, and only the
     * positive answer reaches the resource fragment, and only if that fragment still exists.
     */
    private void popAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.abc_hint))
                .setMessage("您要上传到我的微课空间吗?")
                .setNegativeButton("不", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (callFragment != null)
                            callFragment.loadUploadUrl();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Handles two request codes: 211 opens the upload prompt, and 0 returns a picked file to the
     * web view in the resource fragment. Any other code, or code 211 without data, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled file pick (no data) still answers the page's file request.
        if (data != null || requestCode == 0) {

            switch (requestCode) {

                case 211:

                    popAlertDialog();
                    break;

                case 0:

                    if (callFragment != null) {

                        // The upload callback is held by the fragment's web view. A null callback
                        // means no file request is waiting, so the user gets a toast and nothing
                        // is delivered.
                        ValueCallback<Uri> uploadFile = callFragment.getWebView().getUploadFile();

                        if (uploadFile == null) {
                            (Toast.makeText(getApplicationContext(), "请选择文件！", Toast.LENGTH_LONG)).show();
                            return;

                        }


                        // The null branch covers the cancelled pick that the outer check lets
                        // through for code 0.
                        uploadFile.onReceiveValue(data == null ? null : data.getData());
                    }


                    break;
            }


        }
    }

    /**
     * Downloads the menu on a new thread, since Android rejects network I/O on the main thread.
     * The parsed MenuInfo is handed to mHandler rather than applied here, because the database
     * update and label changes run there. A non-200 status or an I/O error ends the thread after
     * printing a stack trace, and the cached labels stay in place.
     */
    private void getResourceIpAndMenu() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    String path = CONSTANTS.getServerUrl() + "/edu/get_menu.jspx";

                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect step is bounded, at 5000 ms; the request is a POST with no
                    // body.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("POST");
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len;
                        // Reads the whole body in chunks of up to 1023 bytes. For example, a
                        // 2500-byte reply takes reads of 1023, 1023 and 454 bytes before read
                        // returns -1.
                        byte[] buffer = new byte[1023];
                        while ((len = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        is.close();

                        // The bytes are decoded with the platform default charset.
                        String ret = baos.toString();
                        baos.close();

                        Gson gson = new Gson();
                        MenuInfo info = gson.fromJson(ret, MenuInfo.class);

                        // Message.obtain binds the message to mHandler, with what set to
                        // GET_MENU_INFO_FINISHED and the MenuInfo as obj.
                        mHandler.sendMessage(Message.obtain(mHandler, GET_MENU_INFO_FINISHED, info));
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Built by a field initializer on the main thread with no looper argument, so it runs on the
     * main looper. handleMessage can therefore touch views and the menu fields, while the download
     * thread only posts to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case GET_MENU_INFO_FINISHED:
                    MenuInfo info = (MenuInfo) msg.obj;
                    List<MenuItem> menus = info.getMenus();

                    DbHelper<MenuItem> helper = new DbHelper<MenuItem>();
                    for (MenuItem menuItem : menus) {

                        // Rows are matched by sort alone. Each server item updates the stored row
                        // with the same sort, or is inserted when none exists.
                        Map<String, Object> where = new HashMap<String, Object>();
                        where.put("sort", menuItem.getSort());
                        if (helper.exists(menuItem, where)) {
                            helper.update(menuItem);
                        } else {
                            helper.create(menuItem);
                        }

                        // Same sort-to-field mapping as initBottomMenuData, applied in the order
                        // the server listed the items.
                        if (menuItem.getSort() == 0) {
                            msgMenu = menuItem;
                        } else if (menuItem.getSort() == 1) {
                            contactMenu = menuItem;
                        } else if (menuItem.getSort() == 2) {
                            meetingMenu = menuItem;
                        } else if (menuItem.getSort() == 4) {
                            meMenu = menuItem;
                        } else if (menuItem.getSort() == 3) {
                            // For sort 3, the item's url is also written under source_visit_url in
                            // the cfg preferences. commit writes synchronously before the item is
                            // kept as resMenu.
                            SharedPreferences.Editor sharedata = MainActivity.this.getSharedPreferences("cfg", 0).edit();
                            sharedata.putString("source_visit_url", menuItem.getUrl());
                            sharedata.commit();

                            resMenu = menuItem;
                        }
                    }
                    // Relabels only tabs whose fragment already exists; the other tabs take the
                    // new names when setTabSelection next opens them.
                    refreshTabName();
                    break;

                default:
                    break;
            }
        }

        ;
    };

    private boolean bLayout = false;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // 仅在首次布局时把内容区固定为测得的宽度和exactHeight
            if (!bLayout) {
                ViewGroup.LayoutParams params = content.getLayoutParams();
                params.width = content.getMeasuredWidth();
                params.height = exactHeight;
                content.setLayoutParams(params);
                bLayout = true;
            }
        }
    };

    /**
     * Tab 2 takes its name from resMenu, the menu with sort 3, just as setTabSelection does for
     * the resource tab.
     */
    protected void refreshTabName() {

        if (messageFragment != null) {
            ((TextView) (mTabBtnRecent.findViewById(R.id.tv_tab_bottom_recent))).setText(msgMenu.getMenuname());
        }

        if (callFragment != null) {
            ((TextView) (mTabBtnCall.findViewById(R.id.tv_tab_bottom_call))).setText(resMenu.getMenuname());
        }

        if (meFragment != null) {
            ((TextView) (mTabBtnMe.findViewById(R.id.tv_tab_bottom_me))).setText(meMenu.getMenuname());
        }

        if (contactsFragment != null) {
            ((TextView) (mTabBtnContacts.findViewById(R.id.tv_tab_bottom_contacts))).setText(contactMenu.getMenuname());

        }

        if (meetingRoomFragment != null) {
            ((TextView) (mTabBtnMeetingRoom.findViewById(R.id.tv_tab_bottom_meeting_room))).setText(meetingMenu.getMenuname());
        }
    }

    /**
     * Starts the network service only when it is not already running and both ip and port are
     * stored as cfg parameters; if either is missing, the service stays off.
     */
    private void startNetService() {
        if (!UIUtils.isServiceRunning(this, CONSTANTS.KEMI_NETWORK_SERVICE)) {
            String ip = UIUtils.getCfgParameter(this, "ip");
            String port = UIUtils.getCfgParameter(this, "port");
            if (ip != null && port != null) {

                startService(new Intent(this, NetworkConnectionSevice.class));
            }
        }
    }

    /**
     * Copies the logged-in user's name and password from the application object into the
     * USERINFO_MODULE preferences. clearPassword later blanks only the password entry.
     */
    private void saveUserInfo() {
        SharedPreferences.Editor edit = this.getSharedPreferences(
                "USERINFO_MODULE", Context.MODE_PRIVATE).edit();
        edit.putString("user", EMeetingApplication.getUserInfo()
                .getStrUserName());
        edit.putString("password", EMeetingApplication.getUserInfo()
                .getStrPassword());
        edit.commit();
    }


    /*
        * 初始化控件
        */
    private void initViews() {
        // 初始化Tab图标.
        mTabBtnRecent = (LinearLayout) findViewById(R.id.id_tab_bottom_recent);
        mTabBtnContacts = (LinearLayout) findViewById(R.id.id_tab_bottom_contacts);
        mTabBtnCall = (LinearLayout) findViewById(R.id.id_tab_bottom_call);
        mTabBtnMe = (LinearLayout) findViewById(R.id.id_tab_bottom_me);
        mTabBtnMeetingRoom = (LinearLayout) findViewById(R.id.id_tab_bottom_meeting_room);

        // Must run after the tab containers are found and before onCreate's first setTabSelection,
        // because it loads the menu fields that setTabSelection reads.
        initBottomMenuData();

        // 给每个Tab图标设置点击事件
        mTabBtnRecent.setOnClickListener(this);
        mTabBtnContacts.setOnClickListener(this);
        mTabBtnCall.setOnClickListener(this);
        mTabBtnMe.setOnClickListener(this);
        mTabBtnMeetingRoom.setOnClickListener(this);
        // These are fields bound by ButterKnife, which is why onCreate calls initViews only after
        // ButterKnife.inject.
        btn_return.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        addTitleButton.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        contactHeader.setOnClickListener(this);
        contact_select_group.setOnCheckedChangeListener(this);
        btn_head_bottom_call.setOnClickListener(this);
    }

    /**
     * Repeats onCreate's selection of tab 0 and then tab 4. Fragments that already exist are only
     * shown again, so this brings the user back to the room tab without rebuilding them.
     */
    private void loadContact() {
        // 主界面加载完成后加载其他tab界面的数据
        setTabSelection(0);

        setTabSelection(4);
    }


    /**
     * Runs on every resume. registerBrocast returns early when the receiver is already registered,
     * but a new AppUpdateManager is built and asked to check each time, replacing the one the
     * update dialog will use.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerBrocast();
        appUpdateManager = new AppUpdateManager(this, new UpListener());
        // The argument is the app name followed by a version parameter taken from
        // UIUtils.getVersion.
        appUpdateManager.checkViseroin(CONSTANTS.APP_NAME + "&version=" + UIUtils.getVersion(this));
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause main");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState main");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBrocast();
    }


    private AppUpdateManager appUpdateManager;

    /**
     * Receives update events from AppUpdateManager; only updateIsReady acts, by offering the
     * update in a dialog.
     */
    private class UpListener implements AppUpdateManager.UpdateListener {
        @Override
        public void updateIsReady() {
            new com.melriren.mobile.edusch.ui.base.Dialog.Builder(MainActivity.this).setTitle("发现新版本").setMessage("是否开始更新?")
                    .setNegativeButton("下次", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).setPositiveButton("好的", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so this starts the manager created by the
                    // latest onResume.
                    appUpdateManager.startUpdate();
                }
            }).show();
        }

        @Override
        public void updateCompleted() {

        }
    }

    /**
     * Forwards the company or friend choice to the contacts fragment. The radio group is made
     * visible only by showView, which runs when the contacts tab is selected, after that fragment
     * exists.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.contact_rtn_company:
                contactsFragment.changeContactType(CONSTANTS.TYPE_DOMAIN);
                break;
            case R.id.contact_rtn_friend:
                contactsFragment.changeContactType(CONSTANTS.TYPE_FRIEND);
                break;
            default:
                break;
        }
    }

    /**
     * Tab containers switch tabs through setTabSelection. Some branches then overwrite the title
     * that setTabSelection set: tab 2 ends titled 我的资源 with the title bar hidden, and tab 3 ends
     * titled 我的资料.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addTitleButton:
                startActivity(new Intent(this, SearchFriendActivity.class));
                break;
            // On the resource tab, return removes the call fragment outright rather than hiding
            // it, so the next visit builds a new one, and then goes back to lastSelectedIndex. For
            // example, opening resources from contacts leaves the index at 1, so return shows
            // contacts again.
            case R.id.btn_return:
                if (isCurrentCallFrag) {
                    if (callFragment != null) {
                        fragmentManager.beginTransaction().remove(callFragment).commit();
                        callFragment = null;
                    }
                    setTabSelection(lastSelectedIndex);
                }
                isCurrentCallFrag = false;
                break;
            case R.id.contactHeader:
                ContactDetalActivity.launch(this);
                break;

            case R.id.btn_head_bottom_call:
                startActivity(new Intent(MainActivity.this, CallActivity.class));
                break;

            case R.id.btn_refresh:
                listener.onBtnRefreshClick();
                break;
            case R.id.id_tab_bottom_recent:
                hideView();
                setTabSelection(0);
                app_name_tv.setText("我的消息");
                break;
            case R.id.id_tab_bottom_contacts:
                showView();
                setTabSelection(1);
                break;
            case R.id.id_tab_bottom_meeting_room:
            case R.id.btn_tab_bottom_main_meeting_room:

                hideView();
                setTabSelection(4);
                app_name_tv.setText("云校");
                break;
            case R.id.id_tab_bottom_call:
                hideView();
                setTabSelection(2);
                app_name_tv.setText("我的资源");
                // Must come after setTabSelection, because that method makes titleLayout visible
                // for every tab.
                hideTitleBar();
                break;
            case R.id.id_tab_bottom_me:
                hideView();
                setTabSelection(3);
                app_name_tv.setText("我的资料");
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the title text for the company/friend radio group; hideView does the reverse and is
     * used for every other tab.
     */
    private void showView() {
        contact_select_group.setVisibility(View.VISIBLE);
        app_name_tv.setVisibility(View.GONE);

    }

    private void hideView() {
        contact_select_group.setVisibility(View.GONE);
        app_name_tv.setVisibility(View.VISIBLE);

    }

    /**
     * Lets callers read the tab to go back to; setTabSelection never stores 2 here.
     */
    public int getLastSelectedIndex() {
        return lastSelectedIndex;
    }

    /**
     * Hides both the title row and the return button; showTitleBar restores both.
     */
    public void hideTitleBar() {
        titleLayout.setVisibility(View.GONE);
        btn_return.setVisibility(View.GONE);
    }

    public void showTitleBar() {
        titleLayout.setVisibility(View.VISIBLE);
        btn_return.setVisibility(View.VISIBLE);
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示消息，1表示联系人，2表示资源，3表示我，4表示云校。
     */
    @SuppressLint("NewApi")
    public void setTabSelection(int index) {
        // The flag is cleared on every selection and set again only in case 2, so it follows the
        // tab chosen last.
        isCurrentCallFrag = false;
        // 每次选中之前先清楚掉上次的选中状态
        resetBtn();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // These defaults apply to every tab before the switch; only case 2 hides the bottom bars
        // again and shows the return button.
        btn_return.setVisibility(View.GONE);
        layout_bottom.setVisibility(View.VISIBLE);

        rl_layout_bottom.setVisibility(View.VISIBLE);

        titleLayout.setVisibility(View.VISIBLE);

        // Leaving out 2 keeps the tab to return to when the resource view is closed.
        if (index != 2)
            lastSelectedIndex = index;

        switch (index) {
            case 0:
                // 当点击了消息tab时，改变控件的图片和文字颜色
                ((ImageButton) mTabBtnRecent.findViewById(R.id.btn_tab_bottom_recent))
                        .setImageResource(R.drawable.recent_checked);
                ((TextView) (mTabBtnRecent.findViewById(R.id.tv_tab_bottom_recent)))
                        .setTextColor(getResources().getColor(R.color.tab_bottom_text_checked));
                if (msgMenu != null)
                    ((TextView) (mTabBtnRecent.findViewById(R.id.tv_tab_bottom_recent))).setText(msgMenu.getMenuname());

                // Each fragment is added once under its tag and afterwards only shown. The tags
                // must match the ones onCreate looks up after a restore.
                if (messageFragment == null) {
                    // 如果MessageFragment为空，则创建一个并添加到界面上
                    messageFragment = new MessageFragment();
                    transaction.add(R.id.id_content, messageFragment, "recent");
                } else {
                    // 如果MessageFragment不为空，则直接将它显示出来
                    transaction.show(messageFragment);
                }
                app_name_tv.setText("我的消息");
                layout_bottom.setVisibility(View.VISIBLE);
                rl_layout_bottom.setVisibility(View.VISIBLE);

                addTitleButton.setVisibility(View.INVISIBLE);
                btn_refresh.setVisibility(View.INVISIBLE);
                btn_head_bottom_call.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // 当点击了联系人tab时，改变控件的图片和文字颜色
                ((ImageButton) mTabBtnContacts.findViewById(R.id.btn_tab_bottom_contacts))
                        .setImageResource(R.drawable.contact_checked);
                ((TextView) (mTabBtnContacts.findViewById(R.id.tv_tab_bottom_contacts)))
                        .setTextColor(getResources().getColor(R.color.tab_bottom_text_checked));
                if (contactMenu != null) {
                    ((TextView) (mTabBtnContacts.findViewById(R.id.tv_tab_bottom_contacts))).setText(contactMenu.getMenuname());
                }

                if (contactsFragment == null) {
                    // 如果ContactsFragment为空，则创建一个并添加到界面上
                    contactsFragment = new ContactsFragment();
                    // The contacts fragment doubles as the refresh listener and is registered at
                    // creation; the refresh button is visible only on this tab.
                    listener = contactsFragment;
                    transaction.add(R.id.id_content, contactsFragment, "contacts");
                } else {
                    // 如果ContactsFragment不为空，则直接将它显示出来
                    transaction.show(contactsFragment);
                }

                showView();
                addTitleButton.setVisibility(View.VISIBLE);
                btn_refresh.setVisibility(View.VISIBLE);
                btn_head_bottom_call.setVisibility(View.INVISIBLE);

                break;
            case 2:
                // 当点击了资源tab时，改变控件的图片和文字颜色
                ((ImageButton) mTabBtnCall.findViewById(R.id.btn_tab_bottom_call))
                        .setImageResource(R.drawable.call_checked);
                ((TextView) (mTabBtnCall.findViewById(R.id.tv_tab_bottom_call)))
                        .setTextColor(getResources().getColor(R.color.tab_bottom_text_checked));
                if (resMenu != null) {
                    ((TextView) (mTabBtnCall.findViewById(R.id.tv_tab_bottom_call))).setText(resMenu.getMenuname());

                }
                // After return or back has removed the call fragment, callFragment is null, so a
                // fresh one is added here.
                if (callFragment == null) {
                    callFragment = new CallFragment();
                    transaction.add(R.id.id_content, callFragment, "call");
                } else {
                    transaction.show(callFragment);
                }
                app_name_tv.setText("资源");
                btn_return.setVisibility(View.VISIBLE);
                // Set after the reset at the top of the method, so it stays true only while this
                // tab is current.
                isCurrentCallFrag = true;

                layout_bottom.setVisibility(View.GONE);
                rl_layout_bottom.setVisibility(View.GONE);

                titleLayout.setVisibility(View.VISIBLE);

                addTitleButton.setVisibility(View.INVISIBLE);
                btn_refresh.setVisibility(View.INVISIBLE);
                btn_head_bottom_call.setVisibility(View.INVISIBLE);

                break;
            case 3:
                // 当点击了我的tab时，改变控件的图片和文字颜色
                ((ImageButton) mTabBtnMe.findViewById(R.id.btn_tab_bottom_me)).setImageResource(R.drawable.me_checked);
                ((TextView) (mTabBtnMe.findViewById(R.id.tv_tab_bottom_me)))
                        .setTextColor(getResources().getColor(R.color.tab_bottom_text_checked));
                if (meMenu != null) {

                    ((TextView) (mTabBtnMe.findViewById(R.id.tv_tab_bottom_me))).setText(meMenu.getMenuname());
                }

                if (meFragment == null) {
                    meFragment = new MeFragment();
                    transaction.add(R.id.id_content, meFragment, "me");
                } else {
                    transaction.show(meFragment);
                }
                app_name_tv.setText("关于我");

                addTitleButton.setVisibility(View.INVISIBLE);
                btn_refresh.setVisibility(View.INVISIBLE);
                btn_head_bottom_call.setVisibility(View.INVISIBLE);

                break;

            case 4:
                // 当点击了云校tab时，改变控件的图片和文字颜色
                ((ImageButton) mTabBtnMeetingRoom.findViewById(R.id.btn_tab_bottom_meeting_room))
                        .setImageResource(R.drawable.abc_meeting_room_press);
                ((TextView) (mTabBtnMeetingRoom.findViewById(R.id.tv_tab_bottom_meeting_room)))
                        .setTextColor(getResources().getColor(R.color.tab_bottom_text_checked));
                if (meetingMenu != null) {
                    ((TextView) (mTabBtnMeetingRoom.findViewById(R.id.tv_tab_bottom_meeting_room))).setText(meetingMenu.getMenuname());

                }
                if (meetingRoomFragment == null) {

                    meetingRoomFragment = new MeetingRoomFragment();
                    transaction.add(R.id.id_content, meetingRoomFragment, "room");

                } else {
                    transaction.show(meetingRoomFragment);
                }
                app_name_tv.setText("云校");
                addTitleButton.setVisibility(View.INVISIBLE);
                btn_refresh.setVisibility(View.INVISIBLE);
                // Only the room tab shows the call button in the title bar.
                btn_head_bottom_call.setVisibility(View.VISIBLE);

                break;
            // An index outside 0 to 4 leaves every fragment hidden and every tab unselected, and
            // the index is still stored in lastSelectedIndex.
            default:
                break;
        }
        // Allowing state loss lets this run from broadcasts or results that arrive after the
        // activity's state was saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 清除掉所有的选中状态。
     */
    private void resetBtn() {
        ((ImageButton) (mTabBtnRecent.findViewById(R.id.btn_tab_bottom_recent)))
                .setImageResource(R.drawable.recent);
        ((ImageButton) (mTabBtnContacts.findViewById(R.id.btn_tab_bottom_contacts)))
                .setImageResource(R.drawable.contact);
        ((ImageButton) (mTabBtnCall.findViewById(R.id.btn_tab_bottom_call)))
                .setImageResource(R.drawable.call);
        ((ImageButton) (mTabBtnMe.findViewById(R.id.btn_tab_bottom_me)))
                .setImageResource(R.drawable.me);
        ((ImageButton) (mTabBtnMeetingRoom.findViewById(R.id.btn_tab_bottom_meeting_room)))
                .setImageResource(R.drawable.kemi);

        ((TextView) (mTabBtnRecent.findViewById(R.id.tv_tab_bottom_recent)))
                .setTextColor(getResources().getColor(R.color.tab_bottom_text_default));
        ((TextView) (mTabBtnContacts.findViewById(R.id.tv_tab_bottom_contacts)))
                .setTextColor(getResources().getColor(R.color.tab_bottom_text_default));
        ((TextView) (mTabBtnCall.findViewById(R.id.tv_tab_bottom_call)))
                .setTextColor(getResources().getColor(R.color.tab_bottom_text_default));
        ((TextView) (mTabBtnMe.findViewById(R.id.tv_tab_bottom_me)))
                .setTextColor(getResources().getColor(R.color.tab_bottom_text_default));
        ((TextView) (mTabBtnMeetingRoom.findViewById(R.id.tv_tab_bottom_meeting_room)))
                .setTextColor(getResources().getColor(R.color.tab_bottom_text_default));

    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transaction) {
        // This runs before the new fragment is added, so a fragment created in the same
        // transaction is still null here and is never hidden.
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (contactsFragment != null) {
            transaction.hide(contactsFragment);
        }
        if (callFragment != null) {
            transaction.hide(callFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
        if (meetingRoomFragment != null) {
            transaction.hide(meetingRoomFragment);
        }
    }

    /**
     * Hides the fragment found under the tag "call" in its own transaction and returns 0. When
     * there is no such fragment it returns EXIST and changes nothing. It does not touch
     * isCurrentCallFrag or the tab buttons.
     */
    public int hideFragment(String tag) {
        int result = 0;
        FragmentTransaction transaction = null;

        CallFragment fragment = (CallFragment) fragmentManager.findFragmentByTag("call");
        if (fragment == null) {
            result = EXIST;
        } else {
            transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
        return result;
    }


    /**
     * While the resource fragment is visible, back acts like the return button. Anywhere else it
     * opens the home screen instead of finishing, so the activity and its fragments stay alive in
     * the background.
     */
    @Override
    public void onBackPressed() {

        if (callFragment != null && callFragment.isVisible()) {
            // When the call fragment is visible but the flag is already clear, only the flag is
            // reset and the screen stays as it is.
            if (isCurrentCallFrag) {
                if (callFragment != null) {
                    fragmentManager.beginTransaction().remove(callFragment).commit();
                    callFragment = null;
                }
                setTabSelection(lastSelectedIndex);
            }
            isCurrentCallFrag = false;
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    private void registerBrocast() {
        // Registered once, at the first resume; unRegisterBrocast drops it at destroy.
        if (receiver != null) {
            return;
        }
        receiver = new BroadCastReceiver();
        // Receives four actions; the disconnect action matches none of onReceive's branches, so
        // those broadcasts arrive and are ignored.
        final IntentFilter filter = new IntentFilter(CONSTANTS.EMEETING_ACTION_LOGIN);
        filter.addAction(CONSTANTS.ACTION_UPDATE_USER_STATUS);
        filter.addAction(CONSTANTS.EMEETING_ACTION_DISCONNECT);
        filter.addAction(CONSTANTS.ACTION_KEMI_NETWORK_STATE);


        // Only the app's own broadcasts arrive (its signature permission), as in MeetingModel.
        registerReceiver(receiver, filter, MeetingModel.BROADCAST_PERMISSION, null);

    }

    /**
     * Nulls the field so that a later registerBrocast registers a new receiver.
     */
    private void unRegisterBrocast() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Registered with a null scheduler, so onReceive runs on the main thread and may change views
     * and show dialogs directly.
     */
    public class BroadCastReceiver extends BroadcastReceiver {

        /**
         * Set when a network-state broadcast reports anything other than 1, and cleared when a
         * later state 1 reloads the tabs. It lives in this receiver instance, so a newly
         * registered receiver starts at false.
         */
        boolean isLoadContacts = false;

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(CONSTANTS.ACTION_UPDATE_USER_STATUS)) {
                BaseLog.print(TAG + "..ACTION_UPDATE_USER_STATUS");
                // Missing extras default to user id 0 and status 0. The update receives both the
                // changed user's id and the current user's id.
                long ulUserID = intent.getLongExtra("ulUserID", 0);
                byte ucStatus = intent.getByteExtra("ucStatus", (byte) 0);
                new ContactsModel().updateUserStatus(ulUserID,
                        EMeetingApplication.getUlUserID(), ucStatus);
            } else if (action.equals(CONSTANTS.EMEETING_ACTION_LOGIN)) {
                // The flag extra selects between the disconnect and login-success cases; other
                // flags are ignored.
                int flag = intent.getExtras().getInt("flag");
                switch (flag) {
                    case CONSTANTS.DISCONNECT_SERVER:
                        Log.w(TAG, "服务器断开");
                        int error = intent.getExtras().getInt("error", 0);

                        // Only error value 2 leads back to login. The stored password is cleared
                        // before the dialog appears, and the dialog can be left only through its
                        // OK button.
                        if (error == 2) {
                            clearPassword();
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.abc_hint)
                                    .setMessage(R.string.abc_log_out)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.abc_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The activity finishes itself right after starting
                                                    // LoginActivity, so it does not stay below the login
                                                    // screen.
                                                    Intent it = new Intent(getApplicationContext(), LoginActivity.class);
                                                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                    MainActivity.this.startActivity(it);
                                                    MainActivity.this.finish();
                                                }
                                            }).show();
                        }
                        break;

                    // The room fragment exists here, because onCreate always creates or recovers
                    // it through setTabSelection(4) before the receiver is registered.
                    case CONSTANTS.LOGIN_SUCCESS:
                        meetingRoomFragment.onResume();// 更新云校首页

                        break;

                    default:
                        break;
                }
            } else if (action.equals(CONSTANTS.ACTION_KEMI_NETWORK_STATE)) {
                int networkState = intent.getIntExtra("flag", 0);
                Log.d("CONSTANTS.ACTION_KEMI_NETWORK_STATE", "ACTION_KEMI_NETWORK_STATE " + networkState + "view" + (view == null));
                String strShowText = "";
                // State 1 removes the banner and, if an outage was seen, reselects tabs 0 then 4
                // through loadContact. For example, states 3 then 1 first show the banner, then
                // remove it and return to the room tab.
                if (networkState == 1) {
                    unloadView();
                    if (isLoadContacts) {
                        loadContact();
                        isLoadContacts = false;
                    }
                } else {
                    // States 2, 3 and 4 each have their own text; any other value leaves the text
                    // empty.
                    if (networkState == 2) {
                        strShowText = "正在连接服务器...";
                    } else if (networkState == 3) {
                        strShowText = "无法连接到服务器";
                    } else if (networkState == 4) {
                        strShowText = "当前网络连接不可用";
                    }

                    // loadView ignores its text when a banner already exists, so an existing
                    // banner is updated through state_tv instead.
                    if (view == null) {
                        loadView(strShowText);
                    } else {
                        state_tv.setText(strShowText);
                    }

                    // Contact statuses are reset on every non-connected state, not only the first
                    // one.
                    new ContactsModel().resetContactsStatus();

                    isLoadContacts = true;
                }
            }

        }
    }

    /**
     * Writes an empty string rather than removing the key, and leaves the user name saved by
     * saveUserInfo in place.
     */
    public void clearPassword() {
        SharedPreferences.Editor edit = this.getSharedPreferences(
                "USERINFO_MODULE", Context.MODE_PRIVATE).edit();
        edit.putString("password", "");
        edit.commit();
    }

    /**
     * Adds the banner below titleLayout in main_layout. When a banner is already shown it does
     * nothing, and its text is not changed either.
     */
    public void loadView(String str) {
        if (view == null) {

            RelativeLayout.LayoutParams lp1;
            float scale = getResources().getDisplayMetrics().density;
            // Converts 36 dp to pixels, rounded to the nearest value. With density 2.0, 36 * 2.0 +
            // 0.5 = 72.5 is truncated to 72; with density 1.5 it gives 54.5, so 54.
            int high = (int) (36 * scale + 0.5f);
            lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, high);
            lp1.addRule(RelativeLayout.BELOW, R.id.titleLayout);
            view = getLayoutInflater().inflate(R.layout.abc_network_unable, null);
            state_tv = (TextView) view.findViewById(R.id.state_tv);
            state_tv.setText(str);
            RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
            main_layout.addView(view, lp1);
        }
    }

    /**
     * Clears both references so that the next loadView inflates a new banner.
     */
    public void unloadView() {
        if (view != null) {
            RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
            main_layout.removeView(view);
            view = null;
            state_tv = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    /**
     * 添加全屏的布局
     */
    @Override
    public void addView(View view) {
        // The navigation bar is hidden and the head container shown, each with its own animation,
        // before the view is placed in the container.
        UIUtils.hideView(this, navigationLayout, R.anim.hide_toup);
        UIUtils.showView(this, headContainerLayout, R.anim.keyboard_showin_frombottom_up);

        headContainerLayout.addView(view);
    }

    /**
     * 删除全屏的布局
     */
    @Override
    public void removeView(View view) {
        // Reverses addView: the navigation comes back and the container hides, then only the given
        // view is removed, so any other views in the container stay.
        UIUtils.showView(this, navigationLayout, R.anim.showin_fromup);
        UIUtils.hideView(this, headContainerLayout, R.anim.keyboard_hide_tobottom);

        headContainerLayout.removeView(view);
    }

    /**
     * 添加后台呼叫到前端（被动）
     */
    @Override
    public void addCallView(View view) {
        // The call container is made visible before the view is added. removeCallView sets it
        // INVISIBLE rather than GONE, so it keeps its layout space.
        inter_call.setVisibility(View.VISIBLE);
        inter_call.addView(view);
    }

    /**
     * 移除被动呼叫
     */
    @Override
    public void removeCallView(View view) {
        inter_call.removeView(view);
        inter_call.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }
}
