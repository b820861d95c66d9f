/*
 * Lets a user complete their profile on first login before entering the app. onCreate fills the
 * name, phone and department labels from the application's UserInfo, shows a progress dialog and
 * posts a request for the domain list. The HTTP callback stores any returned names in domainNames
 * and messages MyHandler, which dismisses the progress dialog and fills the spinner. Picking a
 * domain and editing rows through a text dialog both write into the same userInfo object. The
 * submit button sends that object with ClientSessMgr.CSMModifyUserInfo, and the outcome returns as
 * an AlterUsInfo event on EventBus, which either opens MainActivity or shows a failure toast.
 */
package com.melriren.mobile.edusch.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melriren.EMeetingApplication;
import com.melriren.bean.DomainBean;
import com.melriren.bean.DomainsBean;
import com.melriren.bean.UserInfo;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.module.AlterUsInfo;
import com.melriren.mobile.edusch.ui.CustomProgress;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class FirstLoginUserInfoInitActivity extends SwipeBackActivity implements AdapterView.OnItemSelectedListener {

    @InjectView(R.id.tv_activity_title)
    TextView tv_activity_title;
    @InjectView(R.id.departText)
    TextView departText;
    @InjectView(R.id.companyLayout)
    RelativeLayout companyLayout;
    @InjectView(R.id.tv_abc_name)
    TextView tv_abc_name;
    @InjectView(R.id.spinner_domain)
    Spinner spinner_domain;

    @InjectView(R.id.btn_return)
    Button btn_return;
    @InjectView(R.id.exitCurrentButton)
    Button exitCurrentButton;
    @InjectView(R.id.departLayout)
    RelativeLayout departLayout;
    @InjectView(R.id.nameLayout)
    RelativeLayout nameLayout;
    @InjectView(R.id.telLayout)
    RelativeLayout telLayout;
    @InjectView(R.id.teleText)
    TextView teleText;

    /**
     * Created in onCreate before the domain request starts, because both request callbacks report
     * through it.
     */
    private MyHandler mHandler;
    /**
     * Read by the labels, spinner and edit dialogs, which also write into it; it is the object the
     * submit button sends.
     */
    private UserInfo userInfo = EMeetingApplication.getUserInfo();
    private ArrayAdapter<String> adapter;
    private CustomProgress customProgressDialog;
    /**
     * Fallback list kept when the request fails or returns no domains. onSuccess replaces it with
     * a non-empty fetched list before initSpinner builds the adapter from it.
     */
    private String[] domainNames = {"127.0.0.1", "www.domain.example"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_activity_register_user_info04);
        ButterKnife.inject(this);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // When initSystemBarStyle reports true, the title row gets a top margin equal to the
        // status bar height.
        if (UIUtils.initSystemBarStyle(this)) {
            LinearLayout ll_activity_title = (LinearLayout) findViewById(R.id.ll_activity_title);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_activity_title.getLayoutParams();
            layoutParams.setMargins(0, UIUtils.getStatusBarHeight(this), 0, 0);
            ll_activity_title.setLayoutParams(layoutParams);
        }
        mHandler = new MyHandler(this);
        getDomainByHttpRequit();
        customProgressDialog = CustomProgress.show(FirstLoginUserInfoInitActivity.this, "正在加载", true, null);
        UIUtils.setOnClickListener(new Onclick(),
                exitCurrentButton,
                departLayout, nameLayout);
        tv_activity_title.setText("完善个人资料");
        tv_abc_name.setText(userInfo.getStrNickName());
        teleText.setText(userInfo.getStrUserName());
        departText.setText(userInfo.getStrPostalcode());
        btn_return.setVisibility(View.GONE);
        // Registered here and unregistered in onDestroy; onEvent receives the reply to the submit
        // sent from Onclick.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs from MyHandler once the request ends either way, so the adapter holds whatever
     * domainNames is at that moment: the fetched names or the two built-in ones. The activity
     * itself receives selections.
     */
    private void initSpinner() {

        adapter = new ArrayAdapter<String>(FirstLoginUserInfoInitActivity.this, android.R.layout.simple_spinner_item, domainNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_domain.setAdapter(adapter);
        spinner_domain.setOnItemSelectedListener(this);
        spinner_domain.setVisibility(View.VISIBLE);
    }

    private void getDomainByHttpRequit() {

        HttpUtils httpUtils = new HttpUtils();
        // The body is parsed as DomainsBean JSON. The callbacks only report through mHandler, with
        // 0 for failure and 1 for success.
        httpUtils.send(HttpRequest.HttpMethod.POST, CONSTANTS.getDomainNames(), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<DomainBean> domains;
                try {
                    domains = new Gson().fromJson(responseInfo.result, DomainsBean.class).getList();
                } catch (RuntimeException e) { // an error page, an empty body or malformed JSON fails as a failed request
                    onFailure(null, responseInfo.result);
                    return;
                }
                // Example: a list of three domains yields a three-entry array that replaces
                // domainNames. An empty list yields a zero-length array, so the built-in names
                // stay, yet message 1 is still sent.
                String temp[] = new String[domains.size()];
                for (int i = 0; i < domains.size(); i++) {
                    temp[i] = domains.get(i).getDomain();
                }
                if (temp != null && temp.length > 0) {
                    domainNames = temp;
                }
                mHandler.sendEmptyMessage(1);

            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate, so EventBus stops holding this destroyed activity and
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * On MODIFY_SYSTEM_SUCCESS, email, region and province are copied from this screen's userInfo
     * onto the application's current one. The user list is then refetched and MainActivity is
     * opened. On a failure the screen stays, with a message, so that the user can submit again.
     */
    public void onEvent(AlterUsInfo event) {
        // Any code other than MODIFY_SYSTEM_SUCCESS counts as failure, and its return leaves the
        // activity open.
        switch (event.getC()) {
            case MODIFY_SYSTEM_SUCCESS:
                // This local is the application's current UserInfo; the copied values come from
                // the field edited on this screen.
                UserInfo userInfo = EMeetingApplication.getUserInfo();
                userInfo.setStrEmail(this.userInfo.getStrEmail());
                userInfo.setStrRegion(this.userInfo.getStrRegion());
                userInfo.setStrProvince(this.userInfo.getStrProvince());
                ClientSessMgr.CSMFetchAllUser();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                Toast.makeText(this, "修改失败,稍后再试", Toast.LENGTH_SHORT).show();
                return;
        }
        finish();
    }

    /**
     * Holds only a weak reference, so a queued message does not keep a finished activity alive. It
     * is created on the main thread in onCreate, so handleMessage runs there and may touch views.
     */
    static class MyHandler extends Handler {
        WeakReference<FirstLoginUserInfoInitActivity> mActivity;

        MyHandler(FirstLoginUserInfoInitActivity activity) {
            mActivity = new WeakReference<FirstLoginUserInfoInitActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FirstLoginUserInfoInitActivity theActivity = mActivity.get();
            // The screen may have gone (e.g. rotated) before the domain request answered.
            if (theActivity == null || theActivity.isDestroyed()) {
                return;
            }
            // Case 0 falls through to case 1, so a failed request also dismisses the progress
            // dialog and shows the spinner with the built-in names. Any other what value is
            // ignored.
            switch (msg.what) {
                case 0:
                    // 加载错误
                case 1:
                    // 加载成功
                    theActivity.customProgressDialog.dismiss();
                    theActivity.initSpinner();
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes domainNames, the same array the adapter was built from, because
        // domainNames is replaced only before initSpinner runs.
        this.userInfo.setSzDomain(domainNames[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // NO OPERATION
    }

    /**
     * 点击事件
     */
    private class Onclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int title = 0;
            switch (v.getId()) {
                case R.id.nameLayout:
                    title = R.string.abc_alter_name;
                    break;
                case R.id.companyLayout:
                    title = R.string.abc_alter_company;
                    break;
                case R.id.telLayout:
                    title = R.string.abc_alter_tel;
                    break;
                case R.id.departLayout:
                    title = R.string.abc_alter_depart;
                    break;
                case R.id.exitCurrentButton:
                    // Submit is refused while the name label is empty. Otherwise userInfo is
                    // marked active with platform 2L and sent, and the reply arrives in onEvent.
                    if (tv_abc_name.getText().length() == 0) {
                        Toast.makeText(FirstLoginUserInfoInitActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    userInfo.setUcIsActive((byte) 1);
                    userInfo.setUlPlatform(2L);
                    ClientSessMgr.CSMModifyUserInfo(userInfo);
                    return;
                case R.id.emailLayout:
                    title = R.string.abc_alter_email;
                    break;
            }

            // The id is copied into a final local so that the positive button's listener, which
            // runs later, knows which row opened the dialog. Entries are capped at 16 characters.
            final int id = v.getId();
            final EditText editText = new EditText(FirstLoginUserInfoInitActivity.this);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            new com.melriren.mobile.edusch.ui.base.Dialog.Builder(FirstLoginUserInfoInitActivity.this)
                    .setCancelable(false)
                    .setTitle(title)
                    .setContentView(editText)
                    .setPositiveButton(R.string.abc_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String string = editText.getText().toString();
                            // For the department and name rows, the entry goes into userInfo and
                            // the matching label. The name label is what the submit check reads.
                            switch (id) {
                                case R.id.emailLayout:
                                    userInfo.setStrEmail(string);
                                    editText.setText(string);
                                    break;
                                case R.id.departLayout:
                                    userInfo.setStrPostalcode(string);
                                    departText.setText(string);
                                    break;
                                case R.id.nameLayout:
                                    userInfo.setStrNickName(string);
                                    tv_abc_name.setText(string);
                                    break;
                            }
                        }
                    })
                    .setNegativeButton(R.string.abc_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();
        }
    }

    /**
     * 此页面屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }
}
