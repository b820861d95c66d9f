/*
 * Shows the user's friends as an alphabetically sectioned list with checkboxes, fetched over HTTP
 * and checked against the application's meeting member list. getFriendsByID posts the request; on
 * success a worker thread parses the JSON, builds rows with filledData, sorts them with
 * PinyinComparator, ticks friends whose user ID is in selected, and hands the list to mHandler,
 * which swaps it into friendsData and redraws MyAdapter. selected is shared by the row renderer,
 * the row click handler, reset and notifyDatasetChanged. The isInvite flag decides whether meeting
 * members can be toggled or stay locked as checked. Callers follow refreshes, check changes and
 * selection counts through IFriendsListener and getFriendSelected.
 */
package com.melriren.mobile.edusch.ui.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.melriren.EMeetingApplication;
import com.melriren.bean.FriendsBean;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.SortModel;
import com.melriren.bean.UserBean;
import com.melriren.bean.UserInfo;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.ui.personal.information.ContactsPersonalInformationActivity;
import com.melriren.ui.SideBar;
import com.melriren.util.CONSTANTS;
import com.melriren.util.CharacterParser;
import com.melriren.util.UIUtils;
import com.melriren.util.log.BaseLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FriendsFragement extends Fragment {

    // 好友数据
    private List<SortModel> friendsData;

    private ListView lv_friends;
    /**
     * Static, so it is shared by every instance: setting it makes the next onResume of any
     * instance reload the list.
     */
    public static boolean isRefresh;

    private MyAdapter adapter;

    private CharacterParser characterParser;

    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView dialog;

    private IFriendsListener listener;
    /**
     * Meeting members matched against friend rows by user ID. It stays null only for an instance
     * built by the no-arg constructor without the flags argument, which is why each reader checks
     * for null.
     */
    private List<MeetingMemberBaseItem> selected;

    private boolean isEnableAvatar;
    private boolean isEnableDetails;
    /**
     * When set, rows get a black background with white name text, and letter headers get white
     * text on black.
     */
    private boolean isBgBalck;
    /**
     * Chooses how meeting members behave: in invite mode their checkboxes follow the member's own
     * checked flag and can be toggled, otherwise they are shown checked and disabled.
     */
    private boolean isInvite;

    /**
     * One Gson instance serves every fragment, including the parsing done on worker threads.
     */
    private static Gson gson = new Gson();

    /**
     * onFriendItemClick does not always receive a count. In invite mode it gets the friend's user
     * ID cast to int, otherwise the row position.
     */
    public interface IFriendsListener {
        public void onFriendItemClick(int selCount);

        public void onFriendRefreshSuc();

        public void onFriendRefreshFailed();
    }

    /**
     * Any message triggers a full adapter refresh; the message code is ignored. A message carrying
     * a list first makes it the shown one.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // A message without a list, such as the one sent by notifyDatasetChanged through the
            // adapter path, only redraws the current rows.
            if (msg.obj != null) {
                friendsData = (List<SortModel>) msg.obj;
            }
            adapter.notifyDataSetChanged();
        };
    };

    /**
     * selected starts as a copy of the application's meeting members. The flags are kept in the
     * arguments: a fragment recreated by the system goes through the no-arg constructor, and
     * onCreate reads them back and copies the members again.
     */
    public FriendsFragement(boolean isEnableAvatar, boolean isEnableDetails,
                            boolean isSetBgToBalck, boolean isInvite) {
        this.isEnableAvatar = isEnableAvatar;
        this.isEnableDetails = isEnableDetails;
        this.isBgBalck = isSetBgToBalck;
        this.isInvite = isInvite;
        selected = new ArrayList<MeetingMemberBaseItem>();
        // The list is new, but its items are the application's own member objects, so setChecked
        // calls made through ChangeCkStateInMeeting also change them there.
        selected.addAll(EMeetingApplication.getMemberBaseItems());
        Bundle args = new Bundle();
        args.putBooleanArray("flags", new boolean[] {isEnableAvatar, isEnableDetails, isSetBgToBalck, isInvite});
        setArguments(args);
    }

    public FriendsFragement() {
    }

    public boolean isInvite() {
        return isInvite;
    }

    public void setInvite(boolean isInvite) {
        this.isInvite = isInvite;
    }

    public boolean isEnableAvatar() {
        return isEnableAvatar;
    }

    public void setEnableAvatar(boolean isEnableAvatar) {
        this.isEnableAvatar = isEnableAvatar;
    }

    public boolean isBgBalck() {
        return isBgBalck;
    }

    public void setBgBalck(boolean isSetBgToBalck) {
        this.isBgBalck = isSetBgToBalck;
    }

    public boolean isEnableDetails() {
        return isEnableDetails;
    }

    /**
     * Marks each passed item as checked (the caller's objects themselves) and appends them to
     * selected without removing duplicates. notifyDatasetChanged calls reset first, which clears
     * selected, so repeated calls do not pile up. If selected is null, the items are still marked
     * but are not kept.
     */
    private void setSelected(List<MeetingMemberBaseItem> selected) {
        for (MeetingMemberBaseItem item : selected) {
            item.setChecked(true);
        }
        if (this.selected != null) {
            this.selected.addAll(selected);
        }
    }

    public void setEnableDetails(boolean isEnableDetails) {
        this.isEnableDetails = isEnableDetails;
    }

    public void setListener(IFriendsListener listener) {
        this.listener = listener;
    }

    /**
     * Only getFriendSelected updates this value.
     */
    private int selCount;

    /**
     * Recounts the checked rows in friendsData on each call; the list built along the way is
     * discarded.
     */
    public int getSelCount() {
        getFriendSelected();
        return selCount;
    }

    /**
     * Reloads for the current application user. The reply arrives later through mHandler, and the
     * result is reported to the listener.
     */
    public void refresh() {
        getFriendsByID(CONSTANTS.getFriendsUrl(),
                EMeetingApplication.getUlUserID() + "");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selected being null tells apart a system-recreated instance from one built by the flag
        // constructor, whose fields are already set and must not be overwritten.
        boolean[] flags = getArguments() != null ? getArguments().getBooleanArray("flags") : null;
        if (flags != null && selected == null) {
            isEnableAvatar = flags[0];
            isEnableDetails = flags[1];
            isBgBalck = flags[2];
            isInvite = flags[3];
            selected = new ArrayList<MeetingMemberBaseItem>(EMeetingApplication.getMemberBaseItems());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_friends,
                container, false);

        lv_friends = (ListView) view.findViewById(R.id.lv_friends);
        // The request is asynchronous, and friendsData starts out empty below. The list stays
        // blank until mHandler receives the sorted reply.
        getFriendsByID(CONSTANTS.getFriendsUrl(),
                EMeetingApplication.getUlUserID() + "");
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();
        // An empty list makes getCount return 0, so the adapter can be attached before any data
        // has arrived.
        friendsData = new ArrayList<SortModel>();
        adapter = new MyAdapter();
        lv_friends.setAdapter(adapter);

        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The letter's character code serves as the section number. For example, "B" gives
                // 66, which is compared with the first character of each row's sort letter.
                int position = adapter.getPositionForSection(s.charAt(0));

                // -1 means no friend sorts under that letter, so the list stays where it is.
                if (position != -1) {
                    lv_friends.setSelection(position);
                }
            }
        });

        lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                BaseLog.print("position==========" + position);
                // The new state is the opposite of the checkbox as drawn. Copying it into the
                // matching member matters in invite mode, where getView reloads a member row's
                // state from selected and would otherwise undo the toggle. On the redraw, the same
                // row keeps its listener (same user ID tag), so ck.setChecked fires it; this is
                // how a row click reaches isSelected and the IFriendsListener.
                CheckBox cb = (CheckBox) view.findViewById(R.id.ck);
                friendsData.get(position).setChecked(!cb.isChecked());
                ChangeCkStateInMeeting(friendsData.get(position));
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRefresh) {
            // isRefresh is a one-shot static flag, consumed here.
            refresh();
            isRefresh = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 通过网络获取相应的好友列表
    public void getFriendsByID(String url, String userID) {
        BaseLog.print("urlurlurlurlurlurlurlurl=" + url);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", userID);
        params.addQueryStringParameter("lastupdate", "0");
        HttpUtils http = new HttpUtils();
        // Socket read timeout of 5000 ms. A timeout ends in onFailure, like any other failed
        // request.
        http.configSoTimeout(5000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A reply that cannot be parsed also ends up here, with a null error,
                        // through the post in onSuccess below.
                        UIUtils.ToastLong(EMeetingApplication.getContext(),
                                "getFriendsByID失败");
                        if (listener != null) {
                            listener.onFriendRefreshFailed();
                        }
                    }

                    @Override
                    public void onSuccess(final ResponseInfo<String> responseInfo) {
                        // Parsing, name-to-pinyin conversion and sorting run on a new thread, so
                        // the callback's thread is not blocked.
                        new Thread() {
                            public void run() {
                                long start = System.currentTimeMillis();
                                BaseLog.print("start==="
                                        + start);
                                FriendsBean bean = null;
                                try {
                                    bean = gson.fromJson(responseInfo.result, FriendsBean.class);
                                } catch (JsonParseException e) {
                                }
                                // An error page or an empty body fails as a failed request does,
                                // on the UI thread; the list keeps what it showed.
                                if (bean == null) {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            onFailure(null, responseInfo.result);
                                        }
                                    });
                                    return;
                                }
                                // The new list is built and sorted here, and replaces friendsData
                                // as a whole on the UI thread through mHandler below, so the
                                // adapter never reads a list that is still changing.
                                final List<SortModel> data = filledData(bean.getList());
                                // The application receives the raw UserBean list, not the sorted
                                // rows.
                                EMeetingApplication.setFrineds(bean.getList());
                                Collections.sort(data, pinyinComparator);
                                // Each friend whose user ID equals a meeting member's is ticked.
                                // Nothing is unticked here, so a fresh list starts with only the
                                // meeting members checked. The cost is friends times members
                                // comparisons.
                                for (SortModel sortModel : data) {
                                    if (selected != null) {
                                        for (MeetingMemberBaseItem member : selected) {
                                            if (sortModel.getUser()
                                                    .getUlUserID() == member
                                                    .getUlUserID()) {
                                                BaseLog.print(sortModel
                                                        .getName());
                                                sortModel.setChecked(true);
                                            }
                                        }
                                    }

                                }
                                // The list is swapped in and the adapter refreshed through mHandler,
                                // on the handler's looper thread, not this worker thread.
                                mHandler.obtainMessage(0, data).sendToTarget();
                                // This runs on the worker thread, not the UI thread, and can come
                                // before mHandler has applied the new list.
                                if (listener != null) {
                                    listener.onFriendRefreshSuc();
                                }
                            };
                        }.start();

                    }
                });
    }

    // 将好友列表转换为带排序字母的列表数据
    private List<SortModel> filledData(List<UserBean> items) {
        // Name priority is remark name, then nickname, then "#". The sort letter is the
        // upper-cased first character of the name's pinyin, or "#" when that character is not A–Z.
        // For example, a nickname whose pinyin starts with "l" sorts under "L", while one starting
        // with "3" sorts under "#". A null list gives an empty result.
        List<SortModel> mSortList = new ArrayList<SortModel>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                SortModel sortModel = new SortModel();
                if (!TextUtils.isEmpty(items.get(i).getRemarkname())) {
                    sortModel.setName(items.get(i).getRemarkname());
                } else if (!TextUtils.isEmpty(items.get(i).getNickname())) {
                    sortModel.setName(items.get(i).getNickname());
                } else {
                    sortModel.setName("#");
                }
                sortModel.setPicHead(items.get(i).getPicHead());
                // 汉字转换成拼音
                String pinyin = characterParser.getSelling(sortModel.getName());
                // A null or empty pinyin becomes "#", so substring(0, 1) always has a character to
                // take.
                if (TextUtils.isEmpty(pinyin)) {
                    pinyin = "#";
                }
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString);
                } else {
                    sortModel.setSortLetters("#");
                }
                sortModel.setUser(ContactsModel.wrap(items.get(i)));
                mSortList.add(sortModel);
            }
            return mSortList;

        } else {
            return mSortList;

        }

    }

    /**
     * Sets the application-wide flag to whether at least one row is checked. It is cleared first,
     * so an all-unchecked list leaves it false.
     */
    private void isSelected() {
        EMeetingApplication.setFriendsSelected(false);
        for (SortModel sortModel : friendsData) {
            if (sortModel.isChecked()) {
                EMeetingApplication.setFriendsSelected(true);
                break;
            }
        }
    }

    /**
     * Builds a new list on each call, in the sorted row order, converting each checked row's user
     * with ContactsModel.exchangeMMBI. It also resets and recounts selCount. The local list
     * shadows the selected field.
     */
    public List<MeetingMemberBaseItem> getFriendSelected() {
        selCount = 0;
        List<MeetingMemberBaseItem> selected = new ArrayList<MeetingMemberBaseItem>();
        for (SortModel sortModel : friendsData) {
            if (sortModel.isChecked()) {
                selCount++;
                selected.add(ContactsModel.exchangeMMBI(sortModel.getUser()));
            }
        }
        return selected;
    }

    /**
     * Rows are read straight from friendsData by position, so any change to that list must be
     * followed by notifyDataSetChanged on the UI thread.
     */
    @SuppressLint("ResourceAsColor")
    class MyAdapter extends BaseAdapter implements SectionIndexer {

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return friendsData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            final SortModel sortModel = friendsData.get(position);
            // Row views are recycled. Their child views are looked up once and cached in a
            // ViewHolder stored as the row's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity()
                        .getApplicationContext(), R.layout.friends_item, null);
                viewHolder.ck = (CheckBox) convertView.findViewById(R.id.ck);
                viewHolder.txt_name = (TextView) convertView
                        .findViewById(R.id.txt_name);

                viewHolder.tv_letter = (TextView) convertView
                        .findViewById(R.id.tv_letter);
                viewHolder.img_avatar = (ImageView) convertView
                        .findViewById(R.id.img_avatar);

                viewHolder.btn_detail = (ImageButton) convertView
                        .findViewById(R.id.btn_details);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Colors are applied only when the flag is set.
            if (isBgBalck()) {
                convertView.setBackgroundColor(EMeetingApplication.getContext()
                        .getResources().getColor(R.color.black));
                viewHolder.txt_name.setTextColor(EMeetingApplication
                        .getContext().getResources().getColor(R.color.white));
            }

            // 根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            // 如果当前位置等于该分类首字母的Char的位置,则认为是第一次出现
            if (position == getPositionForSection(section)) {
                viewHolder.tv_letter.setVisibility(View.VISIBLE);
                viewHolder.tv_letter.setText(sortModel.getSortLetters());
                if (isBgBalck()) {
                    viewHolder.tv_letter.setTextColor(EMeetingApplication
                            .getContext().getResources()
                            .getColor(R.color.white));
                    viewHolder.tv_letter.setBackgroundColor(EMeetingApplication
                            .getContext().getResources()
                            .getColor(R.color.black));
                }

            } else {
                viewHolder.tv_letter.setVisibility(View.GONE);
            }
            viewHolder.txt_name.setText(sortModel.getName());
            // A row view reused for another friend must not report that friend's change.
            Long userId = sortModel.getUser().getUlUserID();
            // The checkbox tag holds the user ID of the friend last bound to this row. When the
            // row now shows a different friend, the old listener is removed before setChecked, so
            // the previous friend's listener does not fire.
            if (!userId.equals(viewHolder.ck.getTag())) {
                viewHolder.ck.setOnCheckedChangeListener(null);
            }
            viewHolder.ck.setTag(userId);
            // In invite mode a meeting member's row takes the member's own checked flag and writes
            // it back into the row model. In the other mode a meeting member is locked as checked
            // and disabled; everyone else shows the model's state.
            if (isInvite()) {
                if (isInMeeting(sortModel)) {
                    sortModel.setChecked(getCheckBoxState(sortModel));
                    viewHolder.ck.setChecked(getCheckBoxState(sortModel));
                } else {
                    viewHolder.ck.setChecked(sortModel.isChecked());
                }
            } else {
                if (isInMeeting(sortModel)) {
                    viewHolder.ck.setChecked(true);
                    viewHolder.ck.setEnabled(false);
                } else {
                    viewHolder.ck.setEnabled(true);
                    viewHolder.ck.setChecked(sortModel.isChecked());
                }
            }
            // A new listener is attached on each bind, capturing this row's model and position.
            viewHolder.ck
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            isSelected();
                            if (isInvite()) {
                                // In invite mode only an uncheck is reported, carrying the user ID
                                // cast to int; a check is not reported. In the other mode every
                                // change is reported with the row position.
                                if (!isChecked) {
                                    listener.onFriendItemClick((int) sortModel
                                            .getUser().getUlUserID());
                                }
                            } else {
                                listener.onFriendItemClick(position);
                            }

                        }
                    });

            viewHolder.btn_detail
                    .setVisibility(isEnableDetails() ? View.VISIBLE : View.GONE);
            viewHolder.btn_detail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EMeetingApplication.getContext(),
                            ContactsPersonalInformationActivity.class);
                    // The activity is started from the application context rather than an
                    // activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UserInfo wrap = ContactsModel.wrap(sortModel);
                    intent.putExtra("USERINFO_MODULE", (Parcelable) wrap);
                    intent.putExtra("flag", CONSTANTS.TYPE_FRIEND);
                    EMeetingApplication.getContext().startActivity(intent);

                }
            });

            BaseLog.print("sortModel.getPicHead()=" + sortModel.getPicHead());
            if (isEnableAvatar()) {
                viewHolder.img_avatar.setVisibility(View.VISIBLE);
                // The image URL is the server base plus the friend's picHead path. Loading, empty
                // and failed images all show the same placeholder, and fade-in is handled by
                // animateFirstListener.
                ImageLoader.getInstance().displayImage(
                        CONSTANTS.getServerUrl() + sortModel.getPicHead(),
                        viewHolder.img_avatar, options, animateFirstListener);
            } else {
                viewHolder.img_avatar.setVisibility(View.GONE);
            }

            return convertView;
        }


        @Override
        public int getSectionForPosition(int position) {
            // The section is the character code of the row's sort letter. For example, "K" gives
            // 75.
            return friendsData.get(position).getSortLetters().charAt(0);
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            // A linear scan returns the first row whose letter matches. Because rows are sorted by
            // letter, that row is the start of its group. It returns -1 when no row matches.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = friendsData.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Returns the checked flag of the first meeting member with the same user ID, or false when
     * there is no match or no members.
     */
    private boolean getCheckBoxState(SortModel mContent) {
        if (selected == null || selected.size() == 0) {
            return false;
        }
        for (MeetingMemberBaseItem bean : selected) {
            if (bean.getUlUserID() == mContent.getUser().getUlUserID()) {
                return bean.isChecked();
            }
        }
        return false;
    }

    /**
     * Checks membership by user ID only; the member's checked flag is ignored here.
     */
    private boolean isInMeeting(SortModel mContent) {
        if (selected == null || selected.size() == 0) {
            return false;
        }
        for (MeetingMemberBaseItem bean : selected) {
            if (bean.getUlUserID() == mContent.getUser().getUlUserID()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the row's checked state to every member with the same user ID. Rows that are not
     * meeting members change nothing.
     */
    private void ChangeCkStateInMeeting(SortModel mContent) {
        if (selected == null || selected.size() == 0) {
            return;
        }
        for (MeetingMemberBaseItem bean : selected) {
            if (bean.getUlUserID() == mContent.getUser().getUlUserID()) {
                bean.setChecked(mContent.isChecked());
            }
        }
    }

    /**
     * Unchecks every row. selected is cleared only once the adapter exists, that is, after
     * onCreateView. Before that, friendsData is null and nothing happens.
     */
    public void reset() {
        if (friendsData != null) {
            for (SortModel model : friendsData) {
                model.setChecked(false);
            }
            if (adapter != null) {
                if (selected != null && selected.size() != 0) {
                    selected.clear();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be called after onCreateView, since adapter is dereferenced. Rows are unchecked, then
     * selected is refilled from the application's members, with each one marked checked. The
     * redraw shows those members as checked again: through getCheckBoxState in invite mode, or as
     * locked rows otherwise.
     */
    public void notifyDatasetChanged() {
        reset();
        setSelected(EMeetingApplication.getMemberBaseItems());
        adapter.notifyDataSetChanged();
    }

    static final class ViewHolder {
        CheckBox ck;
        TextView txt_name;
        TextView tv_letter;
        ImageView img_avatar;
        ImageButton btn_detail;
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static and synchronized, so an image fades in only the first time its URI is shown by
         * any instance, whichever thread the loader calls back on.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Only a successfully loaded bitmap is animated; the fade lasts 500 ms.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Avatars are cached in memory and on disk, and drawn as circles by CircleBitmapDisplayer with
     * a white border of width 5.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.u128)
            .showImageForEmptyUri(R.drawable.u128)
            .showImageOnFail(R.drawable.u128).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
            .build();
}
