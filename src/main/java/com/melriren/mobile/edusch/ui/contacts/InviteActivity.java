/*
 * Lets the user pick contacts from a company list and a friends list that share one content area,
 * then hands the picks to the screen named by the "flag" extra. Both list fragments are created
 * and added once, and the tabs only hide and show them, so checks made in one list survive
 * switching to the other. On confirm, the flag selects a member limit and a static selected list
 * owned by another activity. The picks are checked against that limit and copied into that list.
 * The activity then finishes with RESULT_OK, so the caller can read the list when it gets the
 * result.
 */
package com.melriren.mobile.edusch.ui.contacts;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.ui.SwipeBackActivity;
import com.melriren.mobile.edusch.ui.child.room.CreateMeetingActivity;
import com.melriren.mobile.edusch.ui.child.room.MeetingRoomActivity;
import com.melriren.mobile.edusch.ui.meeting.BaseFragmentActivity;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.mobile.edusch.ui.meeting.InvitedJoinMeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频会议邀请
 *
 */
public class InviteActivity extends SwipeBackActivity implements View.OnClickListener, FriendsFragement.IFriendsListener, CompanyFragement.ICompanyListener {

    private TextView txt_company = null;
    private TextView txt_friend  = null;
    private Button add_to_list = null;
    /**
     * Both stay null until init runs; after that they last for the whole activity and are never
     * replaced, which the confirm handler relies on when it reads their selections without null
     * checks.
     */
    private CompanyFragement f_company = null;
    private FriendsFragement f_friend = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UIUtils.initSystemBarStyle(this);
        setContentView(R.layout.fragment_contacts);

        txt_company = (TextView) findViewById(R.id.txt_company);
        txt_friend  = (TextView) findViewById(R.id.txt_friend);
        add_to_list = (Button)   findViewById(R.id.add_to_list);

        txt_company.setOnClickListener(this);
        txt_friend.setOnClickListener(this);
        add_to_list.setOnClickListener(this);

