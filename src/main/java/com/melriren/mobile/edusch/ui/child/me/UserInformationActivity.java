/*
 * Shows the signed-in user's profile and lets the user edit it, view a QR code, or log out.
 * onCreate inflates the layout and binds the views through the injector. It routes four clickable
 * views to one UserInfoEvent listener, then fills the texts from the application's UserInfo or,
 * when that is null, from the "data" preferences. onResume reloads the avatar from a per-user JPEG
 * each time the screen comes back. A confirmed logout ends the session, blanks stored credentials
 * in two preference files, empties the call-history and contact tables, then replaces this screen
 * with SplashActivity.
 */
package com.melriren.mobile.edusch.ui.child.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.db.ContactsDBHelper;
import com.melriren.db.RecentDBHelper;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

/**
 * 个人信息 设置
 */
public class UserInformationActivity extends SwipeBackActivity {

    /**
     * 用于触发状态变换事件
     */
    private UserInfoEvent event;

    /**
     * 当前用户信息
     */
    private UserInfo userInfo;

    /**
     * These fields are filled by the injector during onCreate. They are null before
     * ButterKnife.inject runs.
     */
    @InjectView(R.id.tv_domain)
    TextView tv_domain;
    @InjectView(R.id.iv_my_head_photo)
    ImageView iv_my_head_photo;
    @InjectView(R.id.btn_return)
    Button btn_return;
    @InjectView(R.id.tv_activity_title)
    TextView tv_activity_title;
    @InjectView(R.id.departText)
    TextView departText;
    @InjectView(R.id.btn_extend_func)
    Button btn_extend_func;
    @InjectView(R.id.ll_qrLayout)
    LinearLayout ll_qrLayout;
    @InjectView(R.id.teleText)
    TextView teleText;
    @InjectView(R.id.ll_exitCurrentAccount)
    LinearLayout ll_exitCurrentAccount;
    @InjectView(R.id.tv_email)
    TextView tv_email;

