// Stand-in for a second copy of the app on another device: a plain client of the stand-in meeting
// server (StandInServer) that speaks its line protocol, with the ClientSessMgr and ConferenceMgr
// requests as methods. Tests drive it as "a second user" and wait for the events it received.
package com.melriren.standin.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * A client of the stand-in server. Every event received is kept; {@link #waitFor} takes the oldest
 * one not taken yet that matches, waiting for it when needed.
 */
public class StandInClient implements Closeable {

    /** An event from the server: an IC2SNotify callback, or an IConfControlNotify one when ccn. */
    public static class Event {
        public final String name;
        public final boolean ccn;
        public final JsonArray args;

        Event(String name, boolean ccn, JsonArray args) {
            this.name = name;
            this.ccn = ccn;
            this.args = args;
        }

        public long l(int i) {
            return args.get(i).getAsLong();
        }

        public String s(int i) {
            return args.get(i).getAsString();
        }

        public JsonObject o(int i) {
            return args.get(i).getAsJsonObject();
        }

        /** Argument i as an app bean, e.g. UserInfo or MeetingBaseItem. */
        public <T> T bean(int i, Class<T> type) {
            return new Gson().fromJson(args.get(i), type);
        }

        @Override
        public String toString() {
            return (ccn ? "ccn." : "") + name + args;
        }
    }

    /** Told of every event, on the client's reader thread. */
    public interface Listener {
        void onEvent(Event event);
    }

    private final Socket socket;
    private final Writer out;
    private final List<Event> received = new ArrayList<Event>();
    private final List<Event> unread = new ArrayList<Event>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private long userId;

    public StandInClient(String host, int port) throws IOException {
        socket = new Socket(host, port);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "standin-client");
        reader.setDaemon(true);
        reader.start();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Id of the logged-in user (0 before login). */
    public long getUserId() {
        return userId;
    }

    /** All events received so far, oldest first. */
    public synchronized List<Event> events() {
        return new ArrayList<Event>(received);
    }

    /**
     * Takes the oldest event of that name not taken yet, waiting up to timeoutMs.
     *
     * @throws AssertionError when none comes
     */
    public Event waitFor(String name, long timeoutMs) {
        return waitFor(name, e -> true, timeoutMs);
    }

    public Event waitFor(final String name, final Predicate<Event> match, long timeoutMs) {
        return waitFor(e -> e.name.equals(name) && match.test(e), timeoutMs);
    }

    /** Takes the oldest untaken event that matches, waiting up to timeoutMs. */
    public synchronized Event waitFor(Predicate<Event> match, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Iterator<Event> it = unread.iterator(); it.hasNext(); ) {
                Event e = it.next();
                if (match.test(e)) {
                    it.remove();
                    return e;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("no matching event within " + timeoutMs + " ms; got " + received);
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends a request: op is the ClientSessMgr/ConferenceMgr native's name, args its arguments. */
    public void send(String op, Object... args) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.add("args", new Gson().toJsonTree(args));
        synchronized (out) {
            try {
                out.write(o + "\n");
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    // ---- ClientSessMgr ----

    /**
     * Logs in and waits for the answer.
     *
     * @return the user id
     * @throws AssertionError when the login is refused (OnShowErrorMessage 62 or 63)
     */
    public long login(String userName, String password) {
        send("CSMLogin", userName, password, "www.domain.example", "3.0");
        Event e = waitFor(ev -> ev.name.equals("OnMemberLogin") || ev.name.equals("OnShowErrorMessage"), 5000);
        if (e.name.equals("OnShowErrorMessage")) {
            throw new AssertionError("login refused: " + e.l(0));
        }
        userId = e.l(1);
        return userId;
    }

    public void logout() {
        send("CSMLogout");
    }

    public void getBulletinMsg() {
        send("CSMGetBulletinMsg", userId);
    }

    public void getUserInfo(String phone) {
        send("CSMGetUserInfo", phone);
    }

    public void callMeetingNum(String number) {
        send("CallMeetingNum", number);
    }

    /** @param userInfo a UserInfo bean (or its JSON) */
    public void modifyUserInfo(Object userInfo) {
        send("CSMModifyUserInfo", userInfo);
    }

    public void fetchAllUser() {
        send("CSMFetchAllUser");
    }

    public void addFriend(long uid, String msg) {
        send("CSMAddFriend", uid, msg);
    }

    public void deleteFriend(long uid) {
        send("CSMDeleteFriend", uid);
    }

    public void setRemarkName(long uid, String remark) {
        send("CSMSetRemarkName", uid, remark);
    }

    public void acceptFriend(long fromUid) {
        send("CSMAcceptFriend", fromUid, "");
    }

    public void rejectFriend(long fromUid) {
        send("CSMRejectFriend", fromUid, "");
    }

    public void applyJoinDomain(String domain) {
        send("CSMApplyJoinDomain", domain);
    }

    public void getHeldMeeting() {
        send("CSMGetHeldMeeting", userId);
    }

    public void getMeetingMembers(long meetingId) {
        send("CSMGetMeetingMembersByMeetingID", meetingId);
    }

    /** @param meetingBaseItem a MeetingBaseItem bean (or its JSON) */
    public void createRoomMeeting(Object meetingBaseItem) {
        send("CreateRoomMetting", meetingBaseItem);
    }

    /** @param meetingBaseItem a MeetingBaseItem bean (or its JSON) */
    public void updateMeetingRoom(Object meetingBaseItem) {
        send("CSMUpdataMeetingRoom", meetingBaseItem);
    }

    public void deleteMeetingRoom(long meetingId) {
        send("DeleteMeetingRoom", meetingId);
    }

    public void joinMeetingRoom(long meetingId) {
        send("CSMJoinMeetingRoom", meetingId, "");
    }

    public void addMeetingMember(long meetingId, long uid, int memberType) {
        send("AddMeetingMember", meetingId, uid, memberType);
    }

    public void inviteMemberToMeeting(long meetingId, long uid) {
        send("InviteMemberToMeeting", meetingId, uid);
    }

    public void deleteMeetingMember(long meetingId, long uid) {
        send("DeleteMeetingMember", meetingId, uid);
    }

    public void kickOutMeetingMember(long meetingId, long uid) {
        send("KickOutMeetingMember", meetingId, uid);
    }

    public void acceptInvitation(long meetingId, long inviterId) {
        send("CSMAcceptInvitation", 0, meetingId, inviterId);
    }

    /** @param reason 0 by hand, 1 time out, 2 in another call */
    public void rejectInvitation(long meetingId, long inviterId, long reason) {
        send("CSMRejectInvitation", 0, meetingId, inviterId, reason);
    }

    public void exitMeeting(long meetingId) {
        send("ExitMeeting", meetingId);
    }

    /**
     * Calls a user as the app does when dialling: creates a call room (3 video, 4 audio), joins it,
     * adds the callee and invites them.
     *
     * @return the meeting id
     */
    public long call(long calleeId, int meetingType) {
        JsonObject item = new JsonObject();
        item.addProperty("strMeetingName", "call " + calleeId);
        item.addProperty("ucMeetingType", meetingType);
        createRoomMeeting(item);
        long meetingId = waitFor("OnRoomMeetingCreateOver", 5000).o(0).get("ulMeetingID").getAsLong();
        joinMeetingRoom(meetingId);
        waitFor("OnSelfJoinMeetingRoom", 5000);
        addMeetingMember(meetingId, calleeId, 3);
        inviteMemberToMeeting(meetingId, calleeId);
        return meetingId;
    }

    // ---- ConferenceMgr (the current meeting) ----

    /** @param state 0 audio+video, 1 video, 2 audio, 3 none */
    public void setBrocastMember(long uid, long state) {
        send("SetBrocastMember", uid, state);
    }

    public void judgeFreeChannel(int channelType, int mode, int max) {
        send("JudgeFreeChannel", userId, channelType, mode, max);
    }

    public void applySpokenMan(long meetingId) {
        send("ApplyMeetingSpokenMan", meetingId, userId);
    }

    public void setSpokenMan(long meetingId, long uid) {
        send("SetMeetingSpokenMan", meetingId, uid);
    }

    public void releaseSpokenMan(long meetingId, long uid) {
        send("ReleaseMeetingSpokenMan", meetingId, uid);
    }

    public void setHostMan(long meetingId, long uid, int on) {
        send("SetMeetingHostMan", meetingId, uid, on);
    }

    public void setMeetingTMType(long type, long meetingId) {
        send("SetMeetingTMType", type, meetingId);
    }

    public void setMeetingMode(long meetingId, int mode) {
        send("SetMeetingMode", meetingId, mode);
    }

    private void read() {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                Event e = new Event(o.get("ev").getAsString(), o.has("ccn"), o.getAsJsonArray("args"));
                synchronized (this) {
                    received.add(e);
                    unread.add(e);
                    notifyAll();
                }
                for (Listener l : listeners) {
                    l.onEvent(e);
                }
            }
        } catch (IOException ignored) {
            // closed
        }
    }
}