        // init has to come before swtichFragments, because the switch changes nothing unless both
        // fragments already exist.
        init();
        swtichFragments(0);
    }

    /**
     * Which screen asked for the picks (CONSTANTS.FROM_*); a missing "flag" extra reads as -1.
     * InvitedJoinMeetingActivity answers its own flag instead.
     */
    protected int getFlag() {
        return getIntent().getIntExtra("flag", -1);
    }

    private void init() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The null checks keep a repeated call from adding a second copy of either fragment. The
        // flag changes only the last constructor argument: false when called from a voice meeting,
        // true for every other flag, including a missing one.
        if (f_company == null) {
            if (getFlag() == CONSTANTS.FROM_VOICE_MEETING) {
                f_company = new CompanyFragement(true, false, false, false, false, false);
            } else {
                f_company = new CompanyFragement(true, false, false, false, false, true);
            }
            f_company.setListener(this);

            transaction.add(R.id.layout_content, f_company, "f_company");
        }

        if (f_friend == null) {
            if (getFlag() == CONSTANTS.FROM_VOICE_MEETING) {
                f_friend = new FriendsFragement(true, false, false, false);
            } else {
                f_friend = new FriendsFragement(true, false, false, true);
            }
            f_friend.setListener(this);
            transaction.add(R.id.layout_content, f_friend, "f_friend");
        }

        // commitAllowingStateLoss lets the commit go through even after the activity state was
        // saved, at the cost that the change can be dropped if that state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Index 0 shows the company list and 1 the friends list, hiding the other. Any other index, or
     * a missing fragment, commits an empty transaction.
     */
    private void swtichFragments(int index) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        switch (index) {
            case 0:
                if (f_company != null && f_friend != null) {
                    transaction.hide(f_friend);
                    transaction.show(f_company);
                }
                break;
            case 1:
                if (f_company != null && f_friend != null) {
                    transaction.hide(f_company);
                    transaction.show(f_friend);
                }
                break;
            default:
                break;
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_company:
                // The tapped tab gets its highlight and the other loses its background, then the
                // matching fragment is shown.
                txt_company.setBackgroundResource(R.drawable.c);
                txt_friend.setBackground(null);
                swtichFragments(0);
                break;
            case R.id.txt_friend:
                txt_friend.setBackgroundResource(R.drawable.f);
                txt_company.setBackground(null);
                swtichFragments(1);
                break;
            case R.id.add_to_list:
                if (getFlag() == CONSTANTS.FROM_VOICE_MEETING) {
                    // A voice call holds at most 5 in all: the members already in it (both lists
                    // show them pre-checked) and the people picked who are not, each counted once.
                    // For example, 2 members and 4 new picks make 6, which is refused.
                    List<MeetingMemberBaseItem> members = EMeetingApplication.getMemberBaseItems();
                    List<MeetingMemberBaseItem> invitees = new ArrayList<MeetingMemberBaseItem>();
                    for (MeetingMemberBaseItem pick : f_company.getCompanySelected()) {
                        if (ContactsModel.findUserById(members, pick.getUlUserID()) == null && ContactsModel.findUserById(invitees, pick.getUlUserID()) == null) {
                            invitees.add(pick);
                        }
                    }
                    for (MeetingMemberBaseItem pick : f_friend.getFriendSelected()) {
                        if (ContactsModel.findUserById(members, pick.getUlUserID()) == null && ContactsModel.findUserById(invitees, pick.getUlUserID()) == null) {
                            invitees.add(pick);
                        }
                    }
                    if (members.size() + invitees.size() > 5) {
                        UIUtils.promptDialog(this, getResources().getString(R.string.know), getResources().getString(R.string.str_voice_max));
                        return;
                    }

                    // These append to whatever DialingActivity.selected already holds.
                    DialingActivity.selected.addAll(invitees);
                } else if (getFlag() == CONSTANTS.FROM_MEETINGS_HALL) {

                    // Here the limit counts raw selections from both lists without comparing user
                    // IDs, and a total of 15 is already refused: 8 company picks and 7 friend
                    // picks fail, while 8 and 6 pass.
                    if ((f_company.getSelCount() + f_friend.getSelCount() >= 15)) {
                        UIUtils.promptDialog(this, getResources().getString(R.string.know), getResources().getString(R.string.str_video_max));
                        return;
                    }

                    // The earlier contents are dropped, then company picks go in before friend
                    // picks, with no matching by user ID.
                    CreateMeetingActivity.selected.clear();
                    CreateMeetingActivity.selected.addAll(f_company.getCompanySelected());
                    CreateMeetingActivity.selected.addAll(f_friend.getFriendSelected());
                } else if (getFlag() == CONSTANTS.FROM_MEETINGS_ROOM) {

                    // Same raw-count limit as the hall branch; the merge by user ID below happens
                    // only after this check passes.
                    if ((f_company.getSelCount() + f_friend.getSelCount() >= 15)) {
                        UIUtils.promptDialog(this, getResources().getString(R.string.know), getResources().getString(R.string.str_video_max));
                        return;
                    }

                    //清空上次选择的联系人列表
                    MeetingRoomActivity.selected.clear();
                    //合并两个列表，跳过用户ID重复的好友
                    List<MeetingMemberBaseItem> f_company_selected = f_company.getCompanySelected();
                    List<MeetingMemberBaseItem> f_friend_selected = f_friend.getFriendSelected();
                    // With no company picks, every friend pick is kept. Otherwise a friend pick is
                    // appended only when no company pick has the same user ID; is_duplicates ends
                    // true exactly when the inner loop finds no match. For example, company IDs 1
                    // and 2 with friend IDs 2 and 3 give 1, 2, 3. The merged result is built
                    // inside the list returned by getCompanySelected.
                    if (f_company_selected.size() == 0) {
                        f_company_selected.addAll(f_friend_selected);
                    } else {
                        for (int i = 0; i < f_friend_selected.size(); i++) {
                            boolean is_duplicates = true;
                            for (int j = 0; j < f_company_selected.size(); j++) {
                                if (f_company_selected.get(j).getUlUserID() == f_friend_selected.get(i).getUlUserID()) {
                                    is_duplicates = false;
                                    break;
                                } else {
                                    is_duplicates = true;
                                }
                            }
                            if (is_duplicates) {
                                f_company_selected.add(f_friend_selected.get(i));
                            }
                        }
                    }
                    MeetingRoomActivity.selected.addAll(f_company_selected);
                } else if (getFlag() == InvitedJoinMeetingActivity.FROM_VIDEO_MEETING) {
                    // Only people not yet in the meeting are invited, each once. The invite-mode
                    // lists also return the members already in it, pre-checked.
                    List<MeetingMemberBaseItem> picks = f_company.getCompanySelected();
                    picks.addAll(f_friend.getFriendSelected());
                    List<MeetingMemberBaseItem> members = EMeetingApplication.getMemberBaseItems();
                    List<MeetingMemberBaseItem> invitees = new ArrayList<MeetingMemberBaseItem>();
                    for (MeetingMemberBaseItem pick : picks) {
                        if (ContactsModel.findUserById(members, pick.getUlUserID()) == null && ContactsModel.findUserById(invitees, pick.getUlUserID()) == null) {
                            invitees.add(pick);
                        }
                    }
                    // A video meeting holds you and at most 14 others, as MeetingActivity lets
                    // invites start only at 14 members or fewer.
                    if (members.size() + invitees.size() > 15) {
                        UIUtils.promptDialog(this, getResources().getString(R.string.know), getResources().getString(R.string.warning_number_limit));
                        return;
                    }
                    // Unlike the voice branch, this one replaces the previous contents instead of
                    // appending to them.
                    BaseFragmentActivity.selected.clear();
                    BaseFragmentActivity.selected.addAll(invitees);
                }
                // RESULT_OK is sent for any flag, even one matching no branch, in which case no
                // list is touched.
                setResult(RESULT_OK);
                finish();
                break;
            default: break;
        }
    }

    /**
     * A tapped friend's user ID goes to the company list through removeDuplicates; the five other
     * listener callbacks are empty.
     */
    @Override
    public void onFriendItemClick(int userID) {
        f_company.removeDuplicates(userID);
    }

    @Override
    public void onFriendRefreshSuc() {
    }

    @Override
    public void onFriendRefreshFailed() {
    }

    @Override
    public void onCompanyItemClick(int pos) {
    }

    @Override
    public void onCompanyRefreshSuc() {
    }

    @Override
    public void onCompanyRefreshFailed() {
    }
}
