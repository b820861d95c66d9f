package com.melriren.mobile.edusch.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    private MainActivity main;

    /** The main screen after the contact lists were loaded (LoadingActivity). */
    private void mainWithStoredContacts() {
        main = startMain();
        launch(LoadingActivity.class);
        // One entry of each kind is awaited, friend 1003 and domain member 1002, both under owner
        // 1001, so neither list is still loading when the screen opens.
        waitUntil("both lists stored", () -> ContactsModel.getUserByID(1003, 1001, CONSTANTS.TYPE_DOMAIN_FRIEND) != null
                && ContactsModel.getUserByID(1002, 1001, CONSTANTS.TYPE_DOMAIN) != null);
    }

    /** Opens the full list with the contactHeader button; the row (a text's parent) that shows the name. */
    private View openList(String name) {
        // Every call opens a new ContactDetalActivity, so a test that needs a changed status calls
        // openList again instead of reusing an old row.
        view(main, R.id.contactHeader).performClick();
        ListView list = view(next(ContactDetalActivity.class), R.id.contactsListView);
        waitUntil(name, () -> textView(list, name) != null);
        // The matched TextView sits directly in its row, so its parent is the row; callers climb
        // two more parents to reach the ListView.
        return (View) textView(list, name).getParent();
    }

    @Test
    public void fullListWithLettersSideBarAndProfile() {
        // Twelve more contacts under owner 1001, with phone suffixes 10 to 21 to keep them unique,
        // fill the Z section so the jump to Z has to scroll the list.
        for (int i = 0; i < 12; i++) {
            server.addUser("139000010" + (10 + i), "赵同学" + i, "", "", 1001);
        }
        mainWithStoredContacts();
        ListView list = (ListView) openList("小王").getParent().getParent();
        ContactDetalActivity detail = (ContactDetalActivity) list.getContext();
        String text = screenText(list);
        // Section letters appear once, before the first name of each section, in L, X, Z order;
        // the app's own user is left out of the list.
        assertTrue(text, text.startsWith("L\n李老师\nX\n小王\nZ\n赵同学"));
        assertFalse(text, text.contains("张老师"));

        touchSideBar(view(detail, R.id.sidrbar), 'Z');
        assertEquals("Z", ((TextView) view(detail, R.id.dialog)).getText().toString());
        // With one L contact and one X contact ahead of it, the first Z contact is at position 2.
        waitUntil("the jump to Z", () -> list.getFirstVisiblePosition() == 2);
        // Scrolls back to the top so the row with that name is on screen for clickRow.
        list.setSelection(0);
        clickRow(list, "小王");
        String shown = screenText(next(ContactsPersonalInformationActivity.class));
        // The profile shows the nickname, the name and the phone number of the contact.
        assertTrue(shown, shown.contains("小王") && shown.contains("王同学") && shown.contains("13800000003"));
    }

    @Test
    public void presenceFollowsLoginAndLogout() throws Exception {
        mainWithStoredContacts();
        // While nobody is logged in as 1002, the status label is hidden rather than shown empty.
        assertEquals(View.INVISIBLE, openList("李老师").findViewById(R.id.statusText).getVisibility());
        try (StandInClient li = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            li.login("13800000002", PASSWORD);
            // The stored status is awaited first; only then is the list reopened, because the row
            // built after that is expected to show it.
            waitUntil("online stored", () -> ContactsModel.getUserByID(1002, 1001, CONSTANTS.TYPE_DOMAIN).getUcStatus() == 1);
            TextView status = openList("李老师").findViewById(R.id.statusText);
            assertEquals(View.VISIBLE, status.getVisibility());
            assertEquals(main.getString(R.string.online), status.getText().toString());
            li.logout();
            waitUntil("offline stored", () -> ContactsModel.getUserByID(1002, 1001, CONSTANTS.TYPE_DOMAIN).getUcStatus() == 0);
            // After logout, the stored status returns to 0 and the freshly opened row hides the
            // label again.
            assertEquals(View.INVISIBLE, openList("李老师").findViewById(R.id.statusText).getVisibility());
        }
    }
}
