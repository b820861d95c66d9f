/*
 * Stacks two child list fragments in one container, and the tab texts choose which one is visible.
 * The add button merges both selections and drops anyone already in the meeting or picked twice.
 * It then checks the size cap, and registers, invites and appends each remaining pick to the
 * application's shared member list. Friend clicks feed into the company list, so one user is not
 * picked in both. The owner sets the listener first and calls notifyDatasetChanged when membership
 * changes.
 */
package com.melriren.ui.video_conference;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.core.ClientSessMgr;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.ui.contacts.CompanyFragement;
import com.melriren.mobile.edusch.ui.contacts.FriendsFragement;
import com.melriren.util.CONSTANTS;

import java.util.ArrayList;
import java.util.List;

/**
 * Right-hand "add" panel of a video meeting: the company and friends lists on a black background,
 * with the meeting's members pre-checked. "Add" invites the checked people who are not in the
 * meeting yet (as MeetingActivity does with InvitedJoinMeetingActivity's result), puts them in the
 * member list and tells the listener.
 */
public class FragmentForContacts extends Fragment implements View.OnClickListener,
        CompanyFragement.ICompanyListener, FriendsFragement.IFriendsListener {

    public interface IFragmentForContacts {
        void onAddToList();
    }

    /**
     * Told after every add that passes the cap check; addToMeeting calls it each time, so
     * setListener has to come first.
     */
    private IFragmentForContacts listener;
    private TextView txt_company;
    private TextView txt_friend;
    private CompanyFragement f_company;
    private FriendsFragement f_friend;

    public void setListener(IFragmentForContacts listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_video_meeting, container, false);
        txt_company = (TextView) view.findViewById(R.id.txt_company);
        txt_friend = (TextView) view.findViewById(R.id.txt_friend);
        txt_company.setOnClickListener(this);
        txt_friend.setOnClickListener(this);
        view.findViewById(R.id.add_to_list).setOnClickListener(this);

        // Invite mode, as InviteActivity uses it outside voice calls: members are pre-checked.
        f_company = new CompanyFragement(true, false, true, false, false, true);
        f_company.setListener(this);
        f_friend = new FriendsFragement(true, false, true, true);
        f_friend.setListener(this);
        // One transaction adds both lists with the friends list hidden, so the company tab shows
        // first; later taps only hide and show, so each list keeps its checks.
        getChildFragmentManager().beginTransaction()
                .add(R.id.layout_content, f_company, "f_company")
                .add(R.id.layout_content, f_friend, "f_friend")
                .hide(f_friend)
                .commitAllowingStateLoss();
        return view;
    }

    /**
     * Re-checks the lists against the meeting's current members; MeetingActivity calls it when
     * the panel is shown and when someone leaves. Lists whose views are not built yet read the
     * members when they are.
     */
    public void notifyDatasetChanged() {
        // The add transaction commits asynchronously, so a child's getView stays null until its
        // own onCreateView has run; this check skips such a list instead of touching views it has
        // not built.
        if (f_company != null && f_company.getView() != null) {
            f_company.notifyDatasetChanged();
        }
        if (f_friend != null && f_friend.getView() != null) {
            f_friend.notifyDatasetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_company:
                // Each tab sets its own background and clears the other's, then one transaction
                // swaps the visible child so both lists never show together.
                txt_company.setBackgroundResource(R.drawable.c);
                txt_friend.setBackground(null);
                getChildFragmentManager().beginTransaction().hide(f_friend).show(f_company)
                        .commitAllowingStateLoss();
                break;
            case R.id.txt_friend:
                txt_friend.setBackgroundResource(R.drawable.f);
                txt_company.setBackground(null);
                getChildFragmentManager().beginTransaction().hide(f_company).show(f_friend)
                        .commitAllowingStateLoss();
                break;
            case R.id.add_to_list:
                addToMeeting();
                break;
            default:
                break;
        }
    }

    private void addToMeeting() {
        // Company picks come first and friend picks are appended; a user picked in both appears
        // twice here, which the check below absorbs.
        List<MeetingMemberBaseItem> picks = f_company.getCompanySelected();
        picks.addAll(f_friend.getFriendSelected());
        List<MeetingMemberBaseItem> members = EMeetingApplication.getMemberBaseItems();
        List<MeetingMemberBaseItem> invitees = new ArrayList<MeetingMemberBaseItem>();
        for (MeetingMemberBaseItem pick : picks) {
            // A pick is kept only when it is neither a member already nor queued already: members
            // {1, 2} with picks 2, 3, 3 give invitees [3].
            if (ContactsModel.findUserById(members, pick.getUlUserID()) == null && ContactsModel.findUserById(invitees, pick.getUlUserID()) == null) {
                invitees.add(pick);
            }
        }
        // You and at most 14 others, the same cap as InvitedJoinMeetingActivity.
        if (members.size() + invitees.size() > 15) {
            // The whole batch is refused, not just the excess: with 12 members, 4 picks make 16
            // and nobody is invited, while 3 picks make exactly 15 and all go out.
            Toast.makeText(getActivity(), R.string.warning_number_limit, Toast.LENGTH_SHORT).show();
            return;
        }
        // For each invitee the member is registered first, then invited, then appended to the
        // shared member list, so the recheck below already counts it as a member.
        long meetingID = EMeetingApplication.getulMeetingID();
        for (MeetingMemberBaseItem item : invitees) {
            ClientSessMgr.AddMeetingMember(meetingID, item.getUlUserID(), CONSTANTS.MEMBER_TYPE_INVITER);
            ClientSessMgr.InviteMemberToMeeting(meetingID, item.getUlUserID());
            EMeetingApplication.addToMemberBaseItems(item);
        }
        notifyDatasetChanged();
        listener.onAddToList();
    }

    @Override
    public void onFriendItemClick(int userID) {
        // A friend checked here is not also invited from the company list.
        f_company.removeDuplicates(userID);
    }

    @Override
    public void onFriendRefreshSuc() {
    }

    @Override
    public void onFriendRefreshFailed() {
    }

    /**
     * Company clicks and either list's refresh results need no reaction here; only a friend click
     * has to reconcile with the other list.
     */
    @Override
    public void onCompanyItemClick(int position) {
    }

    @Override
    public void onCompanyRefreshSuc() {
    }

    @Override
    public void onCompanyRefreshFailed() {
    }
}
