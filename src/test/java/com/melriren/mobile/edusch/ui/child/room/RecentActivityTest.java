/*
 * Checks two lists that group past calls by person: the recent calls list, opened from the
 * classrooms screen's recent button, and the classroom records screen. It also covers the detail
 * screens those lists open. Records are written straight into RecentModel with timestamps relative
 * to the fixed now, so the dated lines and the "01:05" duration can be predicted. Rows are opened
 * through the list's item click and deleted by a simulated left swipe that reveals each row's
 * menu.
 */
package com.melriren.mobile.edusch.ui.child.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.RecentModel;
import com.melriren.mobile.edusch.model.RecentModel.TalkState;
import com.melriren.mobile.edusch.model.RecentModel.TalkType;
import com.melriren.mobile.edusch.module.HistoryRecord;
import com.melriren.mobile.edusch.module.RecenListItem;
import com.melriren.mobile.edusch.ui.meeting.DialingActivity;
import com.melriren.mobile.edusch.ui.personal.information.HistoryDetailActivity;
import com.melriren.mobile.edusch.ui.personal.information.RecentDetailActivity;
import com.melriren.ui.video_conference.MeetingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

/** Recent calls (from the classrooms list's footer) and classroom records, with their detail screens. */
public class RecentActivityTest extends ClassroomTestBase {

    /**
     * JUnit makes a new instance for each test, so every test works from one fixed clock reading.
     */
    private final long now = System.currentTimeMillis();

    /** A past call of USER as the call screens store it, begun minutesAgo and 65 s long. */
    private RecenListItem call(String people, long uid, int minutesAgo, TalkType type, TalkState state) {
        RecenListItem r = new RecenListItem();
        r.setPeople(people);
        r.setUlUserID(String.valueOf(uid));
        r.setUserId(server.userId(USER));
        // For example, minutesAgo = 10 gives a begin of now - 600000. The end is 65000 ms later,
        // which shows as 01:05.
        r.setBegin(now - minutesAgo * 60000L);
        r.setEnd(r.getBegin() + 65000);
        r.setTalkType(type);
        r.setTalKState(state);
        return r;
    }

    private ListView openRecent() {
        openClassrooms(USER, "张老师的课堂");
        // Records are added after the classrooms list opens but before the recent screen starts,
        // so that screen loads all three. The two calls with 李老师 merge into the row "李老师(2)".
        new RecentModel().addCallRecord(call("李老师", 1002, 10, TalkType.voice, TalkState.call_in_NoListen));
        new RecentModel().addCallRecord(call("李老师", 1002, 20, TalkType.video, TalkState.call_out_accept));
        new RecentModel().addCallRecord(call("王同学", 1003, 30, TalkType.voice, TalkState.call_out_cancel));
        view(main, R.id.mr_ll_meeting_recent).performClick();
        return view(next(RecentActivity.class), R.id.recentListView);
    }

    private View row(ListView list, String text) {
        waitUntil("the row " + text, () -> rowWith(list, text) != null);
        return rowWith(list, text);
    }

    private void tap(ListView list, String text) {
        View view = row(list, text);
        // performItemClick with the row's adapter position runs the list's item-click listener,
        // which a click on the row view itself would not.
        list.performItemClick(view, list.getPositionForView(view), 0);
    }

