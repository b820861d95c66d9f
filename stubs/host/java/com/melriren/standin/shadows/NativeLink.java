// Stand-in for the connection inside the native client library `clientsess`: the socket to the
// stand-in meeting server (StandInServer) that ShadowClientSessMgr and ShadowConferenceMgr send the
// natives' calls over, and the delivery of the server's events to the app's IC2SNotify and
// IConfControlNotify on the main thread, in the order they arrive.
package com.melriren.standin.shadows;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melriren.bean.MeetingBaseItem;
import com.melriren.bean.MeetingMemberBaseItem;
import com.melriren.bean.MessageBean;
import com.melriren.bean.UserInfo;
import com.melriren.core.IC2SNotify;
import com.melriren.core.IConfControlNotify;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The client side of the stand-in server's line protocol (see StandInServer).
 */
final class NativeLink {

    private static final Gson GSON = new Gson();

    private static volatile IC2SNotify notify;
    private static Socket socket;
    private static Writer out;
    /** Bumped by reset, so that events still queued from before are dropped. */
    private static volatile int generation;

    private NativeLink() {
    }

    static synchronized void setNotify(IC2SNotify c2sNotify) {
        notify = c2sNotify;
    }

    /**
     * Opens the connection; OnConnected follows, or OnDisconnected(0) when the server cannot be
     * reached. An open connection is let go first: its events still in transit are delivered, but
     * its end is not reported.
     */
    static synchronized void connect(String ip, int port) {
        if (socket != null) {
            try {
                socket.shutdownOutput();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), 3000);
            socket = s;
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            startReader(s);
            post(new Runnable() {
                @Override
                public void run() {
                    notify.OnConnected();
                }
            });
        } catch (IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    notify.OnDisconnected(0);
                }
            });
        }
    }

    /** Sends a call; without a connection it is lost, as with the native library. */
    static synchronized void send(String op, Object... args) {
        if (socket == null) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.add("args", GSON.toJsonTree(args));
        try {
            out.write(o + "\n");
            out.flush();
        } catch (IOException e) {
            // the reader reports the lost connection
        }
    }

    /** Closes the connection without reporting it and forgets the notify. */
    static synchronized void reset() {
        generation++;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        notify = null;
    }

    private static void startReader(final Socket s) {
        final int connected = generation;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(s, connected);
            }
        }, "clientsess-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Reads the events of one connection; those that arrive after a reset are dropped with it. */
    private static void read(Socket s, int connected) {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                final JsonObject event = JsonParser.parseString(line).getAsJsonObject();
                synchronized (NativeLink.class) {
                    // A replaced connection may still hear that the user logged in again elsewhere.
                    if (socket != s && event.get("ev").getAsString().equals("OnDisconnected")) {
                        continue;
                    }
                }
                post(connected, new Runnable() {
                    @Override
                    public void run() {
                        dispatch(event);
                    }
                });
            }
        } catch (IOException ignored) {
            // closed
        }
        synchronized (NativeLink.class) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            if (socket == s) {
                socket = null;
                post(connected, new Runnable() {
                    @Override
                    public void run() {
                        notify.OnDisconnected(0);
                    }
                });
            }
        }
    }

    /** Runs r on the main thread unless reset came in between or no notify is set. */
    private static void post(Runnable r) {
        post(generation, r);
    }

    private static void post(final int posted, final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (posted == generation && notify != null) {
                    r.run();
                }
            }
        });
    }

    private static void dispatch(JsonObject event) {
        String ev = event.get("ev").getAsString();
        JsonArray a = event.getAsJsonArray("args");
        if (event.has("ccn")) {
            IConfControlNotify ccn = ShadowConferenceMgr.controlNotify();
            if (ccn != null) {
                dispatchControl(ccn, ev, a);
            }
            return;
        }
        IC2SNotify n = notify;
        switch (ev) {
            case "OnDisconnected":
                n.OnDisconnected(a.get(0).getAsInt());
                break;
            case "OnShowErrorMessage":
                n.OnShowErrorMessage(a.get(0).getAsLong());
                break;
            case "OnGetUserInfo":
                n.OnGetUserInfo(GSON.fromJson(a.get(0), UserInfo.class), a.get(1).getAsInt());
                break;
            case "OnRegisiterUser":
                n.OnRegisiterUser(a.get(0).getAsInt());
                break;
            case "OnMemberLogin":
                n.OnMemberLogin(a.get(0).getAsShort(), a.get(1).getAsLong());
                break;
            case "OnFetchBulletin":
                n.OnFetchBulletin(GSON.fromJson(a.get(0), MessageBean.class));
                break;
            case "OnNewSysMsg":
                n.OnNewSysMsg(a.get(0).getAsLong());
                break;
            case "OnGetDesUserInfo":
                n.OnGetDesUserInfo(GSON.fromJson(a.get(0), UserInfo.class), a.get(1).getAsInt());
                break;
            case "OnCallMeetingNum":
                n.OnCallMeetingNum(GSON.fromJson(a.get(0), MeetingBaseItem.class), a.get(1).getAsString(),
                        a.get(2).getAsInt());
                break;
            case "OnModifyUserInfo":
                n.OnModifyUserInfo(a.get(0).getAsInt());
                break;
            case "OnFriendItem":
                n.OnFriendItem(GSON.fromJson(a.get(0), UserInfo.class));
                break;
            case "OnAddFriend":
                n.OnAddFriend(GSON.fromJson(a.get(0), UserInfo.class));
                break;
            case "OnFetchAllUserEnd":
                n.OnFetchAllUserEnd();
                break;
            case "OnDeleteFriend":
                n.OnDeleteFriend(a.get(0).getAsLong());
                break;
            case "OnSetRemarkName":
                n.OnSetRemarkName(a.get(0).getAsInt());
                break;
            case "UpdateUserMeetingInfo":
                n.UpdateUserMeetingInfo(a.get(0).getAsLong(), a.get(1).getAsLong(), a.get(2).getAsLong(),
                        a.get(3).getAsLong());
                break;
            case "OnHeldMeetingBaseItem":
                n.OnHeldMeetingBaseItem(GSON.fromJson(a.get(0), MeetingBaseItem.class));
                break;
            case "UpdateMeetingStatus":
                n.UpdateMeetingStatus(a.get(0).getAsLong(), (char) a.get(1).getAsInt());
                break;
            case "OnMeetingMemberInfo":
                n.OnMeetingMemberInfo(a.get(0).getAsLong(), a.get(1).getAsLong(), a.get(2).getAsString(),
                        a.get(3).getAsInt());
                break;
            case "OnRoomMeetingCreateOver":
                n.OnRoomMeetingCreateOver(GSON.fromJson(a.get(0), MeetingBaseItem.class));
                break;
            case "OnModifyMeeting":
                n.OnModifyMeeting(a.get(0).getAsInt(), a.get(1).getAsLong(),
                        GSON.fromJson(a.get(2), MeetingBaseItem.class));
                break;
            case "OnDeleteMeetingRoom":
                n.OnDeleteMeetingRoom(a.get(0).getAsShort(), a.get(1).getAsLong());
                break;
            case "OnAddMeetingMember":
                n.OnAddMeetingMember(a.get(0).getAsLong(), a.get(1).getAsLong(), a.get(2).getAsLong());
                break;
            case "OnSelfJoinMeetingRoom":
                n.OnSelfJoinMeetingRoom(a.get(0).getAsShort(), a.get(1).getAsLong());
                break;
            case "OnMeetingBaseItem":
                n.OnMeetingBaseItem(GSON.fromJson(a.get(0), MeetingBaseItem.class), a.get(1).getAsLong());
                break;
            case "OnMemberBaseItem": {
                MeetingMemberBaseItem member = GSON.fromJson(a.get(0), MeetingMemberBaseItem.class);
                // Gson sets the field only; the status enum follows from setUcStatus.
                member.setUcStatus(member.getUcStatus());
                n.OnMemberBaseItem(member);
                break;
            }
            case "OnFirstBrocastSelect":
                n.OnFirstBrocastSelect();
                break;
            case "OnBrocastMember":
                n.OnBrocastMember(a.get(0).getAsLong(), a.get(1).getAsLong(), a.get(2).getAsLong());
                ShadowConferenceMgr.brocastChanged(a.get(1).getAsLong(), a.get(2).getAsLong());
                break;
            case "OnMemberVideoChannelPossessed":
                n.OnMemberVideoChannelPossessed(a.get(0).getAsLong(), a.get(1).getAsInt(), a.get(2).getAsInt());
                break;
            case "OnIEMMeetingInvite":
                n.OnIEMMeetingInvite(a.get(0).getAsLong(), a.get(1).getAsLong(), a.get(2).getAsLong(),
                        a.get(3).getAsString());
                break;
            case "OnAcceptJoinMeeting":
                n.OnAcceptJoinMeeting(a.get(0).getAsLong(), a.get(1).getAsLong());
                break;
            case "OnRejectJoinMeeting":
                n.OnRejectJoinMeeting(a.get(0).getAsLong(), a.get(1).getAsLong(), a.get(2).getAsLong());
                break;
            case "OnDeleteMeetingMember":
                n.OnDeleteMeetingMember(a.get(0).getAsShort(), a.get(1).getAsLong(), a.get(2).getAsLong());
                break;
            case "OnKickOutMeetingMember":
                n.OnKickOutMeetingMember(a.get(0).getAsLong(), a.get(1).getAsLong());
                break;
            case "OnEndMeeting":
                n.OnEndMeeting(a.get(0).getAsLong());
                break;
            case "OnUpdateUserStatus":
                n.OnUpdateUserStatus(a.get(0).getAsLong(), a.get(1).getAsLong(), a.get(2).getAsLong());
                break;
            default:
                break;
        }
    }

    private static void dispatchControl(IConfControlNotify ccn, String ev, JsonArray a) {
        switch (ev) {
            case "OnMemberLeaveMeeting":
                ccn.OnMemberLeaveMeeting(a.get(0).getAsLong(), a.get(1).getAsLong(), a.get(2).getAsLong());
                break;
            case "OnApplySpokenMan":
                ccn.OnApplySpokenMan(a.get(0).getAsLong(), a.get(1).getAsLong());
                break;
            case "OnSetSpokenMan":
                ccn.OnSetSpokenMan(a.get(0).getAsLong(), a.get(1).getAsLong());
                break;
            case "OnReleaseSpokenMan":
                ccn.OnReleaseSpokenMan(a.get(0).getAsLong(), a.get(1).getAsLong());
                break;
            case "OnSetHostMan":
                ccn.OnSetHostMan(a.get(0).getAsLong(), a.get(1).getAsLong());
                break;
            case "OnReleaseHostMan":
                ccn.OnReleaseHostMan(a.get(0).getAsLong());
                break;
            case "OnSetMeetingTMType":
                ccn.OnSetMeetingTMType(a.get(0).getAsLong(), a.get(1).getAsLong());
                break;
            case "OnSetMeetingMode":
                ccn.OnSetMeetingMode(a.get(0).getAsLong(), a.get(1).getAsInt());
                break;
            case "OnNetStatusChanged":
                ccn.OnNetStatusChanged(a.get(0).getAsLong(), a.get(1).getAsInt());
                break;
            default:
                break;
        }
    }
}
