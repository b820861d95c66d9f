/*
 * Checks friend search, reached from the contacts tab's add button. A keyword or a scanned QR card
 * is searched on the server. Clicking a result opens a profile that shows an add button only for
 * someone who is not yet a friend. A second logged-in client watches for the pushed friend
 * request. For the scan, the test builds a camera frame itself: it draws a QR code into the
 * luminance plane of an NV21 buffer and feeds it to the scanner's preview callback.
 */
package com.melriren.mobile.edusch.ui.child.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melriren.AppTestBase;
import com.melriren.EMeetingApplication;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.friend.ScanQRActivity;
import com.melriren.mobile.edusch.ui.personal.information.PerSonInfoMatinActivity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchFriendActivityTest extends AppTestBase {

    /** The search screen, opened with the contacts tab's add button once the friends are known. */
    private SearchFriendActivity openSearch() {
        MainActivity main = startMain();
        view(main, R.id.id_tab_bottom_contacts).performClick();
        // The add button is clicked only after the friends are loaded, so the later checks of who
        // already is a friend run against a loaded list.
        waitUntil("the friends", () -> EMeetingApplication.getFrineds() != null);
        view(main, R.id.addTitleButton).performClick();
        return next(SearchFriendActivity.class);
    }

    /**
     * Types the keyword and presses search. The results appear asynchronously.
     */
    private void search(SearchFriendActivity search, String keyword) {
        ((EditText) view(search, R.id.searchEditText)).setText(keyword);
        view(search, R.id.searchButton).performClick();
    }

    @Test
    public void findUsersAndSendAFriendRequestToANewOne() throws Exception {
        // A new user is added and logged in on its own client, so a friend request sent to it can
        // be observed.
        long chen = server.addUser("13900000009", "陈老师", "school.example", "语文组");
        try (StandInClient other = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            other.login("13900000009", PASSWORD);
            SearchFriendActivity search = openSearch();
            search(search, "李老师");
            // Result rows read as name, two spaces, phone number.
            clickRow((ListView) waitFor(search, R.id.list), "李老师  13800000002");
            PerSonInfoMatinActivity friend = next(PerSonInfoMatinActivity.class);
            // The add button is hidden for this account, which is already a friend, and its email
            // and company are shown.
            assertEquals(View.INVISIBLE, view(friend, R.id.addButton).getVisibility());
            assertEquals("li@test.meeting.example", ((TextView) view(friend, R.id.tv_email)).getText().toString());
            assertEquals("test.meeting.example", ((TextView) view(friend, R.id.tv_company_name)).getText().toString());

            search.onBackPressed();
            search(search, "13900000009");
            clickRow((ListView) waitFor(search, R.id.list), "陈老师  13900000009");
            PerSonInfoMatinActivity info = next(PerSonInfoMatinActivity.class);
            assertEquals("陈老师", ((TextView) view(info, R.id.userNameText)).getText().toString());
            assertEquals("13900000009", ((TextView) view(info, R.id.phone_num_tv)).getText().toString());
            // For the new user the details section is hidden and the add button is used.
            assertEquals(View.INVISIBLE, view(info, R.id.details).getVisibility());
            view(info, R.id.addButton).performClick();
            // Sending the request closes the profile at once, without waiting for the server.
            assertTrue(info.isFinishing());
            // The request reaches the other client as the first object of an OnFetchBulletin
            // event. Its type, sender and receiver are then checked.
            JsonObject request = other.waitFor("OnFetchBulletin", 5000).o(0);
            assertEquals(1, request.get("ucType").getAsInt());
            assertEquals(1001, request.get("ulFromUID").getAsLong());
            assertEquals(chen, request.get("ulToUID").getAsLong());
        }
    }

    @Test
    public void emptyOrUnknownSearchSaysSo() {
        SearchFriendActivity search = openSearch();
        // A keyword of only spaces counts as empty and gets the required-field toast.
        search(search, "  ");
        assertEquals(search.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
        search(search, "没有这个人");
        waitUntil("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(search.getString(R.string.abc_not_find),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The result list is never created when nothing is found, so it is still absent.
        assertNull(search.findViewById(R.id.list));
    }

    @Test
    public void scannedQrCardIsSearched() throws Exception {
        SearchFriendActivity search = openSearch();
        view(search, R.id.scanLayout).performClick();
        // The test takes the intent the search screen started and launches the scanner with it.
        // That way the result can be fed back against that same intent.
        Intent scanIntent = started(ScanQRActivity.class);
        ScanQRActivity scan = launch(ScanQRActivity.class, scanIntent);
        SurfaceView preview = view(scan, R.id.preview_view);
        // The fake surface holder's callbacks are invoked by hand, so the scanner sees its preview
        // surface as created.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // The frame must have the preview size the camera reports, or the scanner would read its
        // bytes with the wrong dimensions.
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        scan.onPreviewFrame(frame("13800000003", size.width, size.height), null);
        waitUntil("the decoded card", scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // The scanner returns the decoded text as the result intent's action.
        assertEquals("13800000003", shadowOf(scan).getResultIntent().getAction());

        // The result is handed to the search screen, which searches the scanned number.
        shadowOf(search).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        clickRow((ListView) waitFor(search, R.id.list), "王同学  13800000003");
        next(PerSonInfoMatinActivity.class);
    }

    private View waitFor(Activity activity, int id) {
        // The view's resource entry name labels the wait, so a timeout names the missing view.
        waitUntil(activity.getResources().getResourceEntryName(id), () -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /** A camera preview frame (NV21) showing the text as a QR code on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code takes three quarters of the shorter side. For example, a 640 by 480 preview
        // gives a side of 360.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame is a width by height luminance plane followed by half as many chroma
        // bytes. For example, 640 by 480 needs 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Every byte starts at 0xFF, so the luminance plane is white.
        java.util.Arrays.fill(data, (byte) 0xFF);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Dark modules set luminance to 0, offset to centre the code. In the 640 by
                    // 480 case that is 60 rows down and 140 columns in. Rows never pass the
                    // height, so only the luminance plane is written.
                    data[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0;
                }
            }
        }
        return data;
    }
}
