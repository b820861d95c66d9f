/*
 * Each row's newest entry is read from the local message store every time refreshAll runs: on
 * resume, when the tab is shown again, and after each UpdateDate call. Row indices tie together
 * the four id arrays and counts. The counts exist only in memory: UpdateDate increases them, a
 * click on a row resets them, and they start at zero again whenever the fragment is created.
 */
package com.melriren.mobile.edusch.ui.child;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriren.bean.MessageBean;
import com.melriren.bean.MessageItemBean;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.MessageModel;
import com.melriren.mobile.edusch.ui.child.message.Hey6Activity;
import com.melriren.mobile.edusch.ui.child.message.MeeingtNotifyActivity;
import com.melriren.mobile.edusch.ui.child.message.SystemMessageActivity;
import com.melriren.mobile.edusch.ui.child.message.ValidateMessageActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息 (tab 0): one row per kind of message, each with the newest message's date and a short
 * detail, and the number that arrived since the row was last opened. A row opens its list:
 * news and company notices (Hey6Activity flag 0 / 1), classroom notices and reminders
 * (MeeingtNotifyActivity with the stored type -1 / 0), system messages and friend requests.
 * New messages come through MessageModel, which stores them and calls {@link #UpdateDate(int)}.
 */
public class MessageFragment extends Fragment implements MessageModel.IMessageUpdate, View.OnClickListener {

    // Rows, in the order of the id arrays below.
    private static final int HEY6 = 0;
    private static final int COMPANY = 1;
    private static final int VIDEO_NOTIFY = 2;
    private static final int VIDEO_REMIND = 3;
    private static final int SYSTEM = 4;
    private static final int VALIDATE = 5;

    /**
     * ROW_IDS, COUNT_IDS, DATE_IDS and DETAIL_IDS must keep the same length and row order; counts
     * is sized from ROW_IDS.
     */
    private static final int[] ROW_IDS = { R.id.ll_message_hey6, R.id.ll_message_company,
            R.id.ll_message_video_notify, R.id.ll_message_video_remind, R.id.ll_message_system,
            R.id.ll_message_validate };
    private static final int[] COUNT_IDS = { R.id.tv_message_hey6_count, R.id.tv_message_company_count,
            R.id.tv_message_video_notify_count, R.id.tv_message_video_remind_count,
            R.id.tv_message_system_count, R.id.tv_message_validate_count };
    private static final int[] DATE_IDS = { R.id.tv_message_hey6_date, R.id.tv_message_company_date,
            R.id.tv_message_video_notify_date, R.id.tv_message_video_remind_date,
            R.id.tv_message_system_date, R.id.tv_message_validate_date };
    private static final int[] DETAIL_IDS = { R.id.tv_message_hey6_detail, R.id.tv_message_company_detail,
            R.id.tv_message_video_notify_detail, R.id.tv_message_video_remind_detail,
            R.id.tv_message_system_detail, R.id.tv_message_validate_detail };

    /** The MessageBean "type" that the rows from VIDEO_NOTIFY on list, as MessageModel stores it. */
    private static final int[] NATIVE_TYPES = { -1, 0, 2, 1 };

    /**
     * Assigned anew on every onCreateView, unlike the dial pad, which reuses its view.
     */
    private View rootView;
    private MessageModel messageModel;
    /** Messages per row that arrived since the row was last opened. */
    private final int[] counts = new int[ROW_IDS.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every row routes its clicks to onClick, which tells the rows apart by view id.
        rootView = inflater.inflate(R.layout.abc_fragment_message, container, false);
        for (int id : ROW_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment is passed as the model's IMessageUpdate, so every stored message comes back
        // through UpdateDate.
        messageModel = new MessageModel(getActivity(), this);
        // Fetches what was sent while this user was offline.
        messageModel.getOffLineMessageByHttpRequit();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAll();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainActivity switches tabs with hide/show, which does not resume the fragment.
        if (!hidden) {
            refreshAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the model created in onActivityCreated.
        messageModel.unRegisterReceiver();
    }

    /**
     * @param pType 100 news (domain 0), 101 company notice, otherwise the native message's ucType
     */
    @Override
    public void UpdateDate(int pType) {
        // Example: pType 13 maps to VIDEO_NOTIFY, so that row's count goes from 0 to 1 and its
        // badge appears. A type with no row refreshes the screen without counting.
        int row = rowOf(pType);
        if (row >= 0) {
            counts[row]++;
        }
        refreshAll();
    }

    /** The row of a message, from MessageModel's mapping of ucType to type; -1 for none. */
    private static int rowOf(int pType) {
        // Types 100 and 101 are for news items; every other number is a native ucType, e.g. 5
        // counts as SYSTEM and 1 as VALIDATE.
        switch (pType) {
            case 100:
                return HEY6;
            case 101:
                return COMPANY;
            case 14:
                return VIDEO_REMIND;
            case 1:
                return VALIDATE;
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                return SYSTEM;
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
                return VIDEO_NOTIFY;
            default:
                return -1;
        }
    }

    private void refreshAll() {
        // An HTTP answer may come after the fragment has left its activity.
        if (!isAdded()) {
            return;
        }
        // This MessageModel, built without context or callback, is used only to query stored
        // beans.
        MessageModel store = new MessageModel();
        // News and company notices, split by domain as Hey6Activity queries them.
        showNews(HEY6, store, 0);
        // The company row uses the domain id saved under "domainid", or -1 if none was saved.
        showNews(COMPANY, store, getActivity().getSharedPreferences("domainid", 0).getInt("domainid", -1));
        // Each native row uses NATIVE_TYPES[row - VIDEO_NOTIFY] as its stored type, e.g. SYSTEM
        // (4) uses index 2, which is type 2. The value is compared as a string.
        for (int row = VIDEO_NOTIFY; row <= VALIDATE; row++) {
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("type", String.valueOf(NATIVE_TYPES[row - VIDEO_NOTIFY]));
            List<MessageBean> list = store.queryForFieldValues(MessageBean.class, where);
            // The last element of the query result is taken as the newest message.
            MessageBean newest = list.isEmpty() ? null : list.get(list.size() - 1);
            String date = "";
            String detail = "";
            if (newest != null) {
                // ulTime is in seconds; multiplying by 1000L gives milliseconds in long
                // arithmetic, e.g. 1500000000 becomes 1500000000000.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(newest.getUlTime() * 1000L));
                // System rows show the sender's nickname, validate rows the message's nickname
                // field, and both notice rows its meetingname field.
                detail = row == SYSTEM ? newest.getSzFromNickName()
                        : valueOf(newest.getSzMsg(), row == VALIDATE ? "nickname" : "meetingname");
            }
            showRow(row, date, detail);
        }
    }

    /**
     * News items are matched by domain id as a string; a domain with no items shows a blank date
     * and detail.
     */
    private void showNews(int row, MessageModel store, int domainId) {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("domainid", String.valueOf(domainId));
        List<MessageItemBean> list = store.queryForFieldValues(MessageItemBean.class, where);
        if (list.isEmpty()) {
            showRow(row, "", "");
        } else {
            MessageItemBean newest = list.get(list.size() - 1);
            showRow(row, newest.getMsgtime(), newest.getMsgtitle());
        }
    }

    private void showRow(int row, String date, String detail) {
        ((TextView) rootView.findViewById(DATE_IDS[row])).setText(date);
        ((TextView) rootView.findViewById(DETAIL_IDS[row])).setText(detail);
        TextView count = (TextView) rootView.findViewById(COUNT_IDS[row]);
        count.setText(String.valueOf(counts[row]));
        // INVISIBLE keeps the badge's space in the layout, so the rows do not shift when a count
        // reaches zero.
        count.setVisibility(counts[row] > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /** The value of key in a native message text "<key=value><key=value>", or "". */
    private static String valueOf(String szMsg, String key) {
        // Example: for "<meetingname=Math><id=7>" and key "meetingname", start is 0, moves by 11 +
        // 2 to 13, and the result is "Math". Without a closing '>' the rest of the text is
        // returned.
        int start = szMsg.indexOf("<" + key + "=");
        if (start < 0) {
            return "";
        }
        start += key.length() + 2;
        int end = szMsg.indexOf('>', start);
        return end < 0 ? szMsg.substring(start) : szMsg.substring(start, end);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int row;
        switch (v.getId()) {
            case R.id.ll_message_hey6:
                row = HEY6;
                intent = new Intent(getActivity(), Hey6Activity.class).putExtra("flag", 0);
                break;
            case R.id.ll_message_company:
                row = COMPANY;
                intent = new Intent(getActivity(), Hey6Activity.class).putExtra("flag", 1);
                break;
            case R.id.ll_message_video_notify:
                row = VIDEO_NOTIFY;
                intent = new Intent(getActivity(), MeeingtNotifyActivity.class).putExtra("flag", -1);
                break;
            case R.id.ll_message_video_remind:
                row = VIDEO_REMIND;
                intent = new Intent(getActivity(), MeeingtNotifyActivity.class).putExtra("flag", 0);
                break;
            case R.id.ll_message_system:
                row = SYSTEM;
                intent = new Intent(getActivity(), SystemMessageActivity.class);
                break;
            case R.id.ll_message_validate:
                row = VALIDATE;
                intent = new Intent(getActivity(), ValidateMessageActivity.class);
                break;
            default:
                return;
        }
        // The count is cleared before the list opens, so refreshAll shows no badge for this row
        // when the fragment resumes.
        counts[row] = 0;
        startActivity(intent);
    }
}
