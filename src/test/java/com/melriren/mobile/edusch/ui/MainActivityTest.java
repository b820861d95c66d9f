/*
 * Checks the main screen's bottom tabs and the menu behind them. One test clicks through every tab
 * and verifies that only the chosen tab shows its checked icon and text colour, with tab names
 * taken from the five stored menu rows. Another starts from a version-11 database without a menu
 * table and expects the menus to be stored anyway. The last brings the screen back from the
 * background twice and checks that a login elsewhere shows one dialog, not one per return.
 */
package com.melriren.mobile.edusch.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melriren.AppTestBase;
import com.melriren.bean.MenuItem;
import com.melriren.db.MenuItemDBHelper;
import com.melriren.mobile.edusch.R;
import com.melriren.mobile.edusch.module.HistoryRecord;
import com.melriren.standin.client.StandInClient;
import com.melriren.standin.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    /**
     * Each row is one tab: container id, icon button id, label id, icon when not checked, icon
     * when checked. assertChecked relies on this column order.
     */
    private static final int[][] TABS = {
            {R.id.id_tab_bottom_recent, R.id.btn_tab_bottom_recent, R.id.tv_tab_bottom_recent, R.drawable.recent, R.drawable.recent_checked},
            {R.id.id_tab_bottom_contacts, R.id.btn_tab_bottom_contacts, R.id.tv_tab_bottom_contacts, R.drawable.contact, R.drawable.contact_checked},
            {R.id.id_tab_bottom_call, R.id.btn_tab_bottom_call, R.id.tv_tab_bottom_call, R.drawable.call, R.drawable.call_checked},
            {R.id.id_tab_bottom_me, R.id.btn_tab_bottom_me, R.id.tv_tab_bottom_me, R.drawable.me, R.drawable.me_checked},
            {R.id.id_tab_bottom_meeting_room, R.id.btn_tab_bottom_meeting_room, R.id.tv_tab_bottom_meeting_room, R.drawable.kemi, R.drawable.abc_meeting_room_press},
    };

    private void assertChecked(MainActivity main, int checked) {
        for (int i = 0; i < TABS.length; i++) {
            ImageButton icon = view(main, TABS[i][1]);
            TextView name = view(main, TABS[i][2]);
            // For checked 2, tab 2 must show R.drawable.call_checked and every other tab its plain
            // icon from column 3.
            assertEquals("tab " + i, i == checked ? TABS[i][4] : TABS[i][3],
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("tab " + i, main.getResources().getColor(i == checked
                    ? R.color.tab_bottom_text_checked : R.color.tab_bottom_text_default), name.getCurrentTextColor());
        }
    }

    @Test
    public void tabsSwitchWithCheckedIconAndNamesFromMenu() {
        MainActivity main = startMain();
        // Index 4, the meeting room tab, is the one checked when the main screen opens.
        assertChecked(main, 4);
        TextView classrooms = view(main, R.id.tv_tab_bottom_meeting_room);
        waitUntil("the tab names of the menu", () -> "课堂".contentEquals(classrooms.getText()));
        assertEquals(5, new MenuItemDBHelper().queryForAll(MenuItem.class).size());
        // This order reaches every tab from a different one and ends on 4, where the screen
        // started.
        for (int tab : new int[] {1, 0, 3, 2, 4}) {
            view(main, TABS[tab][0]).performClick();
            settle(50);
            // Any dialog a tab switch opens is left to close before the icons are read.
            waitUntilDialogsClose();
            assertChecked(main, tab);
        }
        assertEquals("通讯录", ((TextView) view(main, R.id.tv_tab_bottom_contacts)).getText().toString());
        assertEquals("资源", ((TextView) view(main, R.id.tv_tab_bottom_call)).getText().toString());
    }

    @Test
    public void menusAreStoredAfterAnUpgradeFromAnOlderDatabase() throws Exception {
        // the database an older version left behind: with its history, without a menu table
        SQLiteDatabase old = app.openOrCreateDatabase("emeeting", 0, null);
        for (String sql : TableUtils.getCreateTableStatements(new AndroidConnectionSource(old), HistoryRecord.class)) {
            old.execSQL(sql);
        }
        // The file keeps version 11 and only the history table, so startMain opens it as it stands
        // instead of creating a fresh database.
        old.setVersion(11);
        old.close();
        MainActivity main = startMain();
        TextView classrooms = view(main, R.id.tv_tab_bottom_meeting_room);
        waitUntil("the tab names of the menu", () -> "课堂".contentEquals(classrooms.getText()));
        assertEquals(5, new MenuItemDBHelper().queryForAll(MenuItem.class).size());
    }

    @Test
    public void afterSwitchingAppsEachEventIsHandledOnce() throws Exception {
        MainActivity main = startMain();
        returnTo(main);
        returnTo(main);
        try (StandInClient elsewhere = new StandInClient("127.0.0.1", StandInServer.DEFAULT_PORT)) {
            elsewhere.login(USER, PASSWORD);
            waitUntil("the logged-in-elsewhere dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The pause gives duplicate handlers time to show more dialogs; if each of the two
            // returns had added one, three dialogs would appear.
            settle(300);
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        }
    }
}
