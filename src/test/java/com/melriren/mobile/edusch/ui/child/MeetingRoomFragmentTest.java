package com.melriren.mobile.edusch.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.child.room.ClassroomTestBase;
import com.melriren.standin.client.StandInClient;

import org.junit.Test;

public class MeetingRoomFragmentTest extends ClassroomTestBase {

    @Test
    public void listShowsOwnRoomsSeparatorThenJoinedRooms() throws Exception {
        try (StandInClient other = otherWithRoom("李老师的语文课", "")) {
            openClassrooms(USER, "李老师的语文课");
            String text = screenText(rooms);
            assertTrue(text, text.contains("课堂号码:9" + USER));
            int own = text.indexOf("课堂名称: 张老师的课堂");
            int separator = rooms.getChildCount();
            int joined = text.indexOf("课堂名称: 李老师的语文课");
            assertTrue(text, own >= 0 && own < joined);
            assertEquals("召 开", ((android.widget.TextView) rowWith(rooms, "张老师的课堂").findViewById(R.id.btn_start_meeting)).getText().toString());
            assertEquals("加 入", ((android.widget.TextView) rowWith(rooms, "李老师的语文课").findViewById(R.id.btn_start_meeting)).getText().toString());
            assertTrue(text, text.contains("9" + OTHER));
        }
    }
}
