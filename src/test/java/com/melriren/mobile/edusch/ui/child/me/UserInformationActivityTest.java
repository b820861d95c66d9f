/*
 * Checks the profile screen opened from the Me tab. It checks the fields shown for the logged-in
 * user and the QR screen, whose bitmap is decoded with ZXing to prove it encodes the user's
 * number. It also checks log-out. Cancelling the confirmation changes nothing. Confirming goes
 * through the splash screen to the login screen, logs the user out on the server and clears the
 * saved password and user ID.
 */
package com.melriren.mobile.edusch.ui.child.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;
import com.melriren.mobile.edusch.ui.SplashActivity;
import com.melriren.mobile.edusch.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserInformationActivityTest extends AppTestBase {

    /**
     * Opens the Me tab and then the profile through the me row.
     */
    private UserInformationActivity openProfile() {
        MainActivity main = startAtMeTab();
        view(main, R.id.meLayout).performClick();
        return next(UserInformationActivity.class);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void profileShowsMyDetailsAndMyQrCode() throws Exception {
        UserInformationActivity profile = openProfile();
        assertEquals("张老师", text(view(profile, R.id.tv_name)));
        assertEquals(USER, text(view(profile, R.id.teleText)));
        assertEquals("研发部", text(view(profile, R.id.departText)));
        assertEquals("zhang@test.meeting.example", text(view(profile, R.id.tv_email)));
        // All five values come from the account the tests log in with.
        assertEquals("test.meeting.example", text(view(profile, R.id.tv_domain)));

        view(profile, R.id.ll_qrLayout).performClick();
        QRDisplayActivity qr = next(QRDisplayActivity.class);
        assertEquals(USER, text(view(qr, R.id.tv_name)));
        Bitmap code = ((BitmapDrawable) ((ImageView) view(qr, R.id.iv_qrcode)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, which is the layout RGBLuminanceSource takes.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Decoding the shown image, instead of reading a stored string, proves the drawn code
        // itself carries the number.
        assertEquals(USER, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
    }

    @Test
    public void logOutAfterConfirmGoesBackThroughSplashToLogin() {
        UserInformationActivity profile = openProfile();
        long uid = server.userId(USER);
        view(profile, R.id.ll_exitCurrentAccount).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.abc_exist_current), shadowOf(dialog).getMessage().toString());
        // The negative button cancels. After a pause the screen is still open and the user still
        // online.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(200);
        assertFalse(profile.isFinishing());
        assertTrue(server.isOnline(uid));

        view(profile, R.id.ll_exitCurrentAccount).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the splash screen, which then goes on to the login screen.
        next(SplashActivity.class);
        next(LoginActivity.class);
        assertTrue(profile.isFinishing());
        // The server learns of the log-out asynchronously, so the test polls for it.
        waitUntil("logged out on the server", () -> !server.isOnline(uid));
        // The password is set to an empty string, not removed, so the null default is not what
        // comes back.
        assertEquals("", app.getSharedPreferences("USERINFO_MODULE", 0).getString("password", null));
        // The user ID is read with -1 as the default, so 0 proves it was written as 0.
        assertEquals(0, app.getSharedPreferences("data", 0).getLong("userId", -1));
    }
}
