/*
 * Drives a friend's profile screen, reached from the friends list on the contacts tab of
 * MainActivity, and checks what it shows, what it starts and what it changes on the server.
 * friendsList opens the tab and the list and stores the MainActivity in main. profileOf then
 * presses a named row's details button and returns the profile activity that starts. Each test
 * calls them in that order. It then uses the profile: the call, SMS, contact-insert and QR
 * screens, the remark-name dialog, and deleting the friend, checking the server and the refreshed
 * list after returning with backTo.
 */
package com.melriren.mobile.edusch.ui.personal.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.child.me.QRDisplayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContactsPersonalInformationActivityTest extends AppTestBase {

    /**
     * Set by friendsList, so friendsList must run before any backTo(main) in a test.
     */
    private MainActivity main;

    private ListView friendsList() {
        main = startMain();
        view(main, R.id.id_tab_bottom_contacts).performClick();
        // Both the friends button and the list must exist before the button is clicked and the
        // list is looked up by id.
        waitUntil("the contacts tab", () -> main.findViewById(R.id.contact_rtn_friend) != null
                && main.findViewById(R.id.lv_friends) != null);
        // Any dialog still open on the tab must be gone before the friends button is pressed.
        waitUntilDialogsClose();
        view(main, R.id.contact_rtn_friend).performClick();
        return view(main, R.id.lv_friends);
    }

    /** Opens the profile of a friend with the row's details button. */
    private ContactsPersonalInformationActivity profileOf(ListView friends, String name) {
        // The row may appear only after the list has loaded. The name's text view sits directly in
        // the row, so its parent holds this friend's own details button and not another row's.
        waitUntil(name, () -> textView(friends, name) != null);
        ((View) textView(friends, name).getParent()).findViewById(R.id.btn_details).performClick();
        // next returns the activity the click started, as the profile type.
        return next(ContactsPersonalInformationActivity.class);
    }

    @Test
    public void phoneSmsSaveAndQrFromProfile() {
        ContactsPersonalInformationActivity profile = profileOf(friendsList(), "小王");
        // The text of the whole screen is the assertion message, so a failure shows what was
        // displayed.
        String text = screenText(profile);
        assertTrue(text, text.contains("小王") && text.contains("王同学") && text.contains("13800000003")
                && text.contains("wang@school.example") && text.contains("school.example"));

        // Each started intent is taken right after its click with getNextStartedActivity, so each
        // check must follow its own button. All three use the number shown on the profile.
        view(profile, R.id.img_btn_system_call).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());
        view(profile, R.id.img_btn_system_message).performClick();
        Intent sms = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000003", sms.getDataString());
        // The extend button saves the friend as a device contact: an insert of a raw contact whose
        // name extra is 王同学, not the list name 小王.
        view(profile, R.id.btn_extend_func).performClick();
        Intent save = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        assertEquals("vnd.android.cursor.dir/raw_contact", save.getType());
        assertEquals("王同学", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000003", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // The QR screen shows the phone number in its name field, and its image must hold a
        // bitmap.
        view(profile, R.id.qrLayout).performClick();
        QRDisplayActivity qr = next(QRDisplayActivity.class);
        assertEquals("13800000003", ((TextView) view(qr, R.id.tv_name)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) view(qr, R.id.iv_qrcode)).getDrawable()).getBitmap());
    }

    @Test
    public void remarkNameIsSetAndShownInFriendsList() {
        ListView friends = friendsList();
        ContactsPersonalInformationActivity profile = profileOf(friends, "李老师");
        // The logged-in user's id; together with 1002, the id this test reads for 李老师, it keys the
        // remark on the server.
        long me = server.userId(USER);

        // An empty remark is stored as empty on the server, and the profile title falls back to
        // the friend's own name.
        view(profile, R.id.edit_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etxtv)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A longer settle lets the save reach the server before the server value is read directly.
        settle(300);
        assertEquals("", server.remarkName(me, 1002));
        assertEquals("李老师", ((TextView) view(profile, R.id.userNameCText)).getText().toString());

        view(profile, R.id.edit_name).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etxtv)).setText("李主任");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The title is checked after a short settle, but the server value is waited for, since the
        // write may land later.
        settle(50);
        assertEquals("李主任", ((TextView) view(profile, R.id.userNameCText)).getText().toString());
        waitUntil("the remark on the server", () -> "李主任".equals(server.remarkName(me, 1002)));

        // Returning must finish the profile. Back on main, the list must come to show the remark
        // in place of the name.
        view(profile, R.id.btn_return).performClick();
        assertTrue(profile.isFinishing());
        backTo(main);
        waitUntil("the remark in the friends list", () -> textView(friends, "李主任") != null);
    }

    @Test
    public void deleteFriendFromFriendsList() {
        ListView friends = friendsList();
        ContactsPersonalInformationActivity profile = profileOf(friends, "小王");
        // The delete button must be visible on a friend's profile before it is pressed.
        assertEquals(View.VISIBLE, view(profile, R.id.deleteButton).getVisibility());
        view(profile, R.id.deleteButton).performClick();
        // Deleting finishes the profile with result code 10 and the friend's id, 1003, in the id
        // extra of the result intent.
        assertTrue(profile.isFinishing());
        assertEquals(10, shadowOf(profile).getResultCode());
        assertEquals(1003, shadowOf(profile).getResultIntent().getLongExtra("id", 0));
        // The server must drop the friendship first. Then main's list must lose the row, leaving a
        // single friend.
        waitUntil("deleted on the server", () -> !server.areFriends(server.userId(USER), 1003));
        backTo(main);
        waitUntil("gone from the friends list", () -> textView(friends, "小王") == null);
        assertEquals(1, friends.getAdapter().getCount());
    }
}
