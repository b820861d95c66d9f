/*
 * Checks the profile edit screen, reached from the Me tab through the profile screen. The fill
 * helper opens a row's dialog, types into it, confirms it, and returns whatever the app said back.
 * An edit only reaches the server when the edit screen's own save button is pressed. The test then
 * follows the result back to the profile and main screens, or to shared preferences, a fresh login
 * and the server's stored picture.
 */
package com.melriren.mobile.edusch.ui.child.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.picture.imageloader.ImageLoaderActivity;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;
import com.melriren.util.CONSTANTS;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class ModifyUserInfomationActivityTest extends AppTestBase {

    /**
     * These screens are kept in fields, so a test can return to them after the edit screen
     * finishes.
     */
    private MainActivity main;
    private UserInformationActivity profile;
    private ModifyUserInfomationActivity edit;

    /**
     * The path is: Me tab, then the me row to the profile, then the profile's extend button to the
     * edit screen.
     */
    private void openEdit() {
        main = startAtMeTab();
        view(main, R.id.meLayout).performClick();
        profile = next(UserInformationActivity.class);
        view(profile, R.id.btn_extend_func).performClick();
        edit = next(ModifyUserInfomationActivity.class);
    }

    /** Opens a row's dialog, fills its fields and confirms; returns the toast or prompt it gave, or null. */
    private String fill(int row, String... texts) {
        // Clearing the toasts first means a toast left from an earlier call cannot be mistaken for
        // this one's answer.
        ShadowToast.reset();
        view(edit, row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A single text goes into the one EditText of a simple dialog. Three texts go into the
        // password dialog's original, new and repeated fields.
        if (texts.length == 1) {
            ((EditText) shadowOf(dialog).getView()).setText(texts[0]);
        } else {
            ((EditText) dialog.findViewById(R.id.et_original_password)).setText(texts[0]);
            ((EditText) dialog.findViewById(R.id.et_new_password_one)).setText(texts[1]);
            ((EditText) dialog.findViewById(R.id.et_new_password_two)).setText(texts[2]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        // A toast is the app's first kind of answer. If there is none, a new alert dialog is the
        // second kind.
        if (ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // When the latest dialog is still the one just filled, the app raised no prompt, which
        // means the entry was accepted.
        if (prompt == dialog) {
            return null;
        }
        click(prompt, DialogInterface.BUTTON_POSITIVE); // the user closes the prompt
        return shadowOf(prompt).getMessage().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * Reads the avatar's bitmap width. After an upload the shown avatar is 200 wide, so the width
     * tells the picture changed.
     */
    private static int avatarWidth(Activity a) {
        return ((BitmapDrawable) ((ImageView) view(a, R.id.iv_my_head_photo)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void emailIsCheckedSavedOnServerAndShownInProfile() {
        openEdit();
        // An empty address is refused in the dialog itself.
        assertEquals("邮件地址为空", fill(R.id.ll_email, ""));
        // This address passes the dialog. The server refuses it when the screen saves, and the
        // screen stays open.
        fill(R.id.ll_email, "no-address");
        view(edit, R.id.btn_extend_func).performClick();
        waitUntil("the refusal", () -> "修改失败,稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        fill(R.id.ll_email, "zhang@school.example");
        assertEquals("zhang@school.example", text(edit, R.id.tv_email));
        view(edit, R.id.btn_extend_func).performClick();
        // The screen closes only after the server accepted the save.
        waitUntil("the screen closes", edit::isFinishing);
        // The first field of the server's stored profile is the email address.
        assertEquals("zhang@school.example", server.profile(server.userId(USER))[0]);
        // The test drives the profile by hand, so it hands the edit screen's result code back to
        // the profile as if the edit screen had returned it.
        shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        assertEquals("zhang@school.example", text(profile, R.id.tv_email));
        // Reopening the profile from the main screen shows the address is also kept beyond the
        // returned result.
        profile.finish();
        view(main, R.id.meLayout).performClick();
        assertEquals("zhang@school.example", text(next(UserInformationActivity.class), R.id.tv_email));
    }

    @Test
    public void passwordRulesGiveTheirMessagesAndGoodOneIsSaved() throws Exception {
        openEdit();
        // Each bad entry gets its own message: wrong original, empty new password, mismatch, and
        // lengths outside 6 to 15.
        assertEquals("原始密码错误", fill(R.id.ll_password, "wrong", "654321", "654321"));
        assertEquals("密码不能为空", fill(R.id.ll_password, PASSWORD, "", ""));
        assertEquals("新密码不一致", fill(R.id.ll_password, PASSWORD, "654321", "654322"));
        // Five characters is one below the minimum of 6.
        assertEquals("请输入6-15位密码", fill(R.id.ll_password, PASSWORD, "12345", "12345"));
        // Sixteen characters is one above the maximum of 15.
        assertEquals("请输入6-15位密码", fill(R.id.ll_password, PASSWORD, "1234567890123456", "1234567890123456"));
        // A six-character password that matches itself is accepted without any prompt.
        assertNull(fill(R.id.ll_password, PASSWORD, "654321", "654321"));

        view(edit, R.id.btn_extend_func).performClick();
        waitUntil("the screen closes", edit::isFinishing);
        // The new password replaces the saved one in preferences.
        assertEquals("654321", app.getSharedPreferences("USERINFO_MODULE", 0).getString("password", null));
        try (StandInClient elsewhere = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            // A separate client logging in with the new password shows the server took it.
            elsewhere.login(USER, "654321");
        }
    }

    @Test
    public void pickedAvatarIsUploadedAndShown() throws Exception {
        openEdit();
        // The avatar starts at some width other than 200, so the later checks show a change.
        assertFalse(avatarWidth(edit) == 200);
        view(edit, R.id.ll_my_head_photo).performClick();
        ImageLoaderActivity loader = next(ImageLoaderActivity.class);
        // Picking a photo goes through an ACTION_GET_CONTENT request started for a result.
        Intent pick = shadowOf(loader).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 400 by 300 PNG is written to the cache directory and returned as the picked file.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(loader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The loader finishes only after the upload.
        waitUntil("the upload", loader::isFinishing);
        long uid = server.userId(USER);
        File saved = new File(CONSTANTS.PICTURE_PATH + uid + ".jpeg");
        // The JPEG saved under PICTURE_PATH plus the user ID must match the server's copy byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), server.headPicture(uid));

        backTo(edit);
        // Both the edit screen and, after the other screens finish, the main screen show the
        // uploaded avatar.
        assertEquals(200, avatarWidth(edit));
        edit.finish();
        profile.finish();
        backTo(main);
        assertEquals(200, avatarWidth(main));
    }
}
