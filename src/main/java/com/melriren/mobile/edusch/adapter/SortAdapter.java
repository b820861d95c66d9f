/*
 * Backs an alphabetical contact list. Each SortModel row shows a name, a status label from the
 * user's status code, a selected or unselected image from the shared state array, and a letter
 * header on the first row of its letter group. A row's section is the char value of its first sort
 * letter, and getPositionForSection finds the first row whose uppercased first letter matches.
 * Both constructors register a BroadcastReceiver on the given context. On each status broadcast,
 * the receiver updates the matching user in the list and redraws.
 */
package com.melriren.mobile.edusch.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melriren.bean.SortModel;
import com.melriren.mobile.edusch.R;
import com.melriren.util.CONSTANTS;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModel> list = null;
    private Context mContext;
    /**
     * Selection flags indexed by position, passed in by the caller and only read here; the array
     * must be at least as long as the list, or getView throws.
     */
    private boolean[] state;

    public SortAdapter(Context mContext, List<SortModel> list, boolean[] state) {
        this.mContext = mContext;
        registBroadcast();
        this.list = list;
        this.state = state;
    }

    public SortAdapter(Context mContext, List<SortModel> list, boolean[] state, boolean isVideo) {
        this.mContext = mContext;
        this.list = list;
        this.state = state;
        registBroadcast();
    }

    /**
     * 注册广播
     */
    private void registBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONSTANTS.ACTION_UPDATE_USER_STATUS);
        // Each new adapter registers its own receiver on mContext for ACTION_UPDATE_USER_STATUS.
        mContext.registerReceiver(rc, filter);
    }


    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<SortModel> list) {
        // Only the list reference is replaced; the state array stays the same, so it must still
        // line up with the new list's positions.
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final SortModel mContent = list.get(position);
        ViewHolder viewHolder = null;
        // Holder pattern: the child views are found once per inflated row, then reused through the
        // view's tag when convertView comes back.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.state = (TextView) view.findViewById(R.id.state);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.cb = (ImageView) view.findViewById(R.id.cb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (state[position]) {
            viewHolder.cb.setImageResource(R.drawable.select);
        } else {
            viewHolder.cb.setImageResource(R.drawable.not_select);
        }
        // The header shows only on the first row of a letter group. Example: with sort letters A,
        // B, B at positions 0 to 2, position 1 has section 66 ('B'), getPositionForSection(66)
        // returns 1, so row 1 shows B and row 2 hides it.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {

            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            // The header shows only the first character of the sort letters.
            viewHolder.tvLetter.setText(mContent.getSortLetters().subSequence(0, 1));
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(this.list.get(position).getName());
        // Status 0 hides the label with INVISIBLE, so it keeps its space; 1 shows online and 2
        // shows in-meeting. Any other value leaves the label as a recycled row last set it.
        switch (list.get(position).getUser().getUcStatus()) {
            case 0:
                viewHolder.state.setVisibility(View.INVISIBLE);
                break;
            case 1:
                viewHolder.state.setVisibility(View.VISIBLE);
                viewHolder.state.setText(R.string.online);
                break;
            case 2:
                viewHolder.state.setVisibility(View.VISIBLE);
                viewHolder.state.setText(R.string.in_meeting);
                break;

        }

        return view;

    }


    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView state;
        ImageView cb;
    }


    public int getSectionForPosition(int position) {
        // Returns the numeric char of the first sort letter; for example, 'C' gives 67. Empty sort
        // letters throw.
        return list.get(position).getSortLetters().charAt(0);
    }


    public int getPositionForSection(int section) {
        // A linear scan in list order returns the first match, or -1 when no row starts with that
        // letter; headers mark one row per group only if equal letters sit next to each other.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Reads the ulUserID and ucStatus extras, both defaulting to 0 when missing.
     */
    public BroadcastReceiver rc = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra("ulUserID", 0);
            byte st = intent.getByteExtra("ucStatus", (byte) 0);
            Log.d("MYDEBUG", "SortAdapter 更新状态 ： ulUserID=" + id + "  ucStatus=" + st);

            // Stops at the first user with that id; an id not in the list changes nothing, but the
            // list is still redrawn.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUser().getUlUserID() == id) {
                    list.get(i).getUser().setUcStatus(st);
                    break;
                }

            }

            notifyDataSetChanged();

        }
    };


}
