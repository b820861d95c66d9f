/*
 * Fills call-history list rows from HistoryRecord items. Each row shows the contact name, a fixed
 * avatar, a formatted start time, and a result text plus icon chosen from the record's status and
 * call type. getView reuses row views through a holder kept in the view tag, then prepareDate
 * picks a case from the status and delegates to assignWhenCallOut or assignWhenCallIn. Missed
 * incoming calls also get the name drawn in red.
 */
package com.melriren.mobile.edusch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.RecentModel.TalkState;
import com.melriren.mobile.edusch.model.RecentModel.TalkType;
import com.melriren.mobile.edusch.module.HistoryRecord;
import com.melriren.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryRecordAdapter extends BaseAdapter<HistoryRecord> {

	public HistoryRecordAdapter(Context context, List<HistoryRecord> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its holder stored as the tag only when no recycled view is passed
		// in; a recycled view already carries its holder, so getTag can be cast directly.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.abc_recent_list_view_item,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		prepareDate(holder, items.get(position));
		return convertView;
	}

	private void prepareDate(ViewHolder holder, HistoryRecord item) {
		holder.nameTextView.setText(item.getPeople());
		holder.avatarImageView.setImageResource(R.drawable.mr_one);
		holder.dateTextView.setText(getTalkTime(item.getBegin()));
		// set call state
		TalkState talkState = TalkState.values()[item.getStatus()];
		switch (talkState) {
		case call_out_cancel:
			assignWhenCallOut(
					holder.callResultTextView,
					"已取消",
					holder.callStatusImageView,
					TalkType.values()[item.getIsVedio()],
					R.drawable.abc_cancel_video_not,
					R.drawable.abc_canle
					);
			break;
		case call_out_reject:
			assignWhenCallOut(
					holder.callResultTextView,
					"对方正忙",
					holder.callStatusImageView,
					TalkType.values()[item.getIsVedio()],
					R.drawable.abc_out_video_not,
					R.drawable.abc_out
					);
			break;
		case call_out_NoListen:
			assignWhenCallOut(
					holder.callResultTextView,
					"无人接听",
					holder.callStatusImageView,
					TalkType.values()[item.getIsVedio()],
					R.drawable.abc_out_video_not,
					R.drawable.abc_out
					);
			break;
		// Answered calls show a duration from StringUtils.timeInterval over begin and end instead
		// of a fixed label.
		case call_out_accept:
			assignWhenCallOut(
					holder.callResultTextView,
					StringUtils.timeInterval(item.getBegin(), item.getEnd()),
					holder.callStatusImageView,
					TalkType.values()[item.getIsVedio()],
					R.drawable.abc_out_video_not,
					R.drawable.abc_out
					);
			break;
		case call_in_accpet:
			assignWhenCallIn(
					holder.callResultTextView,
					StringUtils.timeInterval(item.getBegin(), item.getEnd()),
					holder.callStatusImageView,
					TalkType.values()[item.getIsVedio()]
					);
			break;
		case call_in_NoListen:
			assignWhenCallIn(
					holder.callResultTextView,
					"未接来电",
					holder.callStatusImageView,
					TalkType.values()[item.getIsVedio()]
					);
			// Replaces the plain name set at the top with a red span; other rows lose any red
			// because that plain setText runs first for every record.
			holder.nameTextView
					.setText(generalRedText(item.getPeople()));
			break;
		default:
			break;
		}

	}

	/**
	 * Formats the time as yyyy-MM-dd-HH:mm, so splitting on '-' puts HH:mm at index 3. Today and
	 * yesterday are matched by substring against the StringUtils date strings. For 14:05 today the
	 * hour 14 is at least 12, giving "下午 14:05", while 09:30 gives "上午 09:30". Older records show
	 * only year-month-day.
	 */
	private String getTalkTime(long begin) {
		String time;
		String dateString = new SimpleDateFormat("yyyy-MM-dd-HH:mm")
				.format(new Date(begin));
		String date = dateString.split("-")[3];

		if (dateString.contains(StringUtils.getTodayDate())) {
			if (Integer.valueOf(date.split(":")[0]) >= 12) {
				time = "下午 " + date;
			} else {
				time = "上午 " + date;
			}
		} else if (dateString.contains(StringUtils.getYestoryDate())) {
			time = "昨天 " + date;
		} else {
			String temp[] = dateString.split("-");
			time = temp[0] + "-" + temp[1] + "-" + temp[2];
		}
		return time;
	}

	/**
	 * Holds the five row views so recycled rows skip the view lookup; ButterKnife.inject fills
	 * them in the constructor.
	 */
	static class ViewHolder {
		@InjectView(R.id.dateTextView)
		TextView dateTextView;
		@InjectView(R.id.nameTextView)
		TextView nameTextView;
		@InjectView(R.id.callResultTextView)
		TextView callResultTextView;
		@InjectView(R.id.callStatusImageView)
		ImageView callStatusImageView;
		@InjectView(R.id.avatarImageView)
		ImageView avatarImageView;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * Uses voiceResource for voice calls and videoResource for any other TalkType.
	 */
	private void assignWhenCallOut(TextView tv_state, String state,
			ImageView iv_state_icon, TalkType type, int voiceResource,
			int videoResource) {
		tv_state.setText(state);
		if (type.equals(TalkType.voice)) {
			iv_state_icon.setImageResource(voiceResource);
		} else {
			iv_state_icon.setImageResource(videoResource);
		}
	}

	private void assignWhenCallIn(TextView tv_state, String state,
			ImageView iv_state_icon, TalkType type) {
		tv_state.setText(state);
		if (type.equals(TalkType.voice)) {
			iv_state_icon.setImageResource(R.drawable.abc_in_video_not);
		} else {
			iv_state_icon.setImageResource(R.drawable.abc_in);
		}
	}

	/**
	 * Colours the whole resource string red; SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at
	 * either end uncoloured.
	 */
	private SpannableStringBuilder generalRedText(int id) {
		String string = getContext().getString(id);
		SpannableStringBuilder callStatusText = new SpannableStringBuilder(
				string);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		callStatusText.setSpan(span, 0, string.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return callStatusText;

	}

	private SpannableStringBuilder generalRedText(String string) {
		SpannableStringBuilder nameText = new SpannableStringBuilder(string);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		nameText.setSpan(span, 0, string.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return nameText;
	}

	private SpannableStringBuilder generalBlackText(int id) {
		String string = getContext().getString(id);
		SpannableStringBuilder callStatusText = new SpannableStringBuilder(
				string);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
		callStatusText.setSpan(span, 0, string.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return callStatusText;
	}

}
