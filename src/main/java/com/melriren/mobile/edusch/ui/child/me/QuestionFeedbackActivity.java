/*
 * Collects an optional contact detail and a required problem description, then posts them as
 * feedback to a server. On commit, the two fields are joined into one detail parameter alongside
 * the user id and a fixed platform value, a progress dialog is shown, and an xUtils POST runs
 * asynchronously. The request callback only posts message 0 or 1 to a handler. The handler
 * dismisses the progress dialog and shows a result dialog whose button closes the activity.
 */
package com.melriren.mobile.edusch.ui.child.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.CustomProgress;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import java.lang.ref.WeakReference;

public class QuestionFeedbackActivity extends SwipeBackActivity implements View.OnClickListener {

    private EditText et_contact_type, et_contact_question;
    private Button btn_commit, btn_return;
    private TextView tv_activity_title;

    /**
     * Created in commitData just before the request and dismissed by the handler, so it is set
     * whenever a result message arrives.
     */
    private CustomProgress customProgressDialog;
    /**
     * Created in initView; receives result codes from the HTTP callback.
     */
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_activity_question_feedback);
        // initView must run before registerEvent, because the buttons that get listeners are
        // looked up there.
        initView();
        registerEvent();
    }

    private void registerEvent() {
        btn_commit.setOnClickListener(this);
        btn_return.setOnClickListener(this);
    }

    private void initView() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
        }

        // 初始化系统通知栏样式
        UIUtils.initSystemBarStyle(this);

        mHandler = new MyHandler(this);

        et_contact_type = (EditText) findViewById(R.id.et_contact_type);
        et_contact_question = (EditText) findViewById(R.id.et_contact_question);

        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_return = (Button) findViewById(R.id.btn_return);
        tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
        tv_activity_title.setText("问题反馈");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Home finishes the activity and still passes the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:// 提交
                commitData();
                break;
            case R.id.btn_return:// 返回
                finish();
                break;
        }
    }

    private void commitData() {

        String strContactType = et_contact_type.getText().toString();
        String strQuesiton = et_contact_question.getText().toString();

        // Only the question is required; an empty contact field still submits. Whitespace-only
        // text has a length above zero, so it passes this check.
        if (strQuesiton.length() > 0) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("userid", String.valueOf(EMeetingApplication.getUlUserID()));
            params.addQueryStringParameter("platform", "2");
            if (strContactType.length() > 0) {
                params.addQueryStringParameter("detail", "Email/QQ/Phone:" + strContactType + "&&问题详情:" + strQuesiton);
            } else {
                params.addQueryStringParameter("detail", "Email/QQ/Phone:" + "无" + "&&问题详情:" + strQuesiton);
            }

            // 显示加载框
            customProgressDialog = CustomProgress.show(this, "正在提交", true, null);
            HttpUtils http = new HttpUtils();
            // 发送请求
            http.send(HttpRequest.HttpMethod.POST, CONSTANTS.getQuestionFeedbackUrl(), params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String msg) {
                    mHandler.sendEmptyMessage(0);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Any response body that contains the character 1 counts as success, such as
                    // "1" or "10". Any other body is handled the same as a network failure.
                    if (responseInfo.result.contains("1")) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            });
        } else {
            // Uses the UIUtils prompt rather than this class's promptDialog, so the screen is not
            // closed by this dialog's button.
            UIUtils.promptDialog(QuestionFeedbackActivity.this, "知道了", "请输入内容");
        }
    }

    /**
     * 提示对话框
     *
     * @param btnStr    按钮内容
     * @param detailStr 提示信息
     */
    private void promptDialog(String btnStr, String detailStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(detailStr);

        builder.setPositiveButton(btnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismissing also finishes the activity, so both the success and failure results
                // end this screen.
                finish();
            }
        }).show();
    }

    /**
     * Static nested class holding only a weak reference, so queued messages do not keep the
     * activity strongly reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<QuestionFeedbackActivity> mActivity;

        MyHandler(QuestionFeedbackActivity activity) {
            mActivity = new WeakReference<QuestionFeedbackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QuestionFeedbackActivity theActivity = mActivity.get();
            // what 0 means a request failure or a non-success body; what 1 means the submission
            // was accepted.
            switch (msg.what) {
                case 0:
                    theActivity.customProgressDialog.dismiss();
                    theActivity.promptDialog("确定", "网络不好，请稍后再试");
                    break;
                case 1:
                    theActivity.customProgressDialog.dismiss();
                    theActivity.promptDialog("确定", "提交成功");
                    break;
            }
        }
    }

}
