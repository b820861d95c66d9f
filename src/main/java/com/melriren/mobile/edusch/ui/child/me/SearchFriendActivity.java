/*
 * Swaps between two layouts in one activity: the search form and the result list. found records
 * which one is showing, and back navigation depends on it. A search posts the user id and keyword,
 * parses the JSON answer with Gson, and either reports that nothing was found or shows the result
 * list. A scan started from the form returns its text through onActivityResult and starts a search
 * with it. Picking a row passes the matching UserBean on to the next screen.
 */
package com.melriren.mobile.edusch.ui.child.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melriren.EMeetingApplication;
import com.melriren.bean.FriendsBean;
import com.melriren.bean.UserBean;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.CustomProgress;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.friend.ScanQRActivity;
import com.melriren.mobile.edusch.ui.personal.information.PerSonInfoMatinActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友: searches users by keyword (typed, or read from a QR code with ScanQRActivity) through
 * getUsersByKeyword.jspx, lists the matches on the result screen and opens one in
 * PerSonInfoMatinActivity, where the friend request is sent.
 */
public class SearchFriendActivity extends SwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Matched in onActivityResult so that only the scanner's answer starts a search.
     */
    private static final int REQUEST_SCAN = 1;

    private EditText searchEditText;
    private CustomProgress progress;
    /** The users found by the last search; null while the search form is shown. */
    private List<UserBean> found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.initSystemBarStyle(this);
        // onCreate sets no layout itself; showSearchForm sets it.
        showSearchForm();
    }

    /**
     * found is cleared first, which marks the form as showing. The keyword is read from the old
     * EditText before setContentView replaces the views; on the first call there is no EditText,
     * so it starts empty.
     */
    private void showSearchForm() {
        found = null;
        // The typed keyword survives a round trip through the result screen.
        String keyword = searchEditText != null ? searchEditText.getText().toString() : "";
        setContentView(R.layout.abc_activity_search_friend);
        ((TextView) findViewById(R.id.tv_activity_title)).setText(R.string.abc_search_friend);
        ((Button) findViewById(R.id.btn_return)).setOnClickListener(this);
        ((Button) findViewById(R.id.searchButton)).setOnClickListener(this);
        findViewById(R.id.scanLayout).setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.setText(keyword);
    }

    private void showResult(List<UserBean> users) {
        // Rows are built in the order of users, so a list position indexes found directly in
        // onItemClick.
        found = users;
        setContentView(R.layout.abc_activity_friend_result);
        ((TextView) findViewById(R.id.tv_activity_title)).setText(R.string.title_s_result);
        ((Button) findViewById(R.id.btn_return)).setOnClickListener(this);
        List<String> rows = new ArrayList<String>();
        for (UserBean user : users) {
            // The label is the nickname, or the user name when the nickname is empty, followed by
            // the user name.
            String name = TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname();
            rows.add(name + "  " + user.getUsername());
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
    }

    private void search(String keyword) {
        // An empty keyword only shows a toast and sends no request. Typed keywords are trimmed in
        // onClick; scanned ones are sent as they are.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, R.string.error_field_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog is dismissed in both callbacks, so each request shows exactly one
        // dialog.
        progress = CustomProgress.show(this, getString(R.string.abc_finding_wait_moment), true, null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", String.valueOf(EMeetingApplication.getUlUserID()));
        params.addQueryStringParameter("keyword", keyword);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, CONSTANTS.getSearchFriendsUrl(), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progress.dismiss();
                        // A null or empty list keeps the search form on screen and shows the "not
                        // found" prompt instead.
                        List<UserBean> users = new Gson().fromJson(responseInfo.result, FriendsBean.class).getList();
                        if (users == null || users.isEmpty()) {
                            UIUtils.promptDialog(SearchFriendActivity.this, getString(R.string.know),
                                    getString(R.string.abc_not_find));
                        } else {
                            showResult(users);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progress.dismiss();
                        // A failed request leaves the form and keyword as they were.
                        Toast.makeText(SearchFriendActivity.this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                // Routing through onBackPressed lets the return button go from the result list
                // back to the form.
                onBackPressed();
                break;
            case R.id.searchButton:
                search(searchEditText.getText().toString().trim());
                break;
            case R.id.scanLayout:
                startActivityForResult(new Intent(this, ScanQRActivity.class), REQUEST_SCAN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PerSonInfoMatinActivity.class);
        intent.putExtra(CONSTANTS.EXTRA_PERONS_INFO, found.get(position));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ScanQRActivity returns the decoded text as the Intent's action; a QR card holds the
        // user name, so it is searched at once.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            // The scanned text fills the field as well, so it is kept when returning from the
            // result list.
            searchEditText.setText(data.getAction());
            search(data.getAction());
        }
    }

    @Override
    public void onBackPressed() {
        // From the result screen, back returns to the search form.
        if (found != null) {
            // found is non-null only while the result list is shown; back from the form closes the
            // activity.
            showSearchForm();
        } else {
            super.onBackPressed();
        }
    }
}
