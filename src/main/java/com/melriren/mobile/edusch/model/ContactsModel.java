/*
 * Moves contacts between the server, the local e_user table and the contact screens. getUsersData
 * downloads one contact type, and saveUsers swaps the stored rows for the new ones inside one
 * batch, carrying each user's online state over. Status updates write straight to the table. Each
 * of these writes then calls ContactObserver.notifyDataChange. The instance methods read the table
 * back for the logged-in owner as ContactItems, and the static helpers convert between UserInfo,
 * UserBean, SortModel and MeetingMemberBaseItem.
 */
package com.melriren.mobile.edusch.model;

import android.content.ContentValues;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melriren.EMeetingApplication;
import com.melriren.bean.DepartMentBean;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.SortModel;
import com.melriren.bean.UserBean;
import com.melriren.bean.UserInfo;
import com.melriren.db.DbHelper;
import com.melriren.db.SQLiteHelperOrm;
import com.melriren.mobile.edusch.module.ContactItem;
import com.melriren.mobile.edusch.module.UserInfoStatus;
import com.melriren.mobile.edusch.observers.ContactObserver;
import com.melriren.util.CharacterParser;
import com.melriren.util.log.BaseLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The contacts of the logged-in user, stored as UserInfo rows (table e_user) keyed by ulUserID,
 * ulOwnerID (the logged-in user) and contactType (CONSTANTS.TYPE_DOMAIN, TYPE_DOMAIN_FRIEND or
 * TYPE_FRIEND). The lists it returns hold ContactItems, sorted by letter; an instance keeps one
 * list, which every list call refills in place, so an adapter can hold it.
 */
public class ContactsModel {

    /**
     * Success message sent to the handler of getUsersData.
     */
    private static final int MSG_USERS_LOADED = 2;

    /**
     * Shared by every getContactsList and getEmptyItems call on this instance, and returned itself
     * rather than a copy. Updates lock on it, so a refill is one clear-and-addAll step.
     */
    private final List<SortModel> items = new ArrayList<SortModel>();

    /**
     * The JSON of the contact endpoints: a plain user list, users by department, or both.
     */
    private static class UsersBean {
        List<UserBean> list;
        List<DepartMentBean> department;
    }

