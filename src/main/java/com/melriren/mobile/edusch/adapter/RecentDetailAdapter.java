/*
 * Fills a list with RecenListItem call records, one row per item, and no row can be clicked. For
 * each row, getView writes the begin time as yyyy-MM-dd HH:mm. It then turns the item's status
 * number into a TalkState and passes the row views to assignWhenCallOut or assignWhenCallIn. Those
 * helpers set the status text and choose an icon by TalkType. The adapter keeps the caller's list
 * itself, not a copy.
 */
package com.melriren.mobile.edusch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.RecentModel;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecentDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's own list: getCount, getItem and getView all read it, so changes the caller
     * makes show on the next redraw.
     */
    private List<RecenListItem> recenListItemes;

    public RecentDetailAdapter(Context c, List<RecenListItem> list) {
        this.mContext = c;
        this.recenListItemes = list;
    }

    @Override
    public int getCount() {
        return recenListItemes.size();
    }

    @Override
    public Object getItem(int position) {
        return recenListItemes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so the list treats no row as clickable or selectable.
        return false;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used.
        View view = LayoutInflater.from(mContext).inflate(R.layout.abc_recent_detail_item, null);
        RecenListItem recentItem = recenListItemes.get(position);

        // Date(long) reads getBegin as milliseconds since the epoch. The pattern formats in the
        // device's default time zone, on a 24-hour clock.
        Date date = new Date(recentItem.getBegin());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String dateString = formatter.format(date);
        TextView tv_date_detail = (TextView) view.findViewById(R.id.tv_date_detail);
        tv_date_detail.setText(dateString);

        ImageView iv_state_icon = (ImageView) view.findViewById(R.id.iv_state_icon);

        // 设置音频或视频
        RecentModel.TalkType type = RecentModel.TalkType.values()[recentItem.getIsVedio()];

        // The talk type and the state are looked up by ordinal. getIsVedio and getStatus must be
        // valid indices into their enum's values(), or the lookup throws
        // ArrayIndexOutOfBoundsException, and reordering either enum changes how stored numbers
        // are read.
        TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
        // 获取通话状态
        RecentModel.TalkState status = RecentModel.TalkState.values()[recentItem.getStatus()];
        // Outgoing states pass their text and two drawables, and the talk type picks between them;
        // incoming states use fixed drawables. Any other state goes to default, and the row keeps
        // the layout's own text and icon.
        switch (status) {
            case call_out_accept:
                // An answered outgoing call shows the text StringUtils.timeInterval returns for
                // begin and end, not a fixed label.
                assignWhenCallOut(tv_state, StringUtils.timeInterval(recentItem.getBegin(), recentItem.getEnd()), iv_state_icon, type, R.drawable.abc_out_video_not,
                        R.drawable.abc_out);
                break;
            case call_out_reject:
                assignWhenCallOut(tv_state, "对方正忙", iv_state_icon, type,
                        R.drawable.abc_out_video_not,
                        R.drawable.abc_out);
                break;
            case call_out_cancel:
                // A cancelled call has its own drawable pair; the reject and no-answer cases reuse
                // the answered-call icons.
                assignWhenCallOut(tv_state, "已取消", iv_state_icon, type,
                        R.drawable.abc_cancel_video_not,
                        R.drawable.abc_canle);
                break;
            case call_out_NoListen:
                assignWhenCallOut(tv_state, "无人接听", iv_state_icon, type,
                        R.drawable.abc_out_video_not,
                        R.drawable.abc_out);
                break;
            case call_in_NoListen:
                assignWhenCallIn(tv_state, "未接来电", iv_state_icon, type);
                break;
            case call_in_accpet:
                assignWhenCallIn(tv_state, StringUtils.timeInterval(recentItem.getBegin(), recentItem.getEnd()), iv_state_icon, type);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * 通话状态文字标记为红色
     */
    private SpannableStringBuilder generalRedText(String string) {
        // Colours the whole text red, from 0 to its length; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge uncoloured.
        SpannableStringBuilder nameText = new SpannableStringBuilder(string);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        nameText.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return nameText;
    }

    /**
     * 呼出
     */
    private void assignWhenCallOut(TextView tv_state, String state, ImageView iv_state_icon, RecentModel.TalkType type, int res1, int res2) {
        tv_state.setText(state);
        // Voice calls get res1 and any other type gets res2; every caller passes a *_video_not
        // drawable as res1.
        if (type.equals(RecentModel.TalkType.voice)) {
            iv_state_icon.setImageResource(res1);
        } else {
            iv_state_icon.setImageResource(res2);
        }
    }

    /**
     * 呼入
     */
    private void assignWhenCallIn(TextView tv_state, String state, ImageView iv_state_icon, RecentModel.TalkType type) {
        // Only the exact label passed by the call_in_NoListen case is shown red; any other text,
        // such as the accepted-call interval, is set plain.
        if (state.equals("未接来电")) {
            tv_state.setText(generalRedText(state));
        } else {
            tv_state.setText(state);
        }
        // Same voice-or-other choice as for outgoing calls, but with the incoming drawables fixed
        // here.
        if (type.equals(RecentModel.TalkType.voice)) {
            iv_state_icon.setImageResource(R.drawable.abc_in_video_not);
        } else {
            iv_state_icon.setImageResource(R.drawable.abc_in);
        }
    }

}
