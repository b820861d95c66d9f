package com.melriren.mobile.edusch.ui.child.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.ImageDialog;
import com.melriren.mobile.edusch.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ContactUsActivityTest extends AppTestBase {

    @Test
    public void hotlineIsCalledAndWeChatQrIsShown() {
        MainActivity main = startAtMeTab();
        view(main, R.id.ll_contact_us).performClick();
        ContactUsActivity contact = next(ContactUsActivity.class);

        view(contact, R.id.rl_call_company).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());

        view(contact, R.id.ll_we_chat_qr).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ImageDialog && dialog.isShowing());
        assertTrue(((ImageView) dialog.findViewById(R.id.image_view)).getDrawable() != null);
    }
}
