/*
 * Checks the messages tab of the main screen against the local server: counts and latest titles of
 * news pushed while the app runs, bulletins the server holds for an offline account, and news
 * published while no main screen was open. Every test goes the same way. It saves an account,
 * launches the splash screen, waits until the server reports that user online, and only then opens
 * the recent tab. After that the server publishes items and the test polls the tab's text views
 * until they change. The @Before step clears a static field first.
 */
package com.melriren.mobile.edusch.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melriren.AppTestBase;
import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.child.message.Hey6Activity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The messages tab: what reaches it, when, and how it is kept. */
public class MessageFragmentTest extends AppTestBase {

    /** As in a new app process: no user left from an earlier test in the statics. */
    @Before
    public void newProcess() {
        // Static fields outlive a test's activities, so clearing userInfo makes each splash launch
        // start from the saved account alone.
        ReflectionHelpers.setStaticField(EMeetingApplication.class, "userInfo", null);
    }

    /**
     * The account must be saved before the splash screen reads it. The wait for the server-side
     * online state comes before the tab click, so pushed items have a logged-in connection to
     * arrive on.
     */
    private MainActivity openMessagesTab(String user) {
        saveAccount(user, PASSWORD);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        // Log-in finishes asynchronously, so this polls the server instead of asserting once.
        waitUntil("log-in", () -> server.isOnline(server.userId(user)));
        view(main, R.id.id_tab_bottom_recent).performClick();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    @Test
    public void messageArrivingWhileRunningIsCountedAndNoNotificationIsShown() {
        MainActivity main = openMessagesTab(USER);
        server.publishNews(0, "新闻一", "内容一");
        // Waiting for "1" before the second publish shows the counter stepping up, not just its
        // final value.
        waitUntil("the first news", () -> text(main, R.id.tv_message_hey6_count).equals("1"));
        server.publishNews(0, "新闻二", "内容二");
        waitUntil("both news on the tab", () -> text(main, R.id.tv_message_hey6_count).equals("2"));
        assertEquals(View.VISIBLE, view(main, R.id.tv_message_hey6_count).getVisibility());
        assertEquals("新闻二", text(main, R.id.tv_message_hey6_detail));
        // The unused row's counter is INVISIBLE rather than GONE, so the check is for that exact
        // value.
        assertEquals(View.INVISIBLE, view(main, R.id.tv_message_company_count).getVisibility());
        // Only the in-call screens use NotificationExtend; a message asks for no notification.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The counts were already seen, so both messages have been handled by the time the
        // notification list is read.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void bulletinsKeptWhileOfflineArriveAfterLogin() throws Exception {
        try (StandInClient zhang = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            zhang.login(USER, PASSWORD);
            JsonObject room = new JsonObject();
            room.addProperty("strMeetingName", "化学课");
            // The server takes seconds, so the milliseconds are divided by 1000, and 3600 puts the
            // start one hour later.
            room.addProperty("ulMeetingTime", System.currentTimeMillis() / 1000 + 3600);
            zhang.createRoomMeeting(room);
            // The new meeting's ID is read from the first object of the create-over event, which
            // is given up to 5000 ms to arrive.
            long roomId = zhang.waitFor("OnRoomMeetingCreateOver", 5000).o(0).get("ulMeetingID").getAsLong();
            zhang.addMeetingMember(roomId, server.userId("13800000002"), 2);
            zhang.waitFor("OnAddMeetingMember", 5000);
        }
        // The seed holds a friend request from 王同学 to 李老师, also kept until 李老师 logs in.
        MainActivity main = openMessagesTab("13800000002");
        // The two bulletins may arrive in either order, so both texts are tested in the same poll.
        waitUntil("both bulletins", () -> text(main, R.id.tv_message_video_notify_detail).equals("化学课")
                && text(main, R.id.tv_message_validate_detail).equals("王同学"));
    }

    @Test
    public void newsMissedWhileMainScreenWasClosedIsFetchedByTime() {
        MainActivity first = openMessagesTab(USER);
        server.publishNews(0, "新闻一", "内容一");
        waitUntil("the first news", () -> text(first, R.id.tv_message_hey6_detail).equals("新闻一"));
        // Closing the first main screen means the second item is published while no main screen is
        // listening.
        close(first);
        server.publishNews(0, "新闻二", "内容二");
        // This gives the server time to store the publish before the app is launched again.
        settle(300);

        // The account saved earlier is still in preferences, so the relaunch goes through the
        // splash screen without saving it again.
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        view(main, R.id.id_tab_bottom_recent).performClick();
        // The detail can only reach the second title if the relaunched screen fetches what was
        // published while it was closed.
        waitUntil("the missed news", () -> text(main, R.id.tv_message_hey6_detail).equals("新闻二"));
        view(main, R.id.ll_message_hey6).performClick();
        // A count of 2 shows that both the earlier item and the fetched one are kept in the list.
        assertEquals(2, ((ListView) view(next(Hey6Activity.class), R.id.lv_message)).getCount());
    }
}
