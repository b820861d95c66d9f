package com.melriren.mobile.edusch.ui.child.me;

import static org.junit.Assert.assertTrue;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;

import org.junit.Test;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void aboutShowsTitleAppNameAndVersion() {
        MainActivity main = startAtMeTab();
        view(main, R.id.aboutLayout).performClick();
        String text = screenText(next(AboutActivity.class));
        assertTrue(text, text.contains("关于") && text.contains("云课堂") && text.contains("版本 1.0"));
    }
}
