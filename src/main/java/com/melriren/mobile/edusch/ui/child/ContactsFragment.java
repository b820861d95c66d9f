/*
 * Hosts two contact lists, a company list and a friends list, in one container, shows one at a
 * time, and turns the contacts picked in them into an audio or video call. The child lists report
 * item clicks and refresh results back through listener callbacks. A click updates a sliding call
 * bar from application-wide selection flags, and each refresh result closes a shared refresh
 * dialog. The call buttons copy both lists' selections plus the caller's own entry into the
 * application's member list before starting the dialing or meeting screen. onCreate must build the
 * child lists before anything else uses fragmentManager. The fragment stays registered as a
 * contact-data observer from onCreate to onDestroy.
 */
package com.melriren.mobile.edusch.ui.child;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.melriren.EMeetingApplication;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.SortModel;
import com.melriren.bean.UserInfo;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.adapter.ContactsAdapter;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.module.ContactItem;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.observers.ContactObserver;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.base.AnimationListener;
import com.melriren.mobile.edusch.ui.contacts.CompanyFragement;
import com.melriren.mobile.edusch.ui.contacts.FriendsFragement;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.mobile.edusch.ui.personal.information.ContactsPersonalInformationActivity;
import com.melriren.ui.video_conference.MeetingActivity;
import com.melriren.util.CONSTANTS;
import com.melriren.util.UIUtils;
import com.melriren.mobile.edusch.interfaces.IMainClickListener;
import com.melriren.util.log.BaseLog;

import java.io.Serializable;

/**
 * 通讯录
 */
