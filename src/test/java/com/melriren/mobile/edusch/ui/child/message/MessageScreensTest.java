/*
 * Checks the screens opened from the rows of the messages tab: news and company notices, classroom
 * notices and reminders, system messages, and friend requests. Each test logs one account in
 * through the splash screen. It then makes the server or a second client send something, waits for
 * the tab's row to show it, and opens that row's list. The row helper lays the list out so its
 * child views exist and can be read or clicked. Some tests go on to check what the server stored,
 * or what the other client received, after an action on a row.
 */
package com.melriren.mobile.edusch.ui.child.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;

import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The message screens, reached from the messages tab of the main screen. */
public class MessageScreensTest extends AppTestBase {

    /**
     * Phone numbers of the two other accounts, used to log in and to look up user IDs on the
     * server.
     */
    private static final String LI = "13800000002";
    private static final String WANG = "13800000003";

    /** As in a new app process: no user left from an earlier test in the statics. */
    @Before
    public void newProcess() {
        // Clears a static field so the splash screen's log-in starts from the saved account alone.
        ReflectionHelpers.setStaticField(EMeetingApplication.class, "userInfo", null);
    }

    /** Logs the saved account in and opens the messages tab. */
    private MainActivity openMessagesTab(String user) {
        // The account is saved before launch, and the tab is opened only after the server reports
        // the user online.
        saveAccount(user, PASSWORD);
        launch(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        waitUntil("log-in", () -> server.isOnline(server.userId(user)));
        view(main, R.id.id_tab_bottom_recent).performClick();
        return main;
    }

    /** A second user, logged in elsewhere. */
    private StandInClient other(String user) throws Exception {
        // The caller owns the client and closes it with try-with-resources, which ends that user's
        // session.
        StandInClient client = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT);
        client.login(user, PASSWORD);
        return client;
    }

