// Stand-in for the meeting server that the native client library `clientsess` talks to, and (through
// HttpApi) for its HTTP backend on port 8888. Plain Java, bound to 127.0.0.1. Signalling is one JSON
// object per line: requests {"op": native method name, "args": [...]}, events {"ev": callback name,
// "ccn": true for IConfControlNotify, "args": [...]}; beans travel with the app's bean field names.
package com.melriren.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The stand-in meeting server: keeps the state in a {@link Store}, answers each request from it and
 * routes every event to the logged-in clients it concerns.
 */
public class StandInServer implements Closeable {

    public static final int DEFAULT_PORT = 4888;
    public static final int DEFAULT_HTTP_PORT = 8888;

    /** Presence values (UserInfo.ucStatus / MeetingMemberBaseItem.ucStatus). */
    private static final int OFFLINE = 0;
    private static final int ONLINE = 1;
    private static final int IN_ROOM = 2;
    private static final int IN_OTHER_ROOM = 3;

    /** OnModifyMeeting / OnDeleteMeetingRoom codes: 8 and 21 are the app's success codes. */
    private static final int MODIFY_OK = 8;
    private static final int MODIFY_REFUSED = 9;
    private static final int DELETE_OK = 21;
    private static final int DELETE_REFUSED = 22;

    private final Store store;
    private final ServerSocket serverSocket;
    private final HttpApi http;
    /** Logged-in sessions by user id. Guarded by store. */
    private final Map<Long, Session> online = new HashMap<Long, Session>();
    private final List<Session> sessions = new ArrayList<Session>();

    /**
     * Starts the server with the seed data.
     *
     * @param port     signalling port; 0 picks a free one below 32768, because the app keeps the port
     *                 in a short
     * @param httpPort HTTP port; 0 picks any free one
     */
    public static StandInServer start(int port, int httpPort) throws IOException {
        return new StandInServer(Store.seeded(), port, httpPort);
    }

    private StandInServer(Store store, int port, int httpPort) throws IOException {
        this.store = store;
        this.serverSocket = bind(port);
        this.http = new HttpApi(store, httpPort);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "standin-accept");
        accept.setDaemon(true);
        accept.start();
        Thread remind = new Thread(new Runnable() {
            @Override
            public void run() {
                remindLoop();
            }
        }, "standin-remind");
        remind.setDaemon(true);
        remind.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT;
        StandInServer server = start(port, httpPort);
        System.out.println("stand-in server: signalling 127.0.0.1:" + server.getPort()
                + ", http 127.0.0.1:" + server.getHttpPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public int getHttpPort() {
        return http.getPort();
    }

    @Override
    public void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        http.stop();
        synchronized (store) {
            for (Session s : new ArrayList<Session>(sessions)) {
                s.close();
            }
        }
    }

