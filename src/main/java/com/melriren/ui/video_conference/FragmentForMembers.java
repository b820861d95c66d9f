/*
 * Builds the member list from the application's shared member list and nine fixed menu labels.
 * Each menu choice from MeetingMembersAdapter is forwarded to MeetingModel, ConferenceMgr or
 * MeetingActivity. Setting and releasing the host, and kicking out, first ask in a yes/no dialog
 * naming the member; the other actions run at once. Starting a video broadcast is refused with a
 * toast once the model's broadcast count reaches the limit. setMeetingModel must be called before
 * the view is created, since onCreateView reads the own role from the model.
 */
package com.melriren.ui.video_conference;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.core.ConferenceMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.MeetingModel;
import com.melriren.mobile.edusch.module.UserBroadcastStatus;
import com.melriren.util.CONSTANTS;

import java.util.ArrayList;
import java.util.List;

/**
 * Right-hand members panel of a video meeting: the meeting's members (EMeetingApplication's
 * member list) in a MeetingMembersAdapter, whose per-member menu the host and the creator use to
 * set or release the host and the speaker, re-invite, broadcast or receive a member's audio and
 * video, and kick a member out. The camera button previews the own camera through MeetingActivity.
 */
public class FragmentForMembers extends Fragment implements MeetingMembersAdapter.IMenuCallBack,
        View.OnClickListener {

    public interface IFragmentForMembers {
        void onOpenCamera();
    }

    /**
     * Supplied by the activity; onCreateView and almost every menu callback use it.
     */
    private MeetingModel meetingModel;
    private IFragmentForMembers iFragmentForMembers;
    /**
     * Null until onCreateView; refresh, setHost and setDirector check it, so the activity may call
     * them earlier.
     */
    private MeetingMembersAdapter adapter;

    public void setMeetingModel(MeetingModel meetingModel) {
        this.meetingModel = meetingModel;
    }

    public void setiFragmentForMembers(IFragmentForMembers iFragmentForMembers) {
        this.iFragmentForMembers = iFragmentForMembers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_members, container, false);
        // The order is fixed by MeetingMembersAdapter: 0 set host … 8 kick out. Entry 5 is the
        // start label; the adapter shows the stop label for a member broadcasting audio and video.
        List<String> menus = new ArrayList<String>();
        menus.add(getString(R.string.str_set_host));
        menus.add(getString(R.string.str_release_host));
        menus.add(getString(R.string.str_set_spekaer));
        menus.add(getString(R.string.str_release_spekaer));
        menus.add(getString(R.string.str_invite));
        menus.add("广播音视频");
        menus.add(getString(R.string.str_receive_av));
        menus.add(getString(R.string.str_receive_none));
        menus.add(getString(R.string.str_kick_out));
        // Passing this fragment as the callback routes every menu choice to the onX methods below.
        adapter = new MeetingMembersAdapter(EMeetingApplication.getMemberBaseItems(), menus, this, getActivity());
        // The own role so far; later changes come through setHost and setDirector.
        adapter.setHost(meetingModel.isHost());
        adapter.setDirector(meetingModel.isDirector());
        ((ExpandableListView) view.findViewById(R.id.lv_members)).setAdapter(adapter);
        view.findViewById(R.id.btn_camera).setOnClickListener(this);
        return view;
    }

    /** Redraws the members; safe before the view exists. */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * MeetingActivity reports every video layout change here (MeetingActivity.fragmentFlag). The
     * layout follows the number of members sending video, so the panel needs nothing from it; the
     * cap on video senders is the largest layout's four slots.
     */
    public void setFragmentFlag(int fragmentFlag) {
    }

    /** Whether this user is the host; the host gets the member menus. */
    public void setHost(boolean isHost) {
        // Before onCreateView the new role is not stored anywhere here; onCreateView reads it from
        // meetingModel instead.
        if (adapter != null) {
            adapter.setHost(isHost);
        }
        refresh();
    }

    /** Whether this user directs the class (its creator); the director gets the member menus. */
    public void setDirector(boolean isDirector) {
        if (adapter != null) {
            adapter.setDirector(isDirector);
        }
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_camera) {
            iFragmentForMembers.onOpenCamera();
        }
    }

    @Override
    public void onSetHost(final long id) {
        // The model call runs only on yes; id is final so the dialog's later callback can still
        // read it.
        confirm(R.string.str_confirm_setting_host, id, new Runnable() {
            @Override
            public void run() {
                meetingModel.setHost(id);
            }
        });
    }

    @Override
    public void onReleaseHost(final long id) {
        confirm(R.string.str_confirm_release_host, id, new Runnable() {
            @Override
            public void run() {
                // Unlike setting the host, releasing goes straight to ConferenceMgr for the
                // current meeting id.
                ConferenceMgr.SetMeetingHostMan(EMeetingApplication.getulMeetingID(), id, 0);
            }
        });
    }

    @Override
    public void onSetSpeaker(long id) {
        ((MeetingActivity) getActivity()).confirmSettingSpeaker(id);
    }

    @Override
    public void onReleaseSpeaker(long id) {
        // Released at once, without a dialog.
        meetingModel.releaseSpkeaer(id);
    }

    @Override
    public void onInvite(long id) {
        meetingModel.reInvite(id);
    }

    /** recvAVFromOthers toggles: it starts receiving the member, or stops when already receiving. */
    @Override
    public void onReceiveAV(long id) {
        meetingModel.recvAVFromOthers(id);
        refresh();
    }

    @Override
    public void onStopReceiveAV(long id) {
        // The same toggle as onReceiveAV: when the member is already being received, this call
        // stops it, and the refresh redraws the menu.
        meetingModel.recvAVFromOthers(id);
        refresh();
    }

    @Override
    public void onKickOut(final long id) {
        confirm(R.string.str_confirm_kickout, id, new Runnable() {
            @Override
            public void run() {
                meetingModel.kickOut(id);
            }
        });
    }

    @Override
    public void onBroadcastAudio(long id) {
        // Audio takes no video slot, so there is no limit check here.
        meetingModel.brocastAudio(id);
    }

    @Override
    public void onBroadcastVideo(long id) {
        // Only a member not yet sending video needs a free slot; switching someone already on
        // video between video and audio-and-video takes none. With a limit of four and four
        // senders, a new sender is refused but any of the four passes.
        if (!sendsVideo(id) && videoSlotsFull()) {
            return;
        }
        meetingModel.brocastVideo(id);
    }

    @Override
    public void onBroadcastAV(long id) {
        if (!sendsVideo(id) && videoSlotsFull()) {
            return;
        }
        meetingModel.broadcast(id, UserBroadcastStatus.BROCAST_AUDIO_VIDEO);
    }

    @Override
    public void onStopBroadcastAV(long id) {
        // Stopping is never limited, so there is no check here.
        meetingModel.broadcast(id, CONSTANTS.BROCAST_NONE);
    }

    private boolean sendsVideo(long id) {
        // A null status, for an id the model does not know, counts as not sending, so such a
        // member still faces the slot check.
        UserBroadcastStatus status = meetingModel.getMemberBroadcastStatus(id);
        return status == UserBroadcastStatus.BROCAST_VIDEO || status == UserBroadcastStatus.BROCAST_AUDIO_VIDEO;
    }

    /**
     * True, with a toast, when the four video slots of the largest layout are all taken
     * (CONSTANTS.MICS_MAX_LIMIT).
     */
    private boolean videoSlotsFull() {
        // The comparison is >= so reaching the limit already counts as full: with a limit of four,
        // the fourth sender fills the last slot and a fifth is refused.
        if (meetingModel.meetingBroAVCount() >= CONSTANTS.MICS_MAX_LIMIT) {
            Toast.makeText(getActivity(), R.string.str_display_limit, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /** Asks "message (with the member's name)?" and runs action on yes. */
    private void confirm(int messageId, long id, final Runnable action) {
        // An id with no member still gets the dialog, with an empty name in the message.
        MeetingMemberBaseItem item = meetingModel.getMeetingMemberBaseItem(id);
        String name = item != null ? meetingModel.getMeetingMemberName(item) : "";
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_invite_title)
                .setMessage(getString(messageId, name))
                .setNegativeButton(R.string.str_no, null)
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                    }
                }).show();
    }
}