    private static String format(String pattern, long seconds) {
        // Seconds are turned into milliseconds. The text uses the JVM's default zone and locale;
        // for example, 0 seconds in UTC is "1970.01.01 00:00".
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** The list rows, laid out as the screen shows them. */
    private static View row(Activity activity, int position) {
        // A ListView has no child views until it is laid out. It is measured and laid out at
        // exactly 480 by 4000 so every row fits and getChildAt can return it.
        ListView list = view(activity, R.id.lv_message);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    @Test
    public void newsAndCompanyNoticesNewestFirstOpenTheirPage() throws Exception {
        MainActivity main = openMessagesTab(USER);
        server.publishNews(0, "第一条新闻", "内容一");
        // The first item is awaited before the others are published, so the order the list shows
        // is known.
        waitUntil("the first news", () -> text(main, R.id.tv_message_hey6_detail).equals("第一条新闻"));
        // The second item's ID is kept, because its page address is built from it.
        long second = server.publishNews(0, "第二条新闻", "内容二");
        // An item published with 1 as the first argument goes to the company row instead of the
        // news row.
        server.publishNews(1, "公司放假通知", "周五放假");
        waitUntil("the news on the tab", () -> text(main, R.id.tv_message_hey6_detail).equals("第二条新闻")
                && text(main, R.id.tv_message_company_detail).equals("公司放假通知"));

        view(main, R.id.ll_message_hey6).performClick();
        Hey6Activity news = next(Hey6Activity.class);
        assertEquals("示例科技", text(news, R.id.tv_activity_title));
        assertEquals(2, ((ListView) view(news, R.id.lv_message)).getCount());
        // Row 0 holds the newest item, so it is the second title and its content.
        String first = screenText(row(news, 0));
        assertTrue(first, first.contains("第二条新闻") && first.contains("内容二"));
        assertTrue(screenText(row(news, 1)).contains("第一条新闻"));

        row(news, 0).findViewById(R.id.ll_message_item).performClick();
        WebActivity page = next(WebActivity.class);
        assertEquals("蓝鲸教育", text(page, R.id.tv_activity_title));
        String url = shadowOf((WebView) view(page, R.id.wv_web_browser)).getLastLoadedUrl();
        // The web page's address ends in the news item's ID plus ".html".
        assertEquals("http://127.0.0.1:8888/binzu/msg/" + second + ".html", url);
        // Fetching the page from the local server proves the address serves the item's content.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("内容二"));
        }

        view(main, R.id.ll_message_company).performClick();
        Hey6Activity notices = next(Hey6Activity.class);
        assertEquals("公司通知", text(notices, R.id.tv_activity_title));
        // The company list holds only the notice published with 1, not the news items.
        assertEquals(1, ((ListView) view(notices, R.id.lv_message)).getCount());
        assertTrue(screenText(row(notices, 0)).contains("公司放假通知"));
    }

    @Test
    public void classroomNoticeAndReminderShowTheirTexts() throws Exception {
        MainActivity main = openMessagesTab(USER);
        // The start is ten minutes ahead, inside the twenty minutes the reminder text speaks of.
        long start = System.currentTimeMillis() / 1000 + 600;
        try (StandInClient li = other(LI)) {
            JsonObject room = new JsonObject();
            room.addProperty("strMeetingName", "物理课");
            room.addProperty("ucMeetingType", 1);
            room.addProperty("ulMeetingTime", start);
            li.createRoomMeeting(room);
            long roomId = li.waitFor("OnRoomMeetingCreateOver", 5000).o(0).get("ulMeetingID").getAsLong();
            li.addMeetingMember(roomId, server.userId(USER), 2);
            // One invitation fills both the notice row and the reminder row with the room name.
            // Both are awaited together because they may arrive in either order.
            waitUntil("the notice and the reminder", () -> text(main, R.id.tv_message_video_notify_detail).equals("物理课")
                    && text(main, R.id.tv_message_video_remind_detail).equals("物理课"));
        }
        // The notice repeats the start time in this pattern, so the expected text is built the
        // same way.
        String startText = format("yyyy.MM.dd HH:mm", start);

        view(main, R.id.ll_message_video_notify).performClick();
        MeeingtNotifyActivity notices = next(MeeingtNotifyActivity.class);
        assertEquals("课堂通知", text(notices, R.id.tv_activity_title));
        String notice = screenText(row(notices, 0));
        assertTrue(notice, notice.contains("物理课\n" + startText + "\n蓝鲸教育通知您:课堂创建者李老师邀请您在"
                + startText + "参加物理课课堂，按时参加"));

        view(main, R.id.ll_message_video_remind).performClick();
        MeeingtNotifyActivity reminders = next(MeeingtNotifyActivity.class);
        assertEquals("课堂提醒", text(reminders, R.id.tv_activity_title));
        String reminder = screenText(row(reminders, 0));
        assertTrue(reminder, reminder.contains("提醒:距离开会时间只有二十分钟啦!!"));
        assertTrue(reminder, reminder.contains("将要参加的物理课课堂即将开始，请您勿忘出席"));
    }

    @Test
    public void systemMessageTellsThatTheRequestWasAccepted() throws Exception {
        MainActivity main = openMessagesTab(WANG);
        try (StandInClient li = other(LI)) {
            // The LI account accepting WANG makes the server send WANG a system message that names
            // LI.
            li.acceptFriend(server.userId(WANG));
            waitUntil("the system message", () -> text(main, R.id.tv_message_system_detail).equals("李老师"));
        }
        view(main, R.id.ll_message_system).performClick();
        SystemMessageActivity system = next(SystemMessageActivity.class);
        assertEquals("系统消息", text(system, R.id.tv_activity_title));
        String row = screenText(row(system, 0));
        assertTrue(row, row.contains("蓝鲸教育提醒您:李老师接收添加你为好友"));
    }

    @Test
    public void friendRequestAcceptedMakesBothFriends() throws Exception {
        MainActivity main = openMessagesTab(WANG);
        try (StandInClient li = other(LI)) {
            // LI's client sends the request while WANG is logged in, so it arrives on WANG's
            // messages tab.
            li.addFriend(server.userId(WANG), "addFriend");
            waitUntil("the request", () -> text(main, R.id.tv_message_validate_detail).equals("李老师"));
            view(main, R.id.ll_message_validate).performClick();
            ValidateMessageActivity requests = next(ValidateMessageActivity.class);
            View row = row(requests, 0);
            String shown = screenText(row);
            assertTrue(shown, shown.contains("李老师\n来自test.meeting.example公司"));
            // State and hidden buttons are checked right after the click, so the row must update
            // at once, before the server answers.
            row.findViewById(R.id.btn_accept).performClick();
            assertEquals(View.INVISIBLE, row.findViewById(R.id.ll_action_friend).getVisibility());
            assertEquals("已同意", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
            // LI's client is told of the new friend before the server's friend list is checked.
            li.waitFor("OnAddFriend", 5000);
            assertTrue(server.areFriends(server.userId(LI), server.userId(WANG)));
        }
        view(main, R.id.id_tab_bottom_contacts).performClick();
        waitUntil("the contacts tab", () -> main.findViewById(R.id.lv_friends) != null);
        ((RadioButton) view(main, R.id.contact_rtn_friend)).setChecked(true);
        // Once its link is up the main screen goes back to the classroom tab; the user opens the contacts again.
        waitUntil("the new friend in the friends list", () -> {
            // The list is shown again whenever the main screen has switched away from it, and the
            // poll goes on until LI's name appears.
            if (!view(main, R.id.lv_friends).isShown()) {
                view(main, R.id.id_tab_bottom_contacts).performClick();
            }
            return screenText(main).contains("李老师");
        });
    }

    @Test
    public void friendRequestFromBeforeLoginRejected() throws Exception {
        // WANG logs in before LI, so the request already held for LI is waiting when LI opens the
        // tab.
        try (StandInClient wang = other(WANG)) {
            MainActivity main = openMessagesTab(LI);
            waitUntil("the request", () -> text(main, R.id.tv_message_validate_detail).equals("王同学"));
            view(main, R.id.ll_message_validate).performClick();
            ValidateMessageActivity requests = next(ValidateMessageActivity.class);
            // The row is fetched again after the click, because the list re-binds its rows when
            // the state changes.
            row(requests, 0).findViewById(R.id.btn_reject).performClick();
            assertEquals("已拒绝", ((TextView) row(requests, 0).findViewById(R.id.tv_state)).getText().toString());
            // The rejection reaches WANG's client as a bulletin of type 3.
            assertEquals(3, wang.waitFor("OnFetchBulletin", 5000).o(0).get("ucType").getAsInt());
            assertFalse(server.areFriends(server.userId(LI), server.userId(WANG)));
            // The answer is kept: the request shows it, without buttons, when the list opens again.
            view(main, R.id.ll_message_validate).performClick();
            // A new list screen shows the stored answer with the accept and reject buttons hidden.
            View again = row(next(ValidateMessageActivity.class), 0);
            assertEquals(View.INVISIBLE, again.findViewById(R.id.ll_action_friend).getVisibility());
            assertEquals("已拒绝", ((TextView) again.findViewById(R.id.tv_state)).getText().toString());
        }
    }
}
