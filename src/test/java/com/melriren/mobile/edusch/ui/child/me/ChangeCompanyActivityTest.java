package com.melriren.mobile.edusch.ui.child.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Spinner;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangeCompanyActivityTest extends AppTestBase {

    @Test
    public void domainsFromServerAndPickingOneAppliesToJoinIt() {
        MainActivity main = startAtMeTab();
        view(main, R.id.change_company_layout).performClick();
        ChangeCompanyActivity change = next(ChangeCompanyActivity.class);
        Spinner spinner = view(change, R.id.spinner_domain);
        waitUntil("the domain list", () -> spinner.getAdapter() != null);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("test.meeting.example", spinner.getSelectedItem());
        assertEquals("school.example", spinner.getAdapter().getItem(1));
        settle(100);
        assertNull(server.domainApplication(server.userId(USER)));

        spinner.setSelection(1);
        waitUntil("the application", () -> server.domainApplication(server.userId(USER)) != null);
        assertEquals("school.example", server.domainApplication(server.userId(USER)));
        assertEquals("后台正在审批,请稍后!", ShadowToast.getTextOfLatestToast());
    }
}
