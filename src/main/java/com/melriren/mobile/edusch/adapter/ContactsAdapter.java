/*
 * Binds a caller-owned list of SortModel rows to a ListView and acts as its SectionIndexer. Each
 * section is the char code of a row's upper-cased first sort letter. getView shows a letter header
 * only on the row that getPositionForSection returns for that row's section, so the list has to be
 * grouped by letter. When a CallListener is given, it gets whole-row clicks through the
 * constructor and button clicks bound per row in getView. Without one, the buttons are hidden.
 */
package com.melriren.mobile.edusch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.SortModel;
import com.melriren.bean.UserInfo;
import com.melriren.mobile.edusch.R;

import java.util.List;

/**
 * Contacts sorted by letter (the items are ContactItems): a letter header on the first row of each
 * letter, the display name and the presence. The sections are the char codes of the sort letters.
 * With a {@link CallListener}, it gets the list's item clicks and the clicks on each row's
 * btn_contact_item button, whose tag is the row's position.
 */
public class ContactsAdapter extends android.widget.BaseAdapter implements SectionIndexer {

    /**
     * Held by reference, not copied, so the owner can refill it in place.
     */
    private final List<SortModel> items;
    private final LayoutInflater inflater;
    private final CallListener listener;

    public ContactsAdapter(ListView listView, CallListener listener, List<SortModel> items,
                           Context context) {
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        if (listener != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    /** The rows, in letter order; the button tags index this list. */
    public List<SortModel> getSortContactItemsByLetters() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SortModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets the parent's layout
            // parameters.
            convertView = inflater.inflate(R.layout.abc_contacts_list_view_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel item = items.get(position);
        UserInfo user = item.getUser();

        // Example with rows A, A, B: row 1 has section 65, whose first row is 0, so it gets no
        // header. Row 2 has section 66, first found at 2, so its header shows.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(item.getSortLetters());
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(EMeetingApplication.getDisplayName(user));
        // Codes 2 and 3 both read as in a meeting. Other codes hide the text with INVISIBLE, which
        // keeps its space.
        switch (user.getUcStatus()) {
            case 1:
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(R.string.online);
                break;
            case 2:
            case 3:
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(R.string.in_meeting);
                break;
            default:
                holder.status.setVisibility(View.INVISIBLE);
                break;
        }
        if (listener != null) {
            holder.button.setVisibility(View.VISIBLE);
            // The position tag lets the listener's onClick index getSortContactItemsByLetters. It
            // is set on every bind because rows are recycled.
            holder.button.setTag(position);
            holder.button.setOnClickListener(listener);
        } else {
            holder.button.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /** @return the first row whose sort letter is the given char code, or -1 */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan from the top. Every row must have non-empty sort letters, or charAt
        // throws.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Upper-casing makes "b" and "B" both give 66; "#" gives 35.
        return items.get(position).getSortLetters().toUpperCase().charAt(0);
    }

    /**
     * Kept in the row's tag so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        final TextView letter;
        final TextView name;
        final TextView status;
        final View button;

        ViewHolder(View row) {
            letter = (TextView) row.findViewById(R.id.tv_letter);
            name = (TextView) row.findViewById(R.id.nameTextView);
            status = (TextView) row.findViewById(R.id.statusText);
            button = row.findViewById(R.id.btn_contact_item);
        }
    }

    /**
     * The screen behind a contact list: row clicks, clicks on a row's btn_contact_item button,
     * and the call bar and selection callbacks.
     */
    public interface CallListener extends AdapterView.OnItemClickListener, View.OnClickListener {

        void hideCallLayout();

        void showCallLayout();

        void onCheckedChanged(int userId, boolean checked, boolean canCall, int checkCount);
    }
}
