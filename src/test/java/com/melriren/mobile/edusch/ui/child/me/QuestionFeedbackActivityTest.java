package com.melriren.mobile.edusch.ui.child.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class QuestionFeedbackActivityTest extends AppTestBase {

    private QuestionFeedbackActivity openFeedback() {
        MainActivity main = startAtMeTab();
        view(main, R.id.ll_question_feedback).performClick();
        return next(QuestionFeedbackActivity.class);
    }

    @Test
    public void sentQuestionReachesServerAndSaysSo() {
        QuestionFeedbackActivity feedback = openFeedback();
        ((EditText) view(feedback, R.id.et_contact_type)).setText("qq 12345");
        ((EditText) view(feedback, R.id.et_contact_question)).setText("视频卡顿");
        view(feedback, R.id.btn_commit).performClick();
        waitUntil("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交成功", shadowOf(dialog).getMessage().toString());
        JsonObject sent = server.feedback().get(0);
        assertEquals(String.valueOf(server.userId(USER)), sent.get("userid").getAsString());
        assertEquals("Email/QQ/Phone:qq 12345&&问题详情:视频卡顿", sent.get("detail").getAsString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyQuestionAsksForContentAndSendsNothing() {
        QuestionFeedbackActivity feedback = openFeedback();
        ((EditText) view(feedback, R.id.et_contact_type)).setText("qq 12345");
        view(feedback, R.id.btn_commit).performClick();
        assertEquals("请输入内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        settle(200);
        assertTrue(server.feedback().isEmpty());
        assertFalse(feedback.isFinishing());
    }
}
