/*
 * Opens the loading screen for a logged-in user. It checks that the screen finishes with result
 * code 11 after storing both contact lists from the fake server, keyed by the user's id.
 */
package com.melriren.mobile.edusch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.melriren.AppTestBase;
import com.melriren.mobile.edusch.model.ContactsModel;
import com.melriren.util.CONSTANTS;

import org.junit.Test;

public class LoadingActivityTest extends AppTestBase {

    @Test
    public void reloadsBothContactListsAndCloses() {
        startMain();
        long me = server.userId(USER);
        LoadingActivity loading = launch(LoadingActivity.class);
        waitUntil("it closes", loading::isFinishing);
        assertEquals(11, shadowOf(loading).getResultCode());
        // The assertions expect 1003 only in the friend list, with its remark name, and 1002 in
        // both the friend and domain lists.
        waitUntil("both lists stored", () -> ContactsModel.getUserByID(1003, me, CONSTANTS.TYPE_DOMAIN_FRIEND) != null
                && ContactsModel.getUserByID(1002, me, CONSTANTS.TYPE_DOMAIN) != null);
        assertEquals("小王", ContactsModel.getUserByID(1003, me, CONSTANTS.TYPE_DOMAIN_FRIEND).getRemarkName());
        assertEquals(null, ContactsModel.getUserByID(1003, me, CONSTANTS.TYPE_DOMAIN));
        assertNotNull(ContactsModel.getUserByID(1002, me, CONSTANTS.TYPE_DOMAIN_FRIEND));
    }
}