    private static ServerSocket bind(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        if (port != 0) {
            ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(loopback, port));
            return socket;
        }
        Random random = new Random();
        for (int i = 0; ; i++) {
            try {
                return new ServerSocket(20000 + random.nextInt(32768 - 20000), 50, loopback);
            } catch (BindException e) {
                if (i == 100) {
                    throw e;
                }
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Session s = new Session(serverSocket.accept());
                synchronized (store) {
                    sessions.add(s);
                }
                Thread t = new Thread(s, "standin-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- queries and actions for tests ----

    /** Id of the user with this user name (phone), or 0. */
    public long userId(String userName) {
        synchronized (store) {
            Store.User u = store.userByName(userName);
            return u == null ? 0 : u.id;
        }
    }

    public boolean isOnline(long uid) {
        synchronized (store) {
            return online.containsKey(uid);
        }
    }

    public boolean areFriends(long a, long b) {
        synchronized (store) {
            return store.users.get(a).friends.contains(b);
        }
    }

    public String nickName(long uid) {
        synchronized (store) {
            return store.users.get(uid).nickName;
        }
    }

    /**
     * Adds an active user (password 123456) to a department of a domain, as the backend's admin
     * would; with friends, they become friends of each other. Returns the new id.
     */
    public long addUser(String userName, String nickName, String domain, String depart, long... friends) {
        synchronized (store) {
            Store.User u = new Store.User();
            u.id = 1;
            for (long id : store.users.keySet()) {
                u.id = Math.max(u.id, id + 1);
            }
            u.userName = userName;
            u.password = "123456";
            u.nickName = nickName;
            u.domain = domain;
            u.depart = depart;
            u.active = 1;
            store.users.put(u.id, u);
            for (long f : friends) {
                u.friends.add(f);
                store.users.get(f).friends.add(u.id);
            }
            return u.id;
        }
    }

    /** The remark name this user gave to another, or "". */
    public String remarkName(long uid, long other) {
        synchronized (store) {
            return store.users.get(uid).remarks.getOrDefault(other, "");
        }
    }

    /** Users in the running meeting of this room (empty when none runs). */
    public Set<Long> meetingMembers(long meetingId) {
        synchronized (store) {
            Store.Meeting m = store.meetings.get(meetingId);
            return m == null ? new LinkedHashSet<Long>() : new LinkedHashSet<Long>(m.inRoom);
        }
    }

    /** Member ids of the room with this name (empty when there is none). */
    public Set<Long> roomMembers(String roomName) {
        synchronized (store) {
            for (Store.Room r : store.rooms.values()) {
                if (r.name.equals(roomName)) {
                    return new LinkedHashSet<Long>(r.members.keySet());
                }
            }
            return new LinkedHashSet<Long>();
        }
    }

    /** The domain this user applied to join, or null. */
    public String domainApplication(long uid) {
        synchronized (store) {
            return store.domainApplications.get(uid);
        }
    }

    /** SMS sent through the HTTP backend, as {phonenum, body}. */
    public List<JsonObject> smsSent() {
        synchronized (store) {
            return new ArrayList<JsonObject>(store.smsSent);
        }
    }

    /** The SMS code last sent to this phone, as its owner reads it; null when none was sent. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** The avatar this user uploaded, or null. */
    public byte[] headPicture(long uid) {
        synchronized (store) {
            return store.headPictures.get(uid);
        }
    }

    /** E-mail, department and domain of a user, as the server keeps them. */
    public String[] profile(long uid) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            return new String[] {u.email, u.depart, u.domain};
        }
    }

    /** Feedback sent through the HTTP backend, as {userid, platform, detail}. */
    public List<JsonObject> feedback() {
        synchronized (store) {
            return new ArrayList<JsonObject>(store.feedback);
        }
    }

    /** Crash logs uploaded through the HTTP backend, as {name, text}. */
    public List<JsonObject> crashLogs() {
        synchronized (store) {
            return new ArrayList<JsonObject>(store.crashLogs);
        }
    }

    /** Releases a new version of the app: the update check offers it to older versions. */
    public void releaseApp(String version) {
        synchronized (store) {
            store.app.version = version;
        }
    }

    /** Sends files at this many bytes per second from now on, like a slow network; 0 = at once. */
    public void setDownloadRate(int bytesPerSecond) {
        http.downloadRate = bytesPerSecond;
    }

    /**
     * Publishes a news item (domain 0) or a company notice and tells the logged-in users it concerns
     * with OnNewSysMsg; they fetch it over HTTP.
     *
     * @return the message id
     */
    public long publishNews(int domainId, String title, String intro) {
        synchronized (store) {
            Store.News n = new Store.News();
            n.domainid = domainId;
            n.msgtitle = title;
            n.msgintro = intro;
            store.addNews(n);
            for (Session s : online.values()) {
                if (domainId == 0 || store.domainId(s.user) == domainId) {
                    s.send("OnNewSysMsg", false, n.msgid);
                }
            }
            return n.msgid;
        }
    }

    /**
     * The media side measured a member's network (0 good to 4 dropped): everyone in that
     * member's meeting gets OnNetStatusChanged.
     */
    public void reportNetStatus(long uid, int netStatus) {
        synchronized (store) {
            Store.Meeting m = store.meetingOf(uid);
            if (m != null) {
                ccnToRoom(m, "OnNetStatusChanged", uid, netStatus);
            }
        }
    }

    // ---- routing ----

    private void to(long uid, String ev, Object... args) {
        Session s = online.get(uid);
        if (s != null) {
            s.send(ev, false, args);
        }
    }

    private void ccnTo(long uid, String ev, Object... args) {
        Session s = online.get(uid);
        if (s != null) {
            s.send(ev, true, args);
        }
    }

    private void toRoom(Store.Meeting m, String ev, Object... args) {
        for (long uid : m.inRoom) {
            to(uid, ev, args);
        }
    }

    private void ccnToRoom(Store.Meeting m, String ev, Object... args) {
        for (long uid : m.inRoom) {
            ccnTo(uid, ev, args);
        }
    }

    private int presence(long uid) {
        if (!online.containsKey(uid)) {
            return OFFLINE;
        }
        return store.meetingOf(uid) == null ? ONLINE : IN_ROOM;
    }

    /** Status of a room member as seen in meeting m. */
    private int memberStatus(Store.Meeting m, long uid) {
        if (m != null && m.inRoom.contains(uid)) {
            return IN_ROOM;
        }
        int p = presence(uid);
        return p == IN_ROOM ? IN_OTHER_ROOM : p;
    }

    /** Tells friends and colleagues about a presence change (UpdateUserMeetingInfo). */
    private void presenceChanged(long uid, long meetingId, int state, int meetingType) {
        for (long other : store.related(store.users.get(uid))) {
            to(other, "UpdateUserMeetingInfo", uid, meetingId, state, meetingType);
        }
    }

    /** Tells running meetings that have uid as a member, not in the room, its new state. */
    private void memberPresenceChanged(long uid, int state) {
        for (Store.Meeting m : store.meetings.values()) {
            if (m.room.members.containsKey(uid) && !m.inRoom.contains(uid)) {
                toRoom(m, "OnUpdateUserStatus", m.room.id, uid, state);
            }
        }
    }

    // ---- requests ----

    private void handle(Session s, String op, Args a) {
        if (op.equals("CSMLogin")) {
            login(s, a.s(0), a.s(1));
            return;
        }
        if (op.equals("CSMRegisiterUser")) {
            // 0 when the account was created; 1 when the user name is taken.
            s.send("OnRegisiterUser", false, store.newUser(a.s(0), a.s(1)) == null ? 1 : 0);
            return;
        }
        Store.User me = s.user;
        if (me == null) {
            return;
        }
        Store.Meeting current = store.meetingOf(me.id);
        switch (op) {
            case "CSMLogout":
                logout(s);
                break;
            case "CSMGetBulletinMsg":
                for (Store.Bulletin b : store.bulletins) {
                    if (b.toUid == me.id && !b.delivered) {
                        b.delivered = true;
                        s.send("OnFetchBulletin", false, store.messageBean(b));
                    }
                }
                break;
            case "CSMGetUserInfo": {
                Store.User u = store.userByName(a.s(0));
                if (u == null) {
                    s.send("OnGetDesUserInfo", false, new JsonObject(), 1);
                } else {
                    s.send("OnGetDesUserInfo", false, store.userInfo(u, me, presence(u.id)), 0);
                }
                break;
            }
            case "CallMeetingNum": {
                Store.Room r = store.roomByNumber(a.s(0));
                if (r == null) {
                    s.send("OnCallMeetingNum", false, new JsonObject(), a.s(0), 1);
                } else {
                    s.send("OnCallMeetingNum", false, store.meetingBaseItem(r), a.s(0), 0);
                }
                break;
            }
            case "CSMModifyUserInfo":
                s.send("OnModifyUserInfo", false, modifyUser(me, a.o(0)));
                break;
            case "CSMFetchAllUser":
                for (long f : me.friends) {
                    s.send("OnFriendItem", false, store.userInfo(store.users.get(f), me, presence(f)));
                }
                s.send("OnFetchAllUserEnd", false);
                break;
            case "CSMAddFriend":
                addFriend(me, store.users.get(a.l(0)));
                break;
            case "CSMAcceptFriend":
                answerFriend(me, store.users.get(a.l(0)), true);
                break;
            case "CSMRejectFriend":
                answerFriend(me, store.users.get(a.l(0)), false);
                break;
            case "CSMDeleteFriend": {
                Store.User u = store.users.get(a.l(0));
                if (u != null && me.friends.remove(u.id)) {
                    u.friends.remove(me.id);
                    s.send("OnDeleteFriend", false, u.id);
                    to(u.id, "OnDeleteFriend", me.id);
                }
                break;
            }
            case "CSMSetRemarkName":
                if (store.users.containsKey(a.l(0))) {
                    me.remarks.put(a.l(0), a.s(1));
                    s.send("OnSetRemarkName", false, 0);
                } else {
                    s.send("OnSetRemarkName", false, 1);
                }
                break;
            case "CSMApplyJoinDomain":
                store.domainApplications.put(me.id, a.s(0));
                break;
            case "CSMGetHeldMeeting":
                for (Store.Room r : store.rooms.values()) {
                    if (!r.temporary && r.members.containsKey(me.id)) {
                        s.send("OnHeldMeetingBaseItem", false, store.meetingBaseItem(r));
                    }
                }
                break;
            case "CSMGetMeetingMembersByMeetingID": {
                Store.Room r = store.rooms.get(a.l(0));
                if (r != null) {
                    int left = r.members.size();
                    for (long uid : r.members.keySet()) {
                        left--;
                        s.send("OnMeetingMemberInfo", false, r.id, uid,
                                store.displayName(store.users.get(uid)), left == 0 ? 1 : 0);
                    }
                }
                break;
            }
            case "CreateRoomMetting": {
                Store.Room r = store.newRoom(me, a.o(0));
                s.send("OnRoomMeetingCreateOver", false, store.meetingBaseItem(r));
                break;
            }
            case "CSMUpdataMeetingRoom": {
                JsonObject item = a.o(0);
                Store.Room r = store.rooms.get(item.get("ulMeetingID").getAsLong());
                if (r != null && r.creator == me.id) {
                    r.name = Store.str(item, "strMeetingName");
                    r.title = Store.str(item, "strMeetingTitle");
                    r.pass = Store.str(item, "szPass");
                    r.type = item.get("ucMeetingType").getAsInt();
                    r.mode = item.get("ucMeetingMode").getAsInt();
                    s.send("OnModifyMeeting", false, MODIFY_OK, me.id, store.meetingBaseItem(r));
                } else {
                    s.send("OnModifyMeeting", false, MODIFY_REFUSED, me.id, item);
                }
                break;
            }
            case "DeleteMeetingRoom": {
                Store.Room r = store.rooms.get(a.l(0));
                if (r != null && r.creator == me.id && !store.meetings.containsKey(r.id)) {
                    store.rooms.remove(r.id);
                    s.send("OnDeleteMeetingRoom", false, DELETE_OK, r.id);
                    for (long uid : r.members.keySet()) {
                        if (uid != me.id) {
                            to(uid, "UpdateMeetingStatus", r.id, 0);
                            classroomNotice(uid, 12, r);
                        }
                    }
                } else {
                    s.send("OnDeleteMeetingRoom", false, DELETE_REFUSED, a.l(0));
                }
                break;
            }
            case "CSMJoinMeetingRoom":
                join(me, a.l(0));
                break;
            case "AddMeetingMember": {
                Store.Room r = store.rooms.get(a.l(0));
                Store.User u = store.users.get(a.l(1));
                if (r == null || u == null) {
                    s.send("OnAddMeetingMember", false, 1, a.l(0), a.l(1));
                    break;
                }
                if (!r.members.containsKey(u.id)) {
                    r.members.put(u.id, a.i(2));
                    if (!r.temporary && u != me) {
                        classroomNotice(u.id, r.time > 0 ? 11 : 15, r);
                    }
                }
                s.send("OnAddMeetingMember", false, 0, r.id, u.id);
                Store.Meeting m = store.meetings.get(r.id);
                if (m != null && !m.inRoom.contains(u.id)) {
                    for (long uid : m.inRoom) {
                        to(uid, "OnMemberBaseItem",
                                store.memberItem(r, u, store.users.get(uid), memberStatus(m, u.id)));
                    }
                }
                break;
            }
            case "InviteMemberToMeeting": {
                Store.Meeting m = store.meetings.get(a.l(0));
                long invitee = a.l(1);
                if (m != null && m.inRoom.contains(me.id) && !m.inRoom.contains(invitee)
                        && store.users.containsKey(invitee)) {
                    m.invites.put(invitee, me.id);
                    to(invitee, "OnIEMMeetingInvite", m.room.id, me.id, m.room.type, store.displayName(me));
                }
                break;
            }
            case "DeleteMeetingMember": {
                Store.Room r = store.rooms.get(a.l(0));
                long uid = a.l(1);
                if (r == null || r.members.remove(uid) == null) {
                    break;
                }
                if (!r.temporary && uid != me.id) {
                    classroomNotice(uid, 16, r);
                }
                s.send("OnDeleteMeetingMember", false, 0, r.id, uid);
                Store.Meeting m = store.meetings.get(r.id);
                if (m != null) {
                    m.invites.remove(uid);
                    for (long other : m.inRoom) {
                        if (other != me.id && other != uid) {
                            to(other, "OnDeleteMeetingMember", 0, r.id, uid);
                        }
                    }
                }
                break;
            }
            case "KickOutMeetingMember": {
                Store.Meeting m = store.meetings.get(a.l(0));
                long uid = a.l(1);
                if (m != null && m.inRoom.contains(me.id) && m.inRoom.contains(uid) && uid != me.id) {
                    to(uid, "OnKickOutMeetingMember", m.room.id, uid);
                    m.room.members.remove(uid);
                    leave(uid, m, true);
                }
                break;
            }
            case "CSMAcceptInvitation": {
                Store.Meeting m = store.meetings.get(a.l(1));
                if (m != null) {
                    Long inviter = m.invites.remove(me.id);
                    to(inviter == null ? a.l(2) : inviter, "OnAcceptJoinMeeting", m.room.id, me.id);
                    join(me, m.room.id);
                }
                break;
            }
            case "CSMRejectInvitation": {
                Store.Meeting m = store.meetings.get(a.l(1));
                if (m != null) {
                    Long inviter = m.invites.remove(me.id);
                    to(inviter == null ? a.l(2) : inviter, "OnRejectJoinMeeting", m.room.id, me.id, a.l(3));
                }
                break;
            }
            case "ExitMeeting":
                if (current != null && current.room.id == a.l(0)) {
                    leave(me.id, current, false);
                }
                break;
            default:
                meetingControl(me, current, op, a);
                break;
        }
    }

    /**
     * The ConferenceMgr requests, all about the caller's current meeting m. Only JudgeFreeChannel
     * is answered outside a meeting (all channels free).
     */
    private void meetingControl(Store.User me, Store.Meeting m, String op, Args a) {
        if (m == null) {
            if (op.equals("JudgeFreeChannel")) {
                to(me.id, "OnMemberVideoChannelPossessed", me.id, a.i(1), a.i(3));
            }
            return;
        }
        long mid = m.room.id;
        switch (op) {
            case "SetBrocastMember": {
                long uid = a.l(0);
                long state = a.l(1);
                if (!m.inRoom.contains(uid)) {
                    break;
                }
                if (state == 3) {
                    m.brocast.remove(uid);
                } else {
                    m.brocast.put(uid, state);
                }
                toRoom(m, "OnBrocastMember", mid, uid, state);
                break;
            }
            case "JudgeFreeChannel": {
                int used = 0;
                for (Map.Entry<Long, Long> e : m.brocast.entrySet()) {
                    if (e.getKey() != me.id && (e.getValue() == 0 || e.getValue() == 1)) {
                        used++;
                    }
                }
                to(me.id, "OnMemberVideoChannelPossessed", me.id, a.i(1), Math.max(0, a.i(3) - used));
                break;
            }
            case "ApplyMeetingSpokenMan":
                ccnTo(m.host, "OnApplySpokenMan", mid, a.l(1));
                break;
            case "SetMeetingSpokenMan":
                m.speakers.add(a.l(1));
                ccnToRoom(m, "OnSetSpokenMan", mid, a.l(1));
                break;
            case "ReleaseMeetingSpokenMan":
                m.speakers.remove(a.l(1));
                ccnToRoom(m, "OnReleaseSpokenMan", mid, a.l(1));
                break;
            case "SetMeetingHostMan":
                if (a.i(2) == 1) {
                    m.host = a.l(1);
                    ccnToRoom(m, "OnSetHostMan", a.l(1), mid);
                } else {
                    m.host = m.room.creator;
                    ccnToRoom(m, "OnReleaseHostMan", a.l(1));
                }
                break;
            case "SetMeetingTMType":
                m.tmType = a.l(0);
                ccnToRoom(m, "OnSetMeetingTMType", m.tmType, mid);
                break;
            case "SetMeetingMode":
                m.mode = a.i(1);
                ccnToRoom(m, "OnSetMeetingMode", mid, m.mode);
                break;
            default:
                break;
        }
    }

    private void login(Session s, String userName, String password) {
        Store.User u = store.userByName(userName);
        if (u == null) {
            s.send("OnShowErrorMessage", false, 63);
            return;
        }
        if (!u.password.equals(password)) {
            s.send("OnShowErrorMessage", false, 62);
            return;
        }
        if (s.user != null && s.user != u) {
            logout(s);
        }
        Session old = online.get(u.id);
        if (old != null && old != s) {
            // Logged in elsewhere: the old session is told (error 2) and loses its meeting.
            old.send("OnDisconnected", false, 2);
            old.user = null;
            Store.Meeting m = store.meetingOf(u.id);
            if (m != null) {
                leave(u.id, m, false);
            }
        }
        s.user = u;
        online.put(u.id, s);
        s.send("OnGetUserInfo", false, store.userInfo(u, u, ONLINE), store.domainId(u));
        s.send("OnMemberLogin", false, 0, u.id);
        if (old == null) {
            presenceChanged(u.id, 0, ONLINE, 0);
            memberPresenceChanged(u.id, ONLINE);
        }
    }

    private void logout(Session s) {
        Store.User u = s.user;
        if (u == null) {
            return;
        }
        s.user = null;
        if (online.get(u.id) != s) {
            return;
        }
        Store.Meeting m = store.meetingOf(u.id);
        if (m != null) {
            leave(u.id, m, false);
        }
        online.remove(u.id);
        presenceChanged(u.id, 0, OFFLINE, 0);
        memberPresenceChanged(u.id, OFFLINE);
    }

    /**
     * CSMModifyUserInfo: 0 when saved, 1 when the nickname is empty, the domain unknown or the
     * e-mail address has no "@".
     */
    private int modifyUser(Store.User u, JsonObject info) {
        String nick = Store.str(info, "strNickName");
        String domain = Store.str(info, "szDomain");
        String email = Store.str(info, "strEmail");
        if (nick.isEmpty() || (!domain.isEmpty() && store.domain(domain) == null)
                || (!email.isEmpty() && !email.contains("@"))) {
            return 1;
        }
        u.nickName = nick;
        u.domain = domain;
        u.email = email;
        u.province = Store.str(info, "strProvince");
        u.region = Store.str(info, "strRegion");
        // The app edits its own department as strPostalcode (the profile screens show it from there).
        u.depart = Store.str(info, "strPostalcode");
        u.active = info.get("ucIsActive").getAsInt();
        String password = Store.str(info, "strPassword");
        if (!password.isEmpty()) {
            u.password = password;
        }
        return 0;
    }

    private void addFriend(Store.User me, Store.User u) {
        if (u == null || u == me || me.friends.contains(u.id)) {
            return;
        }
        Store.Bulletin b = store.addFriendRequest(me, u, System.currentTimeMillis() / 1000);
        Session s = online.get(u.id);
        if (s != null) {
            b.delivered = true;
            s.send("OnFetchBulletin", false, store.messageBean(b));
        }
    }

    private void answerFriend(Store.User me, Store.User from, boolean accept) {
        if (from == null) {
            return;
        }
        boolean asked = false;
        for (Store.Bulletin b : new ArrayList<Store.Bulletin>(store.bulletins)) {
            if (b.ucType == 1 && ((b.fromUid == from.id && b.toUid == me.id)
                    || (b.fromUid == me.id && b.toUid == from.id))) {
                asked |= b.toUid == me.id;
                store.bulletins.remove(b);
            }
        }
        if (asked && accept) {
            me.friends.add(from.id);
            from.friends.add(me.id);
            to(me.id, "OnAddFriend", store.userInfo(from, me, presence(from.id)));
            to(from.id, "OnAddFriend", store.userInfo(me, from, presence(me.id)));
        }
        if (asked) {
            // The requester's system message: 2 accepted, 3 rejected.
            bulletin(from.id, accept ? 2 : 3, me, "");
        }
    }

    /** Keeps a bulletin for toUid and sends it at once when toUid is logged in, else at its CSMGetBulletinMsg. */
    private void bulletin(long toUid, int ucType, Store.User from, String msg) {
        Store.Bulletin b = store.addBulletin(toUid, ucType, from, msg, System.currentTimeMillis() / 1000);
        Session s = online.get(toUid);
        if (s != null) {
            b.delivered = true;
            s.send("OnFetchBulletin", false, store.messageBean(b));
        }
    }

    /**
     * A classroom notice to uid about room r: 11 invited to a scheduled classroom, 12 classroom
     * dissolved, 14 it starts soon, 15 added to a classroom, 16 removed from it.
     */
    private void classroomNotice(long uid, int ucType, Store.Room r) {
        Store.User creator = store.users.get(r.creator);
        bulletin(uid, ucType, creator, "<meetingname=" + r.name + "><meetingtime=" + r.time
                + "><creatornickname=" + store.displayName(creator) + ">");
    }

    /** Once a second: reminds each member of a classroom that starts within 20 minutes, once. */
    private void remindLoop() {
        while (!serverSocket.isClosed()) {
            synchronized (store) {
                long now = System.currentTimeMillis() / 1000;
                for (Store.Room r : store.rooms.values()) {
                    if (r.time > now && r.time - now <= 20 * 60) {
                        for (long uid : r.members.keySet()) {
                            if (r.reminded.add(uid)) {
                                classroomNotice(uid, 14, r);
                            }
                        }
                    }
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Puts u into the meeting of room mid (starting it when none runs) and sends the join sequence:
     * OnSelfJoinMeetingRoom, OnMeetingBaseItem, OnMemberBaseItem for every member, the meeting's
     * broadcast, host, speaker and layout state, then OnFirstBrocastSelect. The others get u's
     * OnMemberBaseItem.
     */
    private void join(Store.User u, long mid) {
        Store.Room r = store.rooms.get(mid);
        if (r == null) {
            return;
        }
        Store.Meeting current = store.meetingOf(u.id);
        if (current != null && current.room != r) {
            leave(u.id, current, false);
        }
        Store.Meeting m = store.meetings.get(mid);
        if (m == null) {
            m = new Store.Meeting();
            m.room = r;
            m.start = System.currentTimeMillis();
            m.host = r.creator;
            m.mode = r.mode;
            store.meetings.put(mid, m);
        }
        m.inRoom.add(u.id);
        m.invites.remove(u.id);
        if (!r.members.containsKey(u.id)) {
            r.members.put(u.id, 2);
        }
        to(u.id, "OnSelfJoinMeetingRoom", 0, mid);
        to(u.id, "OnMeetingBaseItem", store.meetingBaseItem(r), System.currentTimeMillis() - m.start);
        for (long uid : r.members.keySet()) {
            to(u.id, "OnMemberBaseItem", store.memberItem(r, store.users.get(uid), u, memberStatus(m, uid)));
        }
        for (Map.Entry<Long, Long> e : m.brocast.entrySet()) {
            to(u.id, "OnBrocastMember", mid, e.getKey(), e.getValue());
        }
        if (m.host != r.creator) {
            ccnTo(u.id, "OnSetHostMan", m.host, mid);
        }
        for (long speaker : m.speakers) {
            ccnTo(u.id, "OnSetSpokenMan", mid, speaker);
        }
        if (m.tmType != 0) {
            ccnTo(u.id, "OnSetMeetingTMType", m.tmType, mid);
        }
        to(u.id, "OnFirstBrocastSelect");
        for (long other : m.inRoom) {
            if (other != u.id) {
                to(other, "OnMemberBaseItem", store.memberItem(r, u, store.users.get(other), IN_ROOM));
            }
        }
        presenceChanged(u.id, mid, IN_ROOM, r.type);
    }

    /**
     * Takes uid out of meeting m. The creator's leaving ends the meeting for everyone; otherwise the
     * others get OnMemberLeaveMeeting, or OnDeleteMeetingMember when uid was kicked out.
     */
    private void leave(long uid, Store.Meeting m, boolean kicked) {
        long mid = m.room.id;
        m.inRoom.remove(uid);
        m.brocast.remove(uid);
        m.speakers.remove(uid);
        if (m.host == uid) {
            m.host = m.room.creator;
        }
        if (m.inRoom.isEmpty() || (uid == m.room.creator && !kicked)) {
            endMeeting(m);
        } else {
            for (long other : m.inRoom) {
                if (kicked) {
                    to(other, "OnDeleteMeetingMember", 0, mid, uid);
                } else {
                    ccnTo(other, "OnMemberLeaveMeeting", uid, mid, 1);
                }
            }
        }
        presenceChanged(uid, mid, online.containsKey(uid) ? ONLINE : OFFLINE, 0);
    }

    /** Ends meeting m: OnEndMeeting to everyone still in it and to open invitees. */
    private void endMeeting(Store.Meeting m) {
        long mid = m.room.id;
        store.meetings.remove(mid);
        if (m.room.temporary) {
            store.rooms.remove(mid);
        }
        for (long uid : m.invites.keySet()) {
            to(uid, "OnEndMeeting", mid);
        }
        for (long uid : m.inRoom) {
            to(uid, "OnEndMeeting", mid);
            presenceChanged(uid, mid, ONLINE, 0);
        }
    }

    // ---- connections ----

    /** One client connection; user is set while logged in. */
    private class Session implements Runnable {
        private final Socket socket;
        private final Writer out;
        Store.User user;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(String ev, boolean ccn, Object... args) {
            JsonObject o = new JsonObject();
            o.addProperty("ev", ev);
            if (ccn) {
                o.addProperty("ccn", true);
            }
            JsonArray array = new JsonArray();
            for (Object arg : args) {
                array.add(arg instanceof JsonElement ? (JsonElement) arg
                        : arg instanceof Number ? new JsonPrimitive((Number) arg)
                        : new JsonPrimitive(String.valueOf(arg)));
            }
            o.add("args", array);
            synchronized (this) {
                try {
                    out.write(o + "\n");
                    out.flush();
                } catch (IOException ignored) {
                    // the reader side notices the broken connection
                }
            }
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (store) {
                        try {
                            JsonObject request = JsonParser.parseString(line).getAsJsonObject();
                            handle(this, request.get("op").getAsString(),
                                    new Args(request.getAsJsonArray("args")));
                        } catch (RuntimeException e) {
                            // A malformed request is dropped; the connection stays.
                            System.err.println("stand-in server: bad request " + line + ": " + e);
                        }
                    }
                }
            } catch (IOException ignored) {
                // connection gone
            } finally {
                synchronized (store) {
                    logout(this);
                    sessions.remove(this);
                }
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Positional request arguments. */
    private static class Args {
        private final JsonArray array;

        Args(JsonArray array) {
            this.array = array;
        }

        long l(int i) {
            return array.get(i).getAsLong();
        }

        int i(int i) {
            return array.get(i).getAsInt();
        }

        String s(int i) {
            return array.get(i).isJsonNull() ? "" : array.get(i).getAsString();
        }

        JsonObject o(int i) {
            return array.get(i).getAsJsonObject();
        }
    }
}
