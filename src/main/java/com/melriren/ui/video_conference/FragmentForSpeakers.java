/*
 * Shows the speakers by name in a plain ListView. The adapter stores no list of its own: count,
 * items and rows all read EMeetingApplication.getSpeakers() at call time, so after any change a
 * refresh is all it takes to redraw.
 */
package com.melriren.ui.video_conference;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.mobile.edusch.R;

/**
 * Right-hand panel that lists who holds a mic (EMeetingApplication.getSpeakers(), kept by
 * MeetingActivity). MeetingActivity calls {@link #refresh()} whenever that list changes.
 */
public class FragmentForSpeakers extends Fragment {

    /**
     * Null until onCreateView, which refresh tolerates.
     */
    private SpeakersAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speakers, container, false);
        adapter = new SpeakersAdapter();
        ((ListView) view.findViewById(R.id.lv_speakers)).setAdapter(adapter);
        return view;
    }

    /** Redraws the list; safe before the view exists. */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Reads the application's list on every call, since it may be replaced with setSpeakers. */
    private class SpeakersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty speaker list shows no rows.
            return EMeetingApplication.getSpeakers().size();
        }

        @Override
        public MeetingMemberBaseItem getItem(int position) {
            return EMeetingApplication.getSpeakers().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since a row has no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows handed back by the ListView are reused and only new ones are inflated; the name
            // is set on every call, so a reused row never keeps the previous speaker's name.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_item, parent, false);
            }
            MeetingMemberBaseItem item = getItem(position);
            // Remark name first, then nickname, then the user name, as elsewhere in the meeting.
            String name = !TextUtils.isEmpty(item.getRemarkName()) ? item.getRemarkName()
                    : !TextUtils.isEmpty(item.getStrNickName()) ? item.getStrNickName() : item.getStrUserName();
            ((TextView) convertView.findViewById(R.id.txt_name)).setText(name);
            return convertView;
        }
    }
}
