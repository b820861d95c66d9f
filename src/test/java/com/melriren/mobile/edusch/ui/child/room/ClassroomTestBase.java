/*
 * Shared setup for the classroom screen tests: it logs a user in through the splash screen, opens
 * the classrooms tab, and finds list rows by the text they show. Call openClassrooms first,
 * because it fills the shared main and rooms fields that openMyRoom and the subclasses read.
 * roomOf builds extra rooms on the server through a separate client connection, so do it before
 * the list is opened if the room should appear there. rowWith only sees rows that are laid out,
 * which is why the class asks for a tall screen.
 */
package com.melriren.mobile.edusch.ui.child.room;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.contacts.InviteActivity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;

import org.robolectric.annotation.Config;

/**
 * Classroom tests start logged in on the classrooms tab; rooms other than the seed room are made
 * by their owners through the stand-in's client. A tall screen keeps every list row laid out.
 */
@Config(qualifiers = "h2000dp")
public abstract class ClassroomTestBase extends AppTestBase {

    /**
     * A second account. The subclasses use it as a room member alongside USER.
     */
    protected static final String OTHER = "13800000002";

    /**
     * Set by openClassrooms and read by the subclasses when they come back to the main screen.
     */
    protected MainActivity main;
    protected ListView rooms;

    /** Starts logged in as user, opens the classrooms tab and waits for the row of this room. */
    protected ListView openClassrooms(String user, String room) {
        // The account is saved before the splash screen is launched, so the app starts already
        // holding these credentials.
        saveAccount(user, PASSWORD);
        launch(SplashActivity.class);
        main = next(MainActivity.class);
        // The wait polls the server rather than the UI, so the tab is only tapped once the session
        // is really online.
        waitUntil("online", () -> server.isOnline(server.userId(user)));
        settle(300);
        view(main, R.id.id_tab_bottom_meeting_room).performClick();
        rooms = view(main, R.id.lv_meeting);
        // The list fills in after loading, so rowWith may return null for a while; the wait fails
        // with this label if the row never appears.
        waitUntil("the row of " + room, () -> rowWith(rooms, room) != null);
        return rooms;
    }

    /** Taps the row of one of my rooms and follows to its room page. */
    protected MeetingRoomActivity openMyRoom(String room) {
        // The click goes to the ll_meeting_item view inside the row, not to the row itself. This
        // throws a NullPointerException if openClassrooms has not shown the room.
        rowWith(rooms, room).findViewById(R.id.ll_meeting_item).performClick();
        return next(MeetingRoomActivity.class);
    }

    /** The first child of the list (a row or a grid row) that shows this text, or null. */
    protected static View rowWith(ListView list, String text) {
        // getChildCount counts only the child views that are laid out, not every adapter item, so
        // a row that is off screen is never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The owner logs in elsewhere and keeps a scheduled room with this password and these members; then leaves. */
    protected long roomOf(String owner, String name, String password, String... members) throws Exception {
        // The client is closed at the end of the try block, which is how the owner leaves once the
        // room exists.
        try (StandInClient client = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            client.login(owner, PASSWORD);
            JsonObject item = new JsonObject();
            item.addProperty("strMeetingName", name);
            item.addProperty("szPass", password);
            // The meeting time is in whole seconds, so the room is scheduled for now.
            item.addProperty("ulMeetingTime", System.currentTimeMillis() / 1000);
            client.createRoomMeeting(item);
            // The new room's id comes only from the OnRoomMeetingCreateOver event. If it does not
            // arrive within 5000 ms, waitFor is expected to fail the test.
            long id = client.waitFor("OnRoomMeetingCreateOver", 5000).o(0).get("ulMeetingID").getAsLong();
            for (String member : members) {
                // Members are added one at a time, and each add waits for its own acknowledgement
                // before the next is sent.
                client.addMeetingMember(id, server.userId(member), 2);
                client.waitFor("OnAddMeetingMember", 5000);
            }
            return id;
        }
    }

    /** Ticks these people in the company tab of the invite screen, opening each department. */
    protected void pick(InviteActivity invite, String... names) {
        ExpandableListView company = view(invite, R.id.company_list);
        waitUntil("the company list", () -> company.getExpandableListAdapter().getGroupCount() > 0);
        // Every department is expanded so that member rows become children that rowWith can find.
        // With no names given, the method only loads and expands the list.
        for (int i = 0; i < company.getExpandableListAdapter().getGroupCount(); i++) {
            company.expandGroup(i);
        }
        for (String name : names) {
            // Each row gets its own wait, because the rows of newly expanded groups are laid out
            // later.
            waitUntil("the row of " + name, () -> rowWith(company, name) != null);
            rowWith(company, name).findViewById(R.id.rl_item).performClick();
        }
    }
}
