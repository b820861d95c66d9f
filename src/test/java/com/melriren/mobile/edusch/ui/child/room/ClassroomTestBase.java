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

/** Classroom tests start logged in on the classrooms tab; a second user can keep rooms of their own. */
public abstract class ClassroomTestBase extends AppTestBase {

    protected static final String OTHER = "13800000002";

    protected MainActivity main;
    protected ListView rooms;

    /** Starts logged in as user, opens the classrooms tab and waits for the row of this room. */
    protected ListView openClassrooms(String user, String room) {
        saveAccount(user, PASSWORD);
        launch(SplashActivity.class);
        main = next(MainActivity.class);
        view(main, R.id.id_tab_bottom_meeting_room).performClick();
        rooms = view(main, R.id.lv_meeting);
        waitUntil("the row of " + room, () -> rowWith(rooms, room) != null);
        return rooms;
    }

    /** The first child of the list (a row or a grid row) that shows this text, or null. */
    protected static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The second user logs in and keeps a scheduled room with this password that has USER as a member. */
    protected StandInClient otherWithRoom(String name, String password) throws Exception {
        StandInClient other = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT);
        other.login(OTHER, PASSWORD);
        JsonObject item = new JsonObject();
        item.addProperty("strMeetingName", name);
        item.addProperty("szPass", password);
        item.addProperty("ulMeetingTime", System.currentTimeMillis() / 1000);
        other.createRoomMeeting(item);
        long id = other.waitFor("OnRoomMeetingCreateOver", 5000).o(0).get("ulMeetingID").getAsLong();
        other.addMeetingMember(id, server.userId(USER), 2);
        other.waitFor("OnAddMeetingMember", 5000);
        return other;
    }

    /** Ticks these people in the company tab of the invite screen, opening each department. */
    protected void pick(InviteActivity invite, String... names) {
        ExpandableListView company = view(invite, R.id.company_list);
        waitUntil("the company list", () -> company.getExpandableListAdapter().getGroupCount() > 0);
        for (int i = 0; i < company.getExpandableListAdapter().getGroupCount(); i++) {
            company.expandGroup(i);
        }
        for (String name : names) {
            waitUntil("the row of " + name, () -> rowWith(company, name) != null);
            rowWith(company, name).findViewById(R.id.rl_item).performClick();
        }
    }
}
