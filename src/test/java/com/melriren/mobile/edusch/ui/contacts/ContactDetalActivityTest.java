package com.melriren.mobile.edusch.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.mobile.edusch.ui.LoadingActivity;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.personal.information.ContactsPersonalInformationActivity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;
import com.melriren.util.CONSTANTS;

import org.junit.Test;

public class ContactDetalActivityTest extends AppTestBase {

    /** The main screen after the contact lists were loaded (LoadingActivity). */
    private MainActivity mainWithStoredContacts() {
        MainActivity main = startMain();
        long me = server.userId(USER);
        launch(LoadingActivity.class);
        waitUntil("both lists stored", () -> ContactsModel.getUserByID(1003, me, CONSTANTS.TYPE_DOMAIN_FRIEND) != null
                && ContactsModel.getUserByID(1002, me, CONSTANTS.TYPE_DOMAIN) != null);
        return main;
    }

    private ListView openList(MainActivity main, String shown) {
        view(main, R.id.contactHeader).performClick();
        ContactDetalActivity detail = next(ContactDetalActivity.class);
        ListView list = view(detail, R.id.contactsListView);
        waitUntil(shown, () -> textView(list, shown) != null);
        return list;
    }

    @Test
    public void fullListWithLettersSideBarAndProfile() {
        for (int i = 0; i < 12; i++) {
            server.addUser("1390000000" + (i % 10) + i, "赵同学" + i, "", "", server.userId(USER));
        }
        MainActivity main = mainWithStoredContacts();
        ListView list = openList(main, "小王");
        ContactDetalActivity detail = (ContactDetalActivity) list.getContext();
        String text = screenText(list);
        assertTrue(text, text.startsWith("L\n李老师\nX\n小王\nZ\n赵同学"));
        assertFalse(text, text.contains("张老师"));

        View sideBar = view(detail, R.id.sidrbar);
        float y = sideBar.getHeight() * (25 + 0.5f) / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("Z", ((TextView) view(detail, R.id.dialog)).getText().toString());
        settle(50);
        assertEquals(2, list.getFirstVisiblePosition());

        list.setSelection(0);
        settle(50);
        clickRow(list, "小王");
        ContactsPersonalInformationActivity profile = next(ContactsPersonalInformationActivity.class);
        String shown = screenText(profile);
        assertTrue(shown, shown.contains("小王") && shown.contains("王同学") && shown.contains("13800000003"));
    }

    @Test
    public void presenceFollowsLoginAndLogout() throws Exception {
        MainActivity main = mainWithStoredContacts();
        View row = (View) textView(openList(main, "李老师"), "李老师").getParent();
        assertEquals(View.INVISIBLE, row.findViewById(R.id.statusText).getVisibility());
        try (StandInClient li = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            li.login("13800000002", PASSWORD);
            long me = server.userId(USER);
            waitUntil("online stored", () -> ContactsModel.getUserByID(1002, me, CONSTANTS.TYPE_DOMAIN).getUcStatus() == 1);
            TextView status = (TextView) ((View) textView(openList(main, "李老师"), "李老师").getParent())
                    .findViewById(R.id.statusText);
            assertEquals(View.VISIBLE, status.getVisibility());
            assertEquals(main.getString(R.string.online), status.getText().toString());
            li.logout();
            waitUntil("offline stored", () -> ContactsModel.getUserByID(1002, me, CONSTANTS.TYPE_DOMAIN).getUcStatus() == 0);
            row = (View) textView(openList(main, "李老师"), "李老师").getParent();
            assertEquals(View.INVISIBLE, row.findViewById(R.id.statusText).getVisibility());
        }
    }
}