    /** Swipes the row to the left until its menu shows, then taps the menu's delete button. */
    private void swipeLeftAndDelete(ListView list, String text) {
        View view = row(list, text);
        // The swipe runs along the row's vertical middle, starting 20 px in from the list's right
        // edge.
        float y = view.getTop() + view.getHeight() / 2f;
        float x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px each, one every 40 ms, carry the touch 400 px to the left before it
        // is lifted at 500 ms.
        for (int dx = 40; dx <= 400; dx += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x - 400, y, 0));
        // Idling the main looper for 400 ms lets the row's open animation finish before its menu
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The menu is the row's second child, and its first child is the delete button.
        View menu = ((ViewGroup) view).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();
    }

    @Test
    public void recentCallsAreGroupedPerPersonAndDetailShowsDatedEntries() {
        ListView list = openRecent();
        assertTrue(screenText(row(list, "王同学")).contains("已取消"));
        tap(list, "李老师(2)");
        RecentDetailActivity detail = next(RecentDetailActivity.class);
        assertEquals("李老师", ((TextView) view(detail, R.id.tv_phone)).getText().toString());
        ListView lines = view(detail, R.id.lv_recent_detail);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        View missed = row(lines, "未接来电");
        // The missed call began 10 minutes ago, at now - 600000. The detail line shows that time
        // to the minute, with the voice-missed icon.
        assertTrue(screenText(missed).contains(format.format(new Date(now - 600000))));
        assertEquals(R.drawable.abc_in_video_not,
                shadowOf(((ImageView) missed.findViewById(R.id.iv_state_icon)).getDrawable()).getCreatedFromResId());
        // The answered call began 20 minutes ago, at now - 1200000, and its line shows the 01:05
        // duration.
        assertTrue(screenText(row(lines, "01:05")).contains(format.format(new Date(now - 1200000))));
        assertEquals(3, lines.getCount());
    }

    @Test
    public void detailCallsBackByVoiceOrVideoAndNeedsNetwork() {
        ListView list = openRecent();
        tap(list, "李老师(2)");
        RecentDetailActivity detail = next(RecentDetailActivity.class);
        setWifi(false);
        view(detail, R.id.img_btn_voice_call).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With Wi-Fi off, the voice button shows a dialog and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);

        setWifi(true);
        view(detail, R.id.img_btn_voice_call).performClick();
        Intent voice = started(DialingActivity.class);
        assertEquals(4, voice.getShortExtra("meetingType", (short) 0));
        assertTrue(voice.getBooleanExtra("isDial", false));
        // The callee, 1002, is put into the application's member list at index 1 before dialing.
        assertEquals(1002, EMeetingApplication.getMemberBaseItems().get(1).getUlUserID());
        assertTrue(detail.isFinishing());

        // The detail screen closed after the voice call, so it is opened again from the list to
        // try video.
        tap(list, "李老师(2)");
        view(next(RecentDetailActivity.class), R.id.img_btn_video_call).performClick();
        assertEquals(3, started(MeetingActivity.class).getShortExtra("meetingType", (short) 0));
    }

    @Test
    public void swipingRowLeftDeletesThatPersonsCalls() {
        ListView list = openRecent();
        swipeLeftAndDelete(list, "李老师(2)");
        waitUntil("the row goes", () -> rowWith(list, "李老师") == null);
        assertNotNull(rowWith(list, "王同学"));
        // Only the call with 王同学 is left for USER after both of 李老师's calls are deleted.
        assertEquals(1, new RecentModel().getHistroyCall(server.userId(USER)).size());
    }

    /** Nothing in the app starts HistoryActivity; it is opened here directly. */
    @Test
    public void classroomRecordsShowDetailAndSwipeDeletes() {
        openClassrooms(USER, "张老师的课堂");
        Gson gson = new Gson();
        for (RecenListItem r : Arrays.asList(call("李老师", 1002, 10, TalkType.video, TalkState.call_in_accpet),
                call("李老师", 1002, 20, TalkType.video, TalkState.call_out_cancel),
                call("王同学", 1003, 30, TalkType.video, TalkState.call_out_cancel))) {
            // Each call is copied through JSON into a HistoryRecord, which carries over fields
            // whose names match. Each record is added on its own.
            new RecentModel().addHistoryRecord(Arrays.asList(gson.fromJson(gson.toJson(r), HistoryRecord.class)));
        }
        HistoryActivity history = launch(HistoryActivity.class);
        ListView list = view(history, R.id.recentListView);
        tap(list, "李老师(2)");
        HistoryDetailActivity detail = next(HistoryDetailActivity.class);
        assertEquals("李老师", ((TextView) view(detail, R.id.tv_phone)).getText().toString());
        ListView lines = view(detail, R.id.lv_recent_detail);
        assertNotNull(row(lines, "已取消"));
        assertNotNull(row(lines, "01:05"));

        // The test comes back to the records screen before swiping, so its list is the one on
        // screen.
        returnTo(history);
        swipeLeftAndDelete(list, "王同学");
        waitUntil("the row goes", () -> rowWith(list, "王同学") == null);
        // Deleting 王同学's row leaves only the two records with 李老师.
        assertEquals(2, new RecentModel().getHistoryRecords(server.userId(USER)).size());
    }
}
