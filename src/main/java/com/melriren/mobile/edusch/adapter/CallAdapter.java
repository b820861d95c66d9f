/*
 * Draws dial-pad matches. Each row shows the contact's display name from EMeetingApplication and,
 * as the number, the SortModel name field, with the first occurrence of the typed digits coloured.
 * The typed number arrives through notifyDataSetChanged(String) and is read from the field each
 * time a row is bound.
 */
package com.melriren.mobile.edusch.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.SortModel;
import com.melriren.mobile.edusch.R;

import java.util.List;

/**
 * Contacts matching the number typed on the dial pad: display name and number, with the typed
 * digits marked in the number. The list is the dialler's model list, which the model refills for
 * each number.
 */
public class CallAdapter extends BaseAdapter<SortModel> {

    /**
     * Empty until the first notifyDataSetChanged(String); while it is empty, no span is set.
     */
    private String number = "";

    public CallAdapter(Context context, List<SortModel> items) {
        super(context, items);
    }

    /** Redraws the list after the model refilled it for the typed number. */
    public void notifyDataSetChanged(String number) {
        // Stored before the redraw, so every row that is rebound sees the new number.
        this.number = number;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; both of its texts are overwritten below.
            convertView = inflater.inflate(R.layout.abc_result_item_layout, parent, false);
        }
        SortModel item = items.get(position);
        ((TextView) convertView.findViewById(R.id.nameTextView))
                .setText(EMeetingApplication.getDisplayName(item.getUser()));
        ((TextView) convertView.findViewById(R.id.phone_tv)).setText(markNumber(item.getName()));
        return convertView;
    }

    /** The contact's number with the typed digits in the match colour. */
    private CharSequence markNumber(String phone) {
        SpannableString text = new SpannableString(phone);
        // indexOf finds the first match only. For example, phone "13800138000" with number "800"
        // gives 2, and indices 2 to 4 are coloured. It gives -1 when the number is empty or
        // absent, which leaves the text plain.
        int start = TextUtils.isEmpty(number) ? -1 : phone.indexOf(number);
        if (start >= 0) {
            // Exclusive at both ends, so the span covers exactly the typed length; this text is
            // never edited afterwards.
            text.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.call_match)),
                    start, start + number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
