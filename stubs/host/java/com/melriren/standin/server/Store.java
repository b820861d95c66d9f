// Stand-in for the meeting server's database: the in-memory state of StandInServer (users, domains,
// friends and friend requests, meeting rooms, running meetings, bulletins, news, lesson videos, the
// app's newest release and uploaded crash logs), seeded from
// seed.json beside this class, and the JSON forms of the app's beans built from it.
package com.melriren.standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory state of the stand-in server. Not thread-safe: StandInServer and HttpApi lock on it.
 */
public class Store {

    /** A company domain with its departments. */
    public static class Domain {
        int id;
        String name;
        List<String> departments = new ArrayList<String>();
    }

    /** A user; userName is the phone number and login name. */
    public static class User {
        long id;
        String userName;
        String password;
        String nickName = "";
        String email = "";
        String province = "";
        String region = "";
        String domain = "";
        String depart = "";
        int active;
        /** Friends' ids; kept symmetric. */
        Set<Long> friends = new LinkedHashSet<Long>();
        /** Remark names this user gave to others, by their id. */
        Map<Long, String> remarks = new HashMap<Long, String>();
    }

    /** A meeting room (classroom), in MeetingBaseItem terms. */
    public static class Room {
        long id;
        String name = "";
        String title = "";
        long creator;
        /** 0 private / 1 public for classrooms, 3 video / 4 audio for call rooms. */
        int type;
        int mode;
        String pass = "";
        String hostPass = "";
        long time;
        int isDefault;
        /** Call rooms (created with time 0) are dropped when their meeting ends. */
        boolean temporary;
        /** Member ids with their member type (1 founder, 2 applicant, 3 invited). */
        Map<Long, Integer> members = new LinkedHashMap<Long, Integer>();
        /** Members already told that the classroom starts soon. */
        Set<Long> reminded = new LinkedHashSet<Long>();
    }

    /** A running meeting in a room. */
    public static class Meeting {
        Room room;
        long start;
        /** Users who joined and have not left. */
        Set<Long> inRoom = new LinkedHashSet<Long>();
        long host;
        Set<Long> speakers = new LinkedHashSet<Long>();
        int mode;
        long tmType;
        /** Broadcast state by member: 0 AV, 1 video, 2 audio (3 none is not kept). */
        Map<Long, Long> brocast = new LinkedHashMap<Long, Long>();
        /** Open invitations: invitee id to inviter id. */
        Map<Long, Long> invites = new LinkedHashMap<Long, Long>();
    }

    /** A native bulletin (MessageBean), kept until it has been delivered once. */
    public static class Bulletin {
        long toUid;
        int ucType;
        long fromUid;
        String fromNick = "";
        String msg = "";
        long time;
        boolean delivered;
    }

    /** A news or company notice served over HTTP (MessageItemBean). */
    public static class News {
        long msgid;
        int domainid;
        String timestamp;
        String msgtime;
        String msgtitle;
        String msgintro;
        String msgpreview;
        String msgurl;
    }

    /** A lesson video offered on the resource page; its bytes are computed from its id. */
    static class Video {
        String id;
        String name;
        String title;
        int size;

