package com.melriren.mobile.edusch.ui.child.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    private MainActivity main;
    private UserInformationActivity profile;

    private ModifyUserInfomationActivity openEdit() {
        main = startAtMeTab();
        view(main, R.id.meLayout).performClick();
        profile = next(UserInformationActivity.class);
        view(profile, R.id.btn_extend_func).performClick();
        return next(ModifyUserInfomationActivity.class);
    }

    private static void typeEmail(Activity edit, String email) {
        view(edit, R.id.ll_email).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types the three password fields and confirms; returns the toast or prompt it gave, or null. */
    private String changePassword(Activity edit, String old, String one, String two) {
        ShadowToast.reset();
        view(edit, R.id.ll_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_original_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_new_password_one)).setText(one);
        ((EditText) dialog.findViewById(R.id.et_new_password_two)).setText(two);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        return prompt == dialog ? null : shadowOf(prompt).getMessage().toString();
    }

    /** Width of the picture an avatar view shows: the saved avatar is 200 pixels wide. */
    private static int avatarWidth(ImageView avatar) {
        return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void savedEmailReachesServerAndProfileShowsIt() {
        ModifyUserInfomationActivity edit = openEdit();
        typeEmail(edit, "");
        assertEquals("邮件地址为空", ShadowToast.getTextOfLatestToast());
        typeEmail(edit, "zhang@school.example");
        assertEquals("zhang@school.example", ((TextView) view(edit, R.id.tv_email)).getText().toString());

        view(edit, R.id.btn_extend_func).performClick();
        waitUntil("the screen closes", edit::isFinishing);
        assertEquals("zhang@school.example", server.profile(server.userId(USER))[0]);
        shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        assertEquals("zhang@school.example", ((TextView) view(profile, R.id.tv_email)).getText().toString());
        profile.finish();
        view(main, R.id.meLayout).performClick();
        UserInformationActivity again = next(UserInformationActivity.class);
        assertEquals("zhang@school.example", ((TextView) view(again, R.id.tv_email)).getText().toString());
    }

    @Test
    public void passwordRulesGiveTheirMessagesAndGoodOneIsSaved() throws Exception {
        ModifyUserInfomationActivity edit = openEdit();
        assertEquals("原始密码错误", changePassword(edit, "wrong", "654321", "654321"));
        assertEquals("密码不能为空", changePassword(edit, PASSWORD, "", ""));
        assertEquals("新密码不一致", changePassword(edit, PASSWORD, "654321", "654322"));
        assertEquals("请输入6-15位密码", changePassword(edit, PASSWORD, "12345", "12345"));
        assertEquals("请输入6-15位密码", changePassword(edit, PASSWORD, "1234567890123456", "1234567890123456"));
        assertEquals(null, changePassword(edit, PASSWORD, "654321", "654321"));

        view(edit, R.id.btn_extend_func).performClick();
        waitUntil("the screen closes", edit::isFinishing);
        assertEquals("654321", app.getSharedPreferences("USERINFO_MODULE", 0).getString("password", null));
        try (StandInClient elsewhere = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            elsewhere.login(USER, "654321");
        }
    }

    @Test
    public void refusedSaveShowsFailureAndStays() {
        ModifyUserInfomationActivity edit = openEdit();
        typeEmail(edit, "no-address");
        view(edit, R.id.btn_extend_func).performClick();
        waitUntil("the failure", () -> "修改失败,稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("zhang@test.meeting.example", server.profile(server.userId(USER))[0]);
    }

    @Test
    public void pickedAvatarIsUploadedAndShown() throws Exception {
        ModifyUserInfomationActivity edit = openEdit();
        assertFalse(avatarWidth(view(edit, R.id.iv_my_head_photo)) == 200);
        view(edit, R.id.ll_my_head_photo).performClick();
        ImageLoaderActivity loader = next(ImageLoaderActivity.class);
        Intent pick = shadowOf(loader).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(loader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil("the upload", loader::isFinishing);
        long uid = server.userId(USER);
        File saved = new File(CONSTANTS.PICTURE_PATH + uid + ".jpeg");
        assertNotNull(server.headPicture(uid));
        assertArrayEquals(Files.readAllBytes(saved.toPath()), server.headPicture(uid));

        backTo(edit);
        assertEquals(200, avatarWidth(view(edit, R.id.iv_my_head_photo)));
        edit.finish();
        profile.finish();
        backTo(main);
        assertEquals(200, avatarWidth(view(main, R.id.iv_my_head_photo)));
    }
}
