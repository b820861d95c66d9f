/*
 * Shows one recent-call row per item: the other party, a time label from getTalkTime, and a result
 * text with an icon. The call state and call type are stored as enum ordinals and mapped back
 * through values(). Each switch branch then pairs a text with an outgoing, incoming or cancel
 * icon, and voice calls take the _video_not drawable variants. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.melriren.mobile.edusch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.RecentModel.TalkState;
import com.melriren.mobile.edusch.model.RecentModel.TalkType;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the recent calls: who, when, and how the call went (cancelled, busy, not answered, its
 * length, or missed, with the name in red), with the icon of the direction and the call type.
 * The same rows as HistoryRecordAdapter.
 */
public class RecentAdapter extends BaseAdapter<RecenListItem> {

    public RecentAdapter(Context context, List<RecenListItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.abc_recent_list_view_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecenListItem item = items.get(position);
        // The name is set as plain text first on every bind. A recycled row that showed a red
        // missed-call name therefore loses the span unless this row is missed too.
        holder.nameTextView.setText(item.getPeople());
        holder.avatarImageView.setImageResource(R.drawable.mr_one);
        holder.dateTextView.setText(getTalkTime(item.getBegin()));

        // getIsVedio is an ordinal of TalkType. Voice calls take the _video_not icon variants and
        // video calls the plain ones.
        boolean voice = TalkType.values()[item.getIsVedio()] == TalkType.voice;
        int outIcon = voice ? R.drawable.abc_out_video_not : R.drawable.abc_out;
        int inIcon = voice ? R.drawable.abc_in_video_not : R.drawable.abc_in;
        switch (TalkState.values()[item.getStatus()]) {
            case call_out_cancel:
                show(holder, "已取消", voice ? R.drawable.abc_cancel_video_not : R.drawable.abc_canle);
                break;
            case call_out_reject:
                show(holder, "对方正忙", outIcon);
                break;
            case call_out_NoListen:
                show(holder, "无人接听", outIcon);
                break;
            case call_out_accept:
                // Answered calls show the length from begin to end instead of a fixed text.
                show(holder, StringUtils.timeInterval(item.getBegin(), item.getEnd()), outIcon);
                break;
            case call_in_accpet:
                show(holder, StringUtils.timeInterval(item.getBegin(), item.getEnd()), inIcon);
                break;
            case call_in_NoListen:
                show(holder, "未接来电", inIcon);
                SpannableString name = new SpannableString(item.getPeople());
                name.setSpan(new ForegroundColorSpan(Color.RED), 0, name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameTextView.setText(name);
                break;
            default:
                break;
        }
        return convertView;
    }

    private void show(ViewHolder holder, String state, int icon) {
        holder.callResultTextView.setText(state);
        holder.callStatusImageView.setImageResource(icon);
    }

    /** "上午/下午 HH:mm" for today, "昨天 HH:mm" for yesterday, otherwise "yyyy-MM-dd". */
    private String getTalkTime(long begin) {
        // Formats begin as epoch milliseconds, as Date takes them. Splitting the result on '-'
        // gives four parts: year, month, day and "HH:mm".
        String dateString = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(new Date(begin));
        String[] parts = dateString.split("-");
        String time = parts[3];
        // The today and yesterday tests look for those date strings inside the formatted text. For
        // a call at 14:05 today, hour 14 is at least 12, so it gets the afternoon prefix before
        // "14:05"; a call at 09:30 gets the morning prefix.
        if (dateString.contains(StringUtils.getTodayDate())) {
            return (Integer.parseInt(time.split(":")[0]) >= 12 ? "下午 " : "上午 ") + time;
        } else if (dateString.contains(StringUtils.getYestoryDate())) {
            return "昨天 " + time;
        }
        // Older calls show only the three date parts, dropping the time.
        return parts[0] + "-" + parts[1] + "-" + parts[2];
    }

    private static class ViewHolder {
        final TextView dateTextView;
        final TextView nameTextView;
        final TextView callResultTextView;
        final ImageView callStatusImageView;
        final ImageView avatarImageView;

        ViewHolder(View row) {
            dateTextView = (TextView) row.findViewById(R.id.dateTextView);
            nameTextView = (TextView) row.findViewById(R.id.nameTextView);
            callResultTextView = (TextView) row.findViewById(R.id.callResultTextView);
            callStatusImageView = (ImageView) row.findViewById(R.id.callStatusImageView);
            avatarImageView = (ImageView) row.findViewById(R.id.avatarImageView);
        }
    }
}