    @InjectView(R.id.tv_name)
    TextView tv_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_activity_user_information);
        // Must follow setContentView, since the views are looked up in the content it inflated.
        // Must precede the listener setup and prepareUIDate, which both dereference the injected
        // fields.
        ButterKnife.inject(this);
        UIUtils.initSystemBarStyle(this);
        event = new UserInfoEvent();
        // A single listener serves all four views, and UserInfoEvent tells them apart by view id.
        UIUtils.setOnClickListener(event, ll_qrLayout, ll_exitCurrentAccount, btn_return, btn_extend_func);
        prepareUIDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // userInfo is set in prepareUIDate from the application. Without it no user id exists to
        // build the avatar file name.
        if (userInfo == null) {
            return;
        }
        // The path is PICTURE_PATH, then the user id, then ".jpeg", so id 42 gives PICTURE_PATH +
        // "42.jpeg". decodeFile returns null for a missing or undecodable file, and the image view
        // is then left as it was. Because this runs in onResume, a new avatar saved elsewhere
        // shows when the user returns here.
        final Bitmap bitmap = BitmapFactory.decodeFile(CONSTANTS.PICTURE_PATH + userInfo.getUlUserID() + ".jpeg");
        if (bitmap != null) {
            iv_my_head_photo.setImageBitmap(bitmap);
        }
    }

    /**
     * 退出当前账号确认对话框
     */
    private void logout() {
        // setCancelable(false) means only the two buttons close the dialog. The negative button
        // does nothing beyond closing it.
        new AlertDialog.Builder(this).setTitle(getString(R.string.abc_hint)).setMessage(R.string.abc_exist_current)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {// 设置取消按钮
                    public void onClick(DialogInterface dialog, int which) {// 取消按钮事件
                        return;
                    }
                }).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {// 设置确认按钮
                    // Order of logout: end the server session, clear saved credentials, wipe local
                    // tables, close this screen, then open the splash screen.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 退出登录
                        ClientSessMgr.CSMLogout();
                        //删除当前用户名、密码
                        removeUsernamePassword();
                        //删除通话记录、联系人列表
                        deleteCallHistoryContacts();
                        //结束当前界面
                        finish();
                        //跳转到SplashActivity
                        Intent intent = new Intent(UserInformationActivity.this, SplashActivity.class);
                        // The splash screen is started with extra "flag" set to 1.
                        intent.putExtra("flag", 1);
                        startActivity(intent);
                    }
                }).setCancelable(false).show();
    }

    /**
     * 删除当前用户名、密码
     */
    private void removeUsernamePassword() {
        // 登录账号相关的信息
        //<editor-fold defaultstate="collapsed">
        {
            // Keys are overwritten with empty strings rather than removed. A later getString(key,
            // default) therefore returns "" instead of its default.
            SharedPreferences userInfoModule = getSharedPreferences("USERINFO_MODULE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userInfoModule.edit();
            editor.putString("user", "");
            editor.putString("password", "");
            // 提交修改
            editor.commit();
        }
        //</editor-fold>
        SharedPreferences sharedPreferences = getSharedPreferences(
                "data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // userId becomes 0 and every profile string is blanked. After this, prepareUIDate's
        // fallback path gets "" for strUserName, not its default.
        editor.putLong("userId", 0);
        editor.putString("strUserName", "");
        editor.putString("strPassword", "");
        editor.putString("nickName", "");
        editor.putString("postalcode", "");
        editor.putString("email", "");
        editor.putString("szDomain", "");
        // commit writes synchronously, so the blanked values are stored before the splash screen
        // starts.
        editor.commit();
    }

    /**
     * 删除通话记录、联系人列表
     */
    public void deleteCallHistoryContacts() {
        //初始化通话记录表
        RecentDBHelper mRecentDBHelper = new RecentDBHelper();
        //初始化联系人表
        ContactsDBHelper mContactsDBHelper = new ContactsDBHelper();
        //删除所有记录
        mRecentDBHelper.removeAll();
        // Both tables are emptied with no filter, so records of every user are removed.
        mContactsDBHelper.removeAll();
    }

    /**
     * 当前activity的点击事件
     */
    private class UserInfoEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks on any other view id are ignored.
            switch (v.getId()) {
                case R.id.ll_qrLayout:// 我的二维码
                    Intent intent = new Intent(UserInformationActivity.this, QRDisplayActivity.class);
                    // The QR content is the current username, sent under the extra key exactly as
                    // spelled here.
                    intent.putExtra("QRDispalyActivity.QRSITNG", EMeetingApplication.getUserInfo().getStrUserName());
                    startActivity(intent);
                    break;
                case R.id.btn_return: // 回退按钮
                    // The result is set before finish so the calling screen receives RESULT_OK.
                    UserInformationActivity.this.setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.btn_extend_func: // 修改个人资料
                    Intent intent2 = new Intent(UserInformationActivity.this, ModifyUserInfomationActivity.class);
                    // Request code 1 is the value onActivityResult checks for.
                    startActivityForResult(intent2, 1);
                    break;
                case R.id.ll_exitCurrentAccount:// 退出当前账号
                    // RESULT_OK is set before the confirmation dialog appears. It stays set even
                    // if the user cancels and leaves later.
                    UserInformationActivity.this.setResult(RESULT_OK);
                    logout();
                    break;
            }
        }
    }

    /**
     * 获取当前用户信息并显示
     */
    private void prepareUIDate() {
        // 获取用户名称等信息
        userInfo = EMeetingApplication.getUserInfo();

        // The extend button is made visible here because it serves as the edit-profile entry on
        // this screen.
        btn_extend_func.setVisibility(View.VISIBLE);
        tv_activity_title.setText("个人信息");
        //<editor-fold defaultstate="collapsed">
        {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "data", Context.MODE_PRIVATE);

            // Prefer the in-memory UserInfo. Otherwise read the stored profile, with a fixed
            // default when a key was never written.
            if (userInfo != null) {
                tv_name.setText(userInfo.getStrNickName());
                teleText.setText(userInfo.getStrUserName());
            } else {
                teleText.setText(sharedPreferences.getString("strUserName", "我"));
                tv_name.setText(sharedPreferences.getString("nickName", "我"));
            }
            // The "postalcode" value is shown as the department text. When it is empty, departText
            // keeps the text from the layout.
            String job = sharedPreferences.getString("postalcode", "");
            if (job.length() > 0)
                departText.setText(job);
            // 邮箱信息
            String email = sharedPreferences.getString("email", "example@mail.example");
            // The default applies only when the key is missing. A stored empty email, as left by
            // logout, builds the username plus a fixed mail suffix instead. For example,
            // strUserName "alice" with email "" shows "alice" followed by the suffix.
            if (email.length() > 0)
                tv_email.setText(email);
            else
                tv_email.setText(sharedPreferences.getString("strUserName", "我") + "@mail.example");
            // The domain follows the same order: UserInfo first, then the stored "szDomain", then
            // an empty string.
            if (userInfo != null)
                tv_domain.setText(userInfo.getSzDomain());
            else
                tv_domain.setText(sharedPreferences.getString("szDomain", ""));
        }
        //</editor-fold>
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the edit request (code 1) returning result code 1 refreshes the screen. Only the
        // email field is updated, from the freshly read UserInfo.
        if (requestCode == 1 && resultCode == 1) {
            // 修改了个人信息
            userInfo = EMeetingApplication.getUserInfo();
            tv_email.setText(userInfo.getStrEmail());
        }
    }
}