    /**
     * Fetches the contacts of one type from the server (POST, query userid and lastupdate=0) and
     * replaces the stored rows of that type with them, keeping the known online states. The
     * handler then gets message 2, also when the request or the data failed.
     */
    public static void getUsersData(String url, final String userId, final String contactType,
                                    final Handler h) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("lastupdate", "0");
        // The body arrives as a String. userid and lastupdate go in the query string even though
        // the method is POST.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String result = responseInfo.result;
                // Parsing and saving run on a new thread, off the request callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Gson returns null for an empty body, which makes the next line
                            // throw. Like a parse error, this is only logged: nothing is saved,
                            // and the handler still hears back.
                            UsersBean bean = new Gson().fromJson(result, UsersBean.class);
                            List<UserBean> users = new ArrayList<UserBean>();
                            if (bean.list != null) {
                                users.addAll(bean.list);
                            }
                            if (bean.department != null) {
                                for (DepartMentBean depart : bean.department) {
                                    users.addAll(depart.getUsers());
                                }
                            }
                            // The owner id is parsed from the userId string; a non-numeric value
                            // throws here and nothing is saved.
                            saveUsers(users, Long.parseLong(userId), contactType);
                        } catch (Exception e) {
                            BaseLog.print("ContactsModel.getUsersData " + e);
                        } finally {
                            h.sendEmptyMessage(MSG_USERS_LOADED);
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BaseLog.print("ContactsModel.getUsersData failed: " + msg);
                h.sendEmptyMessage(MSG_USERS_LOADED);
            }
        });
    }

    /**
     * Runs on the worker thread of getUsersData. Any exception, including a non-numeric id in
     * wrap, escapes before the notify line, so observers are only told after a save that
     * completed.
     */
    private static void saveUsers(final List<UserBean> users, final long ownerId, final String contactType)
            throws Exception {
        SQLiteHelperOrm db = new SQLiteHelperOrm();
        try {
            final Dao<UserInfo, Long> dao = db.getDao(UserInfo.class);
            // callBatchTasks runs the delete and all the creates as one batch.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Map<String, Object> where = new HashMap<String, Object>();
                    where.put("ulOwnerID", ownerId);
                    where.put("contactType", contactType);
                    // Old rows are read before they are deleted so their ucStatus values can be
                    // copied onto the new rows.
                    List<UserInfo> old = dao.queryForFieldValues(where);
                    Map<Long, Byte> states = new HashMap<Long, Byte>();
                    for (UserInfo user : old) {
                        states.put(user.getUlUserID(), user.getUcStatus());
                    }
                    dao.delete(old);
                    Set<Long> added = new HashSet<Long>();
                    for (UserBean bean : users) {
                        UserInfo user = wrap(bean);
                        // A user listed twice, in list and a department or in two departments, is
                        // stored once with the first occurrence's fields. Example: old rows 5
                        // (status 1) and 7, new list 5, 9, 5. Rows 5 with status 1 and 9 are
                        // created, the second 5 is skipped, and 7 is gone.
                        if (!added.add(user.getUlUserID())) {
                            continue;
                        }
                        user.setUlOwnerID(ownerId);
                        user.setContactType(contactType);
                        Byte state = states.get(user.getUlUserID());
                        if (state != null) {
                            // Users without an old row keep whatever status wrap leaves, since
                            // wrap sets none.
                            user.setUcStatus(state);
                        }
                        dao.create(user);
                    }
                    return null;
                }
            });
        } finally {
            // The helper is closed whether or not the batch threw.
            db.close();
        }
        ContactObserver.getInstance().notifyDataChange();
    }

    /**
     * The stored contact, or null.
     */
    public static UserInfo getUserByID(long ulUserID, long ulOwnerID, String contactType) {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("ulUserID", ulUserID);
        where.put("ulOwnerID", ulOwnerID);
        where.put("contactType", contactType);
        List<UserInfo> users = new DbHelper<UserInfo>().queryForFieldValues(UserInfo.class, where);
        // If several rows match, the first one the query returns wins.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Stores the online state (0 offline … 4 no answer) of the user in every contact list of the
     * owner.
     */
    public static void updateStatusByID(byte ucStatus, long ulUserID, long ulOwnerID) {
        ContentValues values = new ContentValues();
        values.put("ucStatus", ucStatus);
        // Matched by user and owner only, so the user's rows in every contact type change
        // together.
        new DbHelper<UserInfo>().update(UserInfo.class, values, "ulUserID", ulUserID, "ulOwnerID", ulOwnerID);
        ContactObserver.getInstance().notifyDataChange();
    }

    public void updateUserStatus(long ulUserID, long ulOwnerID, byte ucStatus) {
        updateStatusByID(ucStatus, ulUserID, ulOwnerID);
    }

    /**
     * Marks every stored contact offline (the link to the server is lost).
     */
    public void resetContactsStatus() {
        ContentValues values = new ContentValues();
        values.put("ucStatus", (byte) 0);
        // updateAll has no filter, so the rows of every owner are reset, not just the logged-in
        // user's.
        new DbHelper<UserInfo>().updateAll(UserInfo.class, values);
        ContactObserver.getInstance().notifyDataChange();
    }

    /**
     * Fills, index by index, the display names, user names (phone numbers) and ids of the members.
     */
    public static void getUsrInfoNamesAndUserId(List<MeetingMemberBaseItem> members, String[] names,
                                                String[] phones, long[] userIds) {
        // The three arrays must be at least members.size() long; index i of each belongs to
        // members.get(i).
        for (int i = 0; i < members.size(); i++) {
            MeetingMemberBaseItem member = members.get(i);
            names[i] = EMeetingApplication.getDisplayName(member);
            phones[i] = member.getStrUserName();
            userIds[i] = member.getUlUserID();
        }
    }

    /**
     * The member as a UserInfo (the counterpart of exchangeMMBI).
     */
    public static UserInfo exchangeUser(MeetingMemberBaseItem member) {
        UserInfo user = new UserInfo();
        user.setUlUserID(member.getUlUserID());
        user.setStrUserName(member.getStrUserName());
        user.setStrNickName(member.getStrNickName());
        user.setRemarkName(member.getRemarkName());
        user.setStrEmail(member.getStrEmail());
        user.setSzDomain(member.getSzDomain());
        user.setSzDepart(member.getSzDepart());
        user.setUcStatus(member.getUcStatus());
        user.setUcIsActive(member.getUcIsActive());
        return user;
    }

    /**
     * The user as a meeting member, for a member list.
     */
    public static MeetingMemberBaseItem exchangeMMBI(UserInfo user) {
        // Unlike exchangeUser, this does not copy ucStatus. Neither direction sets owner or
        // contact type.
        MeetingMemberBaseItem member = new MeetingMemberBaseItem();
        member.setUlUserID(user.getUlUserID());
        member.setStrUserName(user.getStrUserName());
        member.setStrNickName(user.getStrNickName());
        member.setRemarkName(user.getRemarkName());
        member.setStrEmail(user.getStrEmail());
        member.setSzDomain(user.getSzDomain());
        member.setSzDepart(user.getSzDepart());
        member.setUcIsActive(user.getUcIsActive());
        return member;
    }

    public static MeetingMemberBaseItem wrapSortModel(SortModel sortModel) {
        return exchangeMMBI(sortModel.getUser());
    }

    /**
     * The first member with this id, or null.
     */
    public static MeetingMemberBaseItem findUserById(List<MeetingMemberBaseItem> members, long ulUserID) {
        for (MeetingMemberBaseItem member : members) {
            if (member.getUlUserID() == ulUserID) {
                return member;
            }
        }
        return null;
    }

    /**
     * The first row whose user has this id, or null.
     */
    public static SortModel find(List<SortModel> list, long ulUserID) {
        for (SortModel sortModel : list) {
            if (sortModel.getUser().getUlUserID() == ulUserID) {
                return sortModel;
            }
        }
        return null;
    }

    /**
     * The user a row stands for.
     */
    public static UserInfo wrap(SortModel sortModel) {
        return sortModel.getUser();
    }

    /**
     * A contact of the HTTP lists as a UserInfo.
     */
    public static UserInfo wrap(UserBean bean) {
        UserInfo user = new UserInfo();
        // The server sends the id as a string, and a non-numeric id throws NumberFormatException.
        // ucStatus, szDepart, owner and contact type are left for the caller to set.
        user.setUlUserID(Long.parseLong(bean.getUserid()));
        user.setStrUserName(bean.getUsername());
        user.setStrNickName(bean.getNickname());
        user.setRemarkName(bean.getRemarkname());
        user.setStrEmail(bean.getEmail());
        user.setSzDomain(bean.getDomain());
        user.setUcIsActive((byte) bean.getIsactive());
        return user;
    }

    /**
     * All contacts of the logged-in user whose user name (phone number) or display name contains
     * the keyword; all of them for an empty or null keyword.
     */
    public List<SortModel> getContactsList(String keyword) {
        return getContactsList(keyword, null);
    }

    /**
     * Like getContactsList(String), limited to one contact type when contactType is not null.
     */
    public List<SortModel> getContactsList(String keyword, String contactType) {
        // The owner is the logged-in user. Without a contactType all contact types are read, so
        // one user may come back several times.
        long ownerId = EMeetingApplication.getUlUserID();
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("ulOwnerID", ownerId);
        if (contactType != null) {
            where.put("contactType", contactType);
        }
        List<UserInfo> users = new DbHelper<UserInfo>().queryForFieldValues(UserInfo.class, where);
        List<SortModel> found = new ArrayList<SortModel>();
        Set<Long> seen = new HashSet<Long>();
        for (UserInfo user : users) {
            // Skips the owner's own row and any user already taken from another contact type,
            // keeping the first row the query returned.
            if (user.getUlUserID() == ownerId || !seen.add(user.getUlUserID())) {
                continue;
            }
            String displayName = EMeetingApplication.getDisplayName(user);
            // Matching is a case-sensitive substring test on the user name and the display name; a
            // null field never matches.
            if (!TextUtils.isEmpty(keyword) && !contains(user.getStrUserName(), keyword)
                    && !contains(displayName, keyword)) {
                continue;
            }
            found.add(toContactItem(user, displayName));
        }
        // Order is letters A to Z with "#" last, then display name within one letter. Example:
        // letters B, #, A sort as A, B, #. The casts hold because toContactItem made every row
        // here. String.valueOf turns a null display name into "null" instead of throwing.
        Collections.sort(found, new Comparator<SortModel>() {
            @Override
            public int compare(SortModel lhs, SortModel rhs) {
                if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
                    return String.valueOf(((ContactItem) lhs).getNickName())
                            .compareTo(String.valueOf(((ContactItem) rhs).getNickName()));
                }
                if (lhs.getSortLetters().equals("#")) {
                    return 1;
                }
                if (rhs.getSortLetters().equals("#")) {
                    return -1;
                }
                return lhs.getSortLetters().compareTo(rhs.getSortLetters());
            }
        });
        // The new rows are built and sorted outside the lock, so the shared list is only held
        // while it is swapped.
        synchronized (items) {
            items.clear();
            items.addAll(found);
        }
        return items;
    }

    /**
     * This model's list, emptied.
     */
    public List<SortModel> getEmptyItems() {
        synchronized (items) {
            items.clear();
        }
        return items;
    }

    /**
     * This model's list, emptied, for an adapter that getContactsList fills later.
     */
    public List<SortModel> getEMptyAdapterItems() {
        return getEmptyItems();
    }

    /**
     * The display name of the contact with this user name (phone number), or null.
     */
    public String qureyName(String userName) {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("strUserName", userName);
        where.put("ulOwnerID", EMeetingApplication.getUlUserID());
        List<UserInfo> users = new DbHelper<UserInfo>().queryForFieldValues(UserInfo.class, where);
        return users.isEmpty() ? null : EMeetingApplication.getDisplayName(users.get(0));
    }

    private static ContactItem toContactItem(UserInfo user, String displayName) {
        ContactItem item = new ContactItem();
        item.setUser(user);
        item.setName(user.getStrUserName());
        item.setNickName(displayName);
        // Both the sort key and the letter header come from the display name, not the user name.
        item.setSortLetters(sortLetter(displayName));
        item.setInfoStatus(infoStatus(user.getUcStatus()));
        return item;
    }

    /**
     * The upper-case first letter of the name's pinyin, or "#".
     */
    private static String sortLetter(String name) {
        // A null name is parsed as "", which yields "#". Only the pinyin's first character
        // matters: a pinyin starting with "z" gives "Z", and one starting with a digit gives "#".
        String pinyin = CharacterParser.getInstance().getSelling(name == null ? "" : name);
        if (pinyin.length() > 0) {
            String letter = pinyin.substring(0, 1).toUpperCase();
            if (letter.matches("[A-Z]")) {
                return letter;
            }
        }
        return "#";
    }

    /**
     * Maps the stored state code like MeetingMemberBaseItem.setUcStatus.
     */
    private static UserInfoStatus infoStatus(byte ucStatus) {
        // Unknown codes, including negative bytes, map to USER_NONE.
        switch (ucStatus) {
            case 0:
                return UserInfoStatus.USER_OFFLINE;
            case 1:
                return UserInfoStatus.USER_ONLINE;
            case 2:
                return UserInfoStatus.USER_IN_ROOM;
            case 3:
                return UserInfoStatus.USER_IN_OTHER_ROOM;
            case 4:
                return UserInfoStatus.USER_NO_ANSWER;
            default:
                return UserInfoStatus.USER_NONE;
        }
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }
}