        byte[] bytes() {
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                data[i] = (byte) (id.hashCode() + i * 7);
            }
            return data;
        }
    }

    /** The newest release of the app that updateApp.jspx offers. */
    static class App {
        String name;
        String version;
    }

    /** A friend request in the seed file. */
    static class Request {
        long from;
        long to;
    }

    /** The layout of seed.json. */
    static class Seed {
        List<Domain> domains;
        List<User> users;
        List<Request> friendRequests;
        List<Room> rooms;
        List<News> messages;
        JsonArray menus;
        List<Video> videos;
        App app;
    }

    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final List<Domain> domains = new ArrayList<Domain>();
    final Map<Long, Room> rooms = new LinkedHashMap<Long, Room>();
    /** Running meetings by meeting (room) id. */
    final Map<Long, Meeting> meetings = new LinkedHashMap<Long, Meeting>();
    final List<Bulletin> bulletins = new ArrayList<Bulletin>();
    final List<News> news = new ArrayList<News>();
    JsonArray menus = new JsonArray();
    /** Domain applications (CSMApplyJoinDomain) waiting for approval: user id to domain. */
    final Map<Long, String> domainApplications = new LinkedHashMap<Long, String>();
    /** SMS sent through sendSms.jspx, as {phonenum, body}. */
    final List<JsonObject> smsSent = new ArrayList<JsonObject>();
    /** The last SMS code getMessageCode.jspx sent, by phone number. */
    final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Avatars uploaded through uploadHeadPic.jspx, by user id; served as the user's picHead. */
    final Map<Long, byte[]> headPictures = new HashMap<Long, byte[]>();
    /** Feedback sent through createFeedback.jspx, as {userid, platform, detail}. */
    final List<JsonObject> feedback = new ArrayList<JsonObject>();
    final List<Video> videos = new ArrayList<Video>();
    App app;
    /** Crash logs uploaded through uploadlog.jspx, as {name, text}. */
    final List<JsonObject> crashLogs = new ArrayList<JsonObject>();
    private long nextRoomId = 6001;
    private long nextUserId = 1;

    /**
     * Loads seed.json from beside this class.
     */
    public static Store seeded() {
        Store store = new Store();
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)) {
            store.load(new Gson().fromJson(in, Seed.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        return store;
    }

    private void load(Seed seed) {
        domains.addAll(seed.domains);
        for (User u : seed.users) {
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (User u : seed.users) {
            for (long f : u.friends) {
                users.get(f).friends.add(u.id);
            }
        }
        for (Request r : seed.friendRequests) {
            addFriendRequest(users.get(r.from), users.get(r.to), System.currentTimeMillis() / 1000);
        }
        for (Room r : seed.rooms) {
            r.members.put(r.creator, 1);
            rooms.put(r.id, r);
            nextRoomId = Math.max(nextRoomId, r.id + 1);
        }
        for (News n : seed.messages) {
            addNews(n);
        }
        menus = seed.menus;
        videos.addAll(seed.videos);
        app = seed.app;
    }

    // ---- lookups ----

    User userByName(String userName) {
        for (User u : users.values()) {
            if (u.userName.equals(userName)) {
                return u;
            }
        }
        return null;
    }

    Domain domain(String name) {
        for (Domain d : domains) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    int domainId(User u) {
        Domain d = domain(u.domain);
        return d == null ? 0 : d.id;
    }

    /** The users of the same domain, the user included. */
    List<User> colleagues(User u) {
        List<User> list = new ArrayList<User>();
        if (u.domain.isEmpty()) {
            list.add(u);
            return list;
        }
        for (User other : users.values()) {
            if (other.domain.equals(u.domain)) {
                list.add(other);
            }
        }
        return list;
    }

    /** Friends and colleagues of u, without u: whom u's presence concerns. */
    Set<Long> related(User u) {
        Set<Long> ids = new LinkedHashSet<Long>(u.friends);
        for (User c : colleagues(u)) {
            ids.add(c.id);
        }
        ids.remove(u.id);
        return ids;
    }

    /** The meeting the user is in, or null. */
    Meeting meetingOf(long uid) {
        for (Meeting m : meetings.values()) {
            if (m.inRoom.contains(uid)) {
                return m;
            }
        }
        return null;
    }

    /** The room a meeting number ("9" + the owner's user name) calls: the default room first. */
    Room roomByNumber(String number) {
        Room found = null;
        for (Room r : rooms.values()) {
            if (!r.temporary && number.equals(meetingNumber(r)) && (found == null || r.isDefault == 1)) {
                found = r;
            }
        }
        return found;
    }

    String meetingNumber(Room r) {
        return "9" + users.get(r.creator).userName;
    }

    String displayName(User u) {
        return u.nickName.isEmpty() ? u.userName : u.nickName;
    }

    // ---- changes ----

    /** A registered account, not yet active and without a profile; null when the name is taken. */
    User newUser(String userName, String password) {
        if (userByName(userName) != null) {
            return null;
        }
        User u = new User();
        u.id = nextUserId++;
        u.userName = userName;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    Room newRoom(User creator, JsonObject item) {
        Room r = new Room();
        r.id = nextRoomId++;
        r.creator = creator.id;
        r.name = str(item, "strMeetingName");
        r.title = str(item, "strMeetingTitle");
        r.type = item.has("ucMeetingType") ? item.get("ucMeetingType").getAsInt() : 0;
        r.mode = item.has("ucMeetingMode") ? item.get("ucMeetingMode").getAsInt() : 0;
        r.pass = str(item, "szPass");
        r.time = item.has("ulMeetingTime") ? item.get("ulMeetingTime").getAsLong() : 0;
        r.temporary = r.time == 0;
        r.members.put(creator.id, 1);
        rooms.put(r.id, r);
        return r;
    }

    Bulletin addFriendRequest(User from, User to, long timeSeconds) {
        return addBulletin(to.id, 1, from, "<nickname=" + from.nickName + "><szdomain=" + from.domain + ">",
                timeSeconds);
    }

    /** A bulletin of ucType for toUid, sent by from. */
    Bulletin addBulletin(long toUid, int ucType, User from, String msg, long timeSeconds) {
        Bulletin b = new Bulletin();
        b.toUid = toUid;
        b.ucType = ucType;
        b.fromUid = from.id;
        b.fromNick = from.nickName;
        b.msg = msg;
        b.time = timeSeconds;
        bulletins.add(b);
        return b;
    }

    void addNews(News n) {
        if (n.msgid == 0) {
            n.msgid = news.size() + 1;
        }
        if (n.timestamp == null) {
            n.timestamp = String.valueOf(System.currentTimeMillis());
        }
        if (n.msgtime == null) {
            n.msgtime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new java.util.Date(Long.parseLong(n.timestamp)));
        }
        if (n.msgpreview == null) {
            n.msgpreview = "/binzu/upload/msg/" + n.msgid + ".png";
        }
        if (n.msgurl == null) {
            n.msgurl = "/binzu/msg/" + n.msgid + ".html";
        }
        news.add(n);
    }

    News newsById(long msgid) {
        for (News n : news) {
            if (n.msgid == msgid) {
                return n;
            }
        }
        return null;
    }

    // ---- JSON forms of the app's beans (field names as in com.melriren.bean) ----

    /**
     * UserInfo of u as viewer sees it (viewer's remark name, u's presence). The password only goes
     * to u itself.
     */
    JsonObject userInfo(User u, User viewer, int presence) {
        JsonObject o = new JsonObject();
        o.addProperty("ulUserID", u.id);
        o.addProperty("strUserName", u.userName);
        o.addProperty("strNickName", u.nickName);
        o.addProperty("strPassword", u == viewer ? u.password : "");
        o.addProperty("strEmail", u.email);
        o.addProperty("strPostalcode", u.depart);
        o.addProperty("strProvince", u.province);
        o.addProperty("strRegion", u.region);
        o.addProperty("strMobile", u.userName);
        o.addProperty("szDomain", u.domain);
        o.addProperty("szDepart", u.depart);
        o.addProperty("ucIsActive", u.active);
        o.addProperty("ucStatus", presence);
        o.addProperty("remarkName", remark(viewer, u));
        o.addProperty("isfriend", viewer != null && viewer.friends.contains(u.id) ? 1 : 0);
        return o;
    }

    /** UserBean of u as viewer sees it (HTTP contact lists). */
    JsonObject userBean(User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", String.valueOf(u.id));
        o.addProperty("username", u.userName);
        o.addProperty("nickname", u.nickName);
        o.addProperty("remarkname", remark(viewer, u));
        o.addProperty("picHead", "/binzu/upload/head/" + u.id + ".png");
        o.addProperty("email", u.email);
        o.addProperty("domain", u.domain);
        o.addProperty("isactive", u.active);
        return o;
    }

    private String remark(User viewer, User u) {
        String remark = viewer == null ? null : viewer.remarks.get(u.id);
        return remark == null ? "" : remark;
    }

    /** MeetingBaseItem of a room, with the mode and state of its meeting when one runs. */
    JsonObject meetingBaseItem(Room r) {
        Meeting m = meetings.get(r.id);
        JsonObject o = new JsonObject();
        o.addProperty("ulMeetingID", r.id);
        o.addProperty("strMeetingName", r.name);
        o.addProperty("strMeetingTitle", r.title);
        o.addProperty("strCreatorNickName", users.get(r.creator).nickName);
        o.addProperty("ucMeetingMode", m == null ? r.mode : m.mode);
        o.addProperty("ulCreatorID", r.creator);
        o.addProperty("ucMeetingType", r.type);
        o.addProperty("ucMeetingStatus", m == null ? 0 : 2);
        o.addProperty("ulStartTime", m == null ? 0 : m.start / 1000);
        o.addProperty("szPass", r.pass);
        o.addProperty("szHostPass", r.hostPass);
        o.addProperty("ulMeetingTime", r.time);
        o.addProperty("strMeetingNum", meetingNumber(r));
        o.addProperty("nDefaultMeeting", r.isDefault);
        return o;
    }

    /** MeetingMemberBaseItem of member u of room r, as viewer sees it. */
    JsonObject memberItem(Room r, User u, User viewer, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("ulMeetingID", r.id);
        o.addProperty("ulUserID", u.id);
        o.addProperty("strUserName", u.userName);
        o.addProperty("strNickName", u.nickName);
        o.addProperty("strEmail", u.email);
        o.addProperty("strMobile", u.userName);
        o.addProperty("szDomain", u.domain);
        o.addProperty("szDepart", u.depart);
        o.addProperty("remarkName", remark(viewer, u));
        o.addProperty("ucIsActive", u.active);
        o.addProperty("ucStatus", status);
        Integer type = r.members.get(u.id);
        o.addProperty("ucMemberType", type == null ? 3 : type);
        return o;
    }

    /** MessageBean of a bulletin. */
    JsonObject messageBean(Bulletin b) {
        JsonObject o = new JsonObject();
        o.addProperty("ulUID", b.toUid);
        o.addProperty("ulFromUID", b.fromUid);
        o.addProperty("szFromNickName", b.fromNick);
        o.addProperty("ulToUID", b.toUid);
        o.addProperty("ulTime", b.time);
        o.addProperty("szMsg", b.msg);
        o.addProperty("ucType", b.ucType);
        o.addProperty("flag", 0);
        return o;
    }

    /** Departments of u's domain with their users, as the ContactsBean "department" list. */
    JsonArray departments(User viewer) {
        Map<String, JsonArray> byDepart = new LinkedHashMap<String, JsonArray>();
        Domain d = domain(viewer.domain);
        if (d != null) {
            for (String name : d.departments) {
                byDepart.put(name, new JsonArray());
            }
        }
        for (User u : colleagues(viewer)) {
            String name = u.depart.isEmpty() ? "未分组" : u.depart;
            if (!byDepart.containsKey(name)) {
                byDepart.put(name, new JsonArray());
            }
            byDepart.get(name).add(userBean(u, viewer));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byDepart.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("departmentname", e.getKey());
            o.add("users", e.getValue());
            list.add(o);
        }
        return list;
    }

    /** A string field of a bean sent by the app; Gson leaves out null fields. */
    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