public class ContactsFragment extends Fragment implements ContactObserver.ContactDataObserver,
        CompanyFragement.ICompanyListener, FriendsFragement.IFriendsListener, IMainClickListener {

    ListView contactsListView;

    private ContactsAdapter adapter;
    ImageButton callVideoButton;
    ImageButton callButton;
    Call call;

    private CompanyFragement companyFragement;
    private FriendsFragement friendsFragement;
    private FragmentManager fragmentManager;

    /**
     * One instance per onCreate: showDialog shows it and every refresh callback dismisses it, so
     * only one refresh spinner is tracked at a time.
     */
    private RefreshDialogFragment refreshDialogFragment;

    private static final String TAG = ContactsFragment.class.getSimpleName();


    private LinearLayout callView;
    private ContactsFragmentEvent event;

    /**
     * Names the visible list. It starts as TYPE_DOMAIN to match initFragment, which shows the
     * company list and hides the friends list. onBtnRefreshClick and recentDateChange both read
     * it.
     */
    private String contact_type = CONSTANTS.TYPE_DOMAIN;
    private String keyText;
    private ContactsModel module = new ContactsModel();
    /**
     * Both limits apply to the combined selection count and are compared with '>', so exactly 4
     * voice or 15 video picks still go through. For example, 3 company plus 2 friends is 5, which
     * is over 4 and gets a prompt.
     */
    public static final int VOICE_MAX_CHECK = 4;
    public static final int VIDEO_MAX_CHECK = 15;

    /**
     * Any type other than TYPE_FRIEND shows the company list. It needs fragmentManager and both
     * child lists, so it only works after onCreate. commitAllowingStateLoss lets it run after
     * state is saved, but the switch may then be lost on restore.
     */
    public void changeContactType(String type) {
        BaseLog.print("ContactsFragment.changeContactType");
        contact_type = type;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (contact_type.equals(CONSTANTS.TYPE_FRIEND)) {
            transaction.hide(companyFragement);
            transaction.show(friendsFragement);
        } else {
            transaction.hide(friendsFragement);
            transaction.show(companyFragement);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here because onAttach runs before onCreateView, which installs this object as
        // the buttons' click listener.
        event = new ContactsFragmentEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        BaseLog.print("jordan ContactsFragment.onCreateView");
        View view = inflater.inflate(R.layout.layout_contacts, container, false);
        // The two call buttons are looked up inside the call bar, so both slide in and out with
        // it.
        callView = (LinearLayout) view.findViewById(R.id.layout_call);
        callButton = (ImageButton) callView.findViewById(R.id.callButton);
        callVideoButton = (ImageButton) callView.findViewById(R.id.callVideoButton);
        callButton.setOnClickListener(event);
        callVideoButton.setOnClickListener(event);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored with a recreated activity is no longer this fragment's to close:
        // close it here, since showDialog below opens this fragment's own.
        DialogFragment restored = (DialogFragment) getFragmentManager().findFragmentByTag("refresh");
        if (restored != null) {
            restored.dismiss();
        }
        // A fresh dialog for this instance; the one found above under the same tag belongs to the
        // previous activity.
        refreshDialogFragment = new RefreshDialogFragment();
        // Paired with unRegisterObserver in onDestroy, so the singleton holds no reference to a
        // destroyed fragment.
        ContactObserver.getInstance().registerObserver(this);
        // Must come before showDialog, because it assigns the fragmentManager that showDialog
        // passes to show.
        initFragment();
        // The dialog stays up until one of the company or friends refresh callbacks dismisses it.
        showDialog();

    }

    @Override
    public void onResume() {
        BaseLog.print("jordan onResume " + "ContactsFragment");
        super.onResume();
        EMeetingApplication.setRecieveInviteNow(0l);
        // Both child lists are reset on every resume, not only the visible one.
        if (companyFragement != null)
            companyFragement.reset();
        if (friendsFragement != null)
            friendsFragement.reset();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    private void hideCallLayout() {
        // Slide the call bar out
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.keyboard_hide_tobottom);
        // Visibility changes only in onAnimationEnd, so the bar keeps its place during the slide.
        // INVISIBLE keeps its layout space afterwards too.
        if (callView.getVisibility() == View.VISIBLE && !animation.hasStarted()) {
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hide the callView
                    callView.setVisibility(View.INVISIBLE);
                }
            });
            callView.startAnimation(animation);
        }
    }

    private void showCallLayout() {
        // Slide the call bar in
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.keyboard_showin_frombottom_up);
        // Mirrors hideCallLayout and runs only when the bar is not already VISIBLE; the bar
        // becomes VISIBLE when the slide finishes.
        if (callView.getVisibility() != View.VISIBLE && !animation.hasStarted()) {
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Show the callView
                    callView.setVisibility(View.VISIBLE);
                }
            });
            callView.startAnimation(animation);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }


    @Override
    public void recentDateChange() {
        Log.d(TAG, "CONTACTFRAGMENT recentDateChange");

        // Reloads using the currently visible type, so the refreshed data matches whichever list
        // is showing.
        module.getContactsList(keyText, contact_type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactObserver.getInstance().unRegisterObserver(this);
    }

    public interface Call {
        public void addCallView(View view);

        public void removeCallView(View view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    /**
     * A single instance handles both call buttons and the adapter's CallListener callbacks. Its
     * CallListener bar methods are empty, so the child-list callbacks below drive the bar.
     */
    private class ContactsFragmentEvent implements View.OnClickListener, ContactsAdapter.CallListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContactItem contactItem = (ContactItem) adapter.getItem(position);
            Intent intent = new Intent(getActivity(), ContactsPersonalInformationActivity.class);
            // The wrapped item goes in as a Parcelable. The contact-button path below puts the
            // same key through the Serializable overload.
            UserInfo userInfo = ContactsModel.wrap(contactItem);
            intent.putExtra("USERINFO_MODULE", (Parcelable) userInfo);
            startActivity(intent);
        }


        @Override
        public void onClick(View view) {
            // With no network it opens the network setup and returns, so no call and no profile
            // screen start, even for the contact button.
            if (!UIUtils.isNetworkActive(getActivity())) {
                UIUtils.setupNet(getActivity());
                return;
            }
            switch (view.getId()) {
                case R.id.callButton:
                    // Sums the selections from both lists, whichever of them is visible.
                    if ((companyFragement.getSelCount() + friendsFragement.getSelCount()) > VOICE_MAX_CHECK) {
                        UIUtils.promptDialog(getActivity(), getActivity().getResources().getString(
                                R.string.know), getActivity().getResources().getString(
                                R.string.str_voice_max));
                        return;
                    }
                    if (null != companyFragement.getCompanySelected()) {
                        // Appends to the application member list as it stands; nothing here clears
                        // it first. The company selection is added only when it is non-null.
                        EMeetingApplication.getMemberBaseItems().addAll(
                                companyFragement.getCompanySelected());
                    }
                    EMeetingApplication.getMemberBaseItems().addAll(
                            friendsFragement.getFriendSelected());
                    Intent goDialing = new Intent(getActivity(), DialingActivity.class);
                    EMeetingApplication.setMeetingType(CONSTANTS.MEETING_TYPE_AUDIO);
                    // 将自己的信息存入memberList中
                    MeetingMemberBaseItem meetingMemberBaseItem = new MeetingMemberBaseItem();
                    meetingMemberBaseItem.setStrNickName(EMeetingApplication.getUserInfo()
                            .getStrNickName());
                    meetingMemberBaseItem.setStrUserName(EMeetingApplication.getUserInfo()
                            .getStrUserName());
                    meetingMemberBaseItem.setUlUserID(EMeetingApplication.getUlUserID());
                    meetingMemberBaseItem.setUserInfoStatus(UserInfoStatus.USER_IN_ROOM);
                    EMeetingApplication.addToMemberBaseItems(meetingMemberBaseItem);
                    // Audio goes through DialingActivity, with the meeting type set both in
                    // application state and as an extra.
                    goDialing.putExtra("isDial", true);
                    goDialing.putExtra("meetingType", CONSTANTS.MEETING_TYPE_AUDIO);
                    startActivity(goDialing);
                    break;
                case R.id.callVideoButton:
                    if ((companyFragement.getSelCount() + friendsFragement.getSelCount()) > VIDEO_MAX_CHECK) {
                        UIUtils.promptDialog(getActivity(), getActivity().getResources().getString(
                                R.string.know), getActivity().getResources().getString(
                                R.string.str_video_max));
                        return;
                    }
                    if (null != companyFragement.getCompanySelected()) {
                        EMeetingApplication.getMemberBaseItems().addAll(
                                companyFragement.getCompanySelected());
                    }
                    EMeetingApplication.getMemberBaseItems().addAll(
                            friendsFragement.getFriendSelected());
                    Intent goDialingV = new Intent(getActivity(), MeetingActivity.class);

                    // Video skips the dialing screen and marks the caller as room owner. The
                    // application type is MEETING_TYPE_VIDEO while the extra carries
                    // MEETING_TYPE_TEMP.
                    EMeetingApplication.setMeetingType(CONSTANTS.MEETING_TYPE_VIDEO);
                    EMeetingApplication.setIsRoomOwner(true);
                    goDialingV.putExtra("isDial", true);
                    goDialingV.putExtra("meetingType", CONSTANTS.MEETING_TYPE_TEMP);

                    // 将自己的信息存入memberList中
                    MeetingMemberBaseItem meetingMemberBaseItemV = new MeetingMemberBaseItem();
                    meetingMemberBaseItemV.setStrNickName(EMeetingApplication.getUserInfo()
                            .getStrNickName());
                    meetingMemberBaseItemV.setStrUserName(EMeetingApplication.getUserInfo()
                            .getStrUserName());
                    meetingMemberBaseItemV.setUlUserID(EMeetingApplication.getUlUserID());
                    meetingMemberBaseItemV.setUserInfoStatus(UserInfoStatus.USER_IN_ROOM);
                    EMeetingApplication.addToMemberBaseItems(meetingMemberBaseItemV);

                    startActivity(goDialingV);
                    break;
                case R.id.btn_contact_item:
                    // The button's tag holds the row index as text. It is parsed with
                    // Integer.valueOf, so a non-numeric tag throws NumberFormatException.
                    SortModel sortModel = (SortModel) adapter.getSortContactItemsByLetters()
                            .get(Integer.valueOf(view.getTag().toString()));
                    UserInfo user = sortModel.getUser();
                    // Only the value 1 counts as active; any other value takes the SMS path.
                    boolean status = user.getUcIsActive() == 1;
                    if (status) {
                        Intent intent = new Intent(getActivity(),
                                ContactsPersonalInformationActivity.class);
                        intent.putExtra("USERINFO_MODULE", (Serializable) user);
                        intent.putExtra("remarkName", user.getRemarkName());
                        // Request code 1; onActivityResult is empty, so whatever comes back is
                        // ignored.
                        startActivityForResult(intent, 1);
                    } else {
                        // Inactive contact: invite by SMS
                        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                                + user.getStrUserName()));
                        it.putExtra("sms_body", getResources().getString(R.string.app_name)
                                + "\u2014\u2014\u514d\u8d39\u7684\u4e13\u4e1a\u7ea7\u79fb\u52a8\u89c6\u9891\u8bfe\u5802app\uff0c\u5546\u52a1\u8bfe\u5802\u591f\u4e13\u4e1a\u3001\u968f\u65f6\u63a5\u5165\u591f\u9ad8\u6548\u3001\u8054\u7cfb\u540c\u4e8b\u591f\u65b9\u4fbf\u3001\u514d\u8d39\u6613\u7528\u591f\u7701\u5fc3\u3002\u70b9\u8fdb\u53bb\u5c31\u662f\u4e0b\u8f7d  http://a.app.qq.com/o/simple.jsp?pkgname=com.melriren.mobile.edusch");
                        startActivity(it);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void hideCallLayout() {

        }

        @Override
        public void showCallLayout() {

        }

        @Override
        public void onCheckedChanged(int userId, boolean checked, boolean canCall,
                int checkCount) {

        }

    }

    /**
     * Both lists go into R.id.contacts_content. The company list replaces any content there, and
     * the friends list is added on top and hidden, which leaves the company list showing to match
     * the initial contact_type. The null checks create each list only once per fragment instance.
     * Listeners are set before the single commit.
     */
    private void initFragment() {
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (companyFragement == null) {
            companyFragement = new CompanyFragement(true, true, false, true, true, false);
            companyFragement.setListener(this);
            // replace: lists restored with a recreated activity leave the container first
            fragmentTransaction.replace(R.id.contacts_content, companyFragement, "COMPANY");
        }

        if (friendsFragement == null) {
            friendsFragement = new FriendsFragement(true, true, false, false);
            fragmentTransaction.add(R.id.contacts_content, friendsFragement, "FRIENDS");
            friendsFragement.setListener(this);
            fragmentTransaction.hide(friendsFragement);
        }

        fragmentTransaction.commitAllowingStateLoss();

    }


    @Override
    public void onCompanyItemClick(int position) {
        // The position is ignored; the bar follows the application-wide flags. So if a friend is
        // still selected when the last company item is unchecked, the bar stays up.
        if (EMeetingApplication.isCompnaySelected() || EMeetingApplication.isFriendsSelected()) {
            showCallLayout();
        } else {
            hideCallLayout();
        }
    }

    @Override
    public void onCompanyRefreshSuc() {
        BaseLog.print("onRefreshSuc");
        // Success and failure both just close the dialog.
        refreshDialogFragment.dismiss();
    }

    @Override
    public void onCompanyRefreshFailed() {
        BaseLog.print("onRefreshFailed");
        refreshDialogFragment.dismiss();
    }

    @Override
    public void onFriendItemClick(int position) {
        if (EMeetingApplication.isCompnaySelected() || EMeetingApplication.isFriendsSelected()) {
            showCallLayout();
        } else {
            hideCallLayout();
        }
    }

    @Override
    public void onFriendRefreshSuc() {
        BaseLog.print("onRefreshSuc");
        try {
            // Only this callback catches exceptions from dismiss; the other three let them
            // propagate.
            refreshDialogFragment.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFriendRefreshFailed() {
        BaseLog.print("onRefreshFailed");
        refreshDialogFragment.dismiss();
    }


    @Override
    public void onBtnRefreshClick() {
        // Refreshes only the visible list. A type matching neither constant does nothing and shows
        // no dialog.
        if (contact_type.equals(CONSTANTS.TYPE_FRIEND)) {
            BaseLog.print("onBtnRefreshClick..friend");
            friendsFragement.refresh();
            showDialog();
        } else if (contact_type.equals(CONSTANTS.TYPE_DOMAIN)) {
            BaseLog.print("onBtnRefreshClick..company");
            companyFragement.refresh();
            showDialog();
        }
    }

    private void showDialog() {
        try {
            // The "refresh" tag is the one onCreate looks up to close a restored copy. Exceptions
            // are printed and swallowed, for example when the same instance is still added from an
            // earlier call.
            refreshDialogFragment.show(fragmentManager, "refresh");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public and static, so that the framework can create it again when it restores a shown dialog.
     */
    public static class RefreshDialogFragment extends DialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            // Window features must be requested before the dialog sets its content, which happens
            // after this view is returned.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

            View view = inflater.inflate(R.layout.refresh_dialog, container);
            return view;
        }

    }

}
