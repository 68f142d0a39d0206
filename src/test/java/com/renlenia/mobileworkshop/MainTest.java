/*
 * Exercises the signed-in main screen. addRecords saves three records straight through the
 * database and reloads the counts. tap clicks and draws frames so the drawer's slide finishes.
 * valueOf reads a drawer summary figure as the text right after its label. The tests cover the
 * drawer's screens and totals, logout into a new activity and signing in again, the About lines,
 * and the drawer of an account with a restricted permission mask.
 */
package com.renlenia.mobileworkshop;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static app.report.calendar.HomeListTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.core.session.AdminSession;

/** The main screen behind the start-up checks: drawer and summary (J5), logout and back (J21), About (J18), permissions (J22). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLicenseValidator.class)
public class MainTest {
    /** A fresh process: the session state in AdminSession starts empty (Robolectric keeps statics between tests). */
    @Before
    public void freshProcess() {
        // Only these two fields are reset here; App.start resets the rest of the session state on
        // every start.
        AdminSession.currentScreen = 0;
        AdminSession.activated = false;
    }

    /** Three records as saved by the entry form: one in progress, one finished (100), one picked up (250, capital 50). */
    static void addRecords(Main main) {
        String now = main.dateFormatter.formatDateTime();
        // Each row holds the id, finished, exit, price and capital values, and null leaves a field
        // empty. So record 1 is in progress, record 2 is finished and record 3 is picked up.
        String[][] rows = {{"1", null, null, null, null}, {"2", now, null, "100", null}, {"3", now, now, "250", "50"}};
        int[] fields = main.fieldIds;
        for (String[] row : rows) {
            // Values follow fieldIds order, and any field not matched below stays null.
            String[] values = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                int field = fields[i];
                if (field == R.string.user_id) values[i] = row[0];
                else if (field == R.string.user_device) values[i] = "Phone " + row[0];
                else if (field == R.string.user_complaints) values[i] = "Broken screen";
                else if (field == R.string.user_enter) values[i] = now;
                else if (field == R.string.user_finished) values[i] = row[1];
                else if (field == R.string.user_exit) values[i] = row[2];
                else if (field == R.string.user_cost || field == R.string.user_price) values[i] = row[3];
                else if (field == R.string.user_modal) values[i] = row[4];
            }
            // Each record is saved under its own id from the row.
            main.database.saveUserData(Integer.parseInt(row[0]), values, false, false);
        }
        main.loadCounts(); // as after a save
        Screen.run(3000);
    }

    public static void tap(String text) {
        Screen.click(text);
        Screen.frames();
    }

    static String valueOf(List<String> texts, String label) {
        // A missing label gives indexOf -1, so this returns the first text on screen and the
        // failure is a wrong value, not an exception.
        return texts.get(texts.indexOf(label) + 1);
    }

    @Test
    public void drawerOpensEachScreenAndSummarisesTheRecords() {
        Main main = App.signIn();
        assertTrue(Screen.texts().contains("Create a database to start."));
        addRecords(main);
        assertTrue(Screen.texts().containsAll(Arrays.asList("RW0000000001", "RW0000000002", "RW0000000003")));

        App.openDrawer(main);
        List<String> texts = Screen.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Report", "Files", "Settings", "About", "Log out")));
        assertFalse(texts.contains("Upgrade"));
        // All three records are counted. In the workshop is 2, matching records 1 and 2, which
        // have no exit date. Unpaid bills is 100, the price of record 2, the only one finished but
        // not picked up. This month and Today match because every record was saved at the same
        // moment.
        assertEquals("3", valueOf(texts, "All records"));
        assertEquals("0", valueOf(texts, "Deleted"));
        assertEquals("2", valueOf(texts, "In the workshop"));
        assertEquals("$100.00", valueOf(texts, "Unpaid bills"));
        assertEquals("$200.00", valueOf(texts, "This month"));
        assertEquals("$200.00", valueOf(texts, "Today"));

        // Each screen is opened from the drawer and left with back. Seeing the last record on the
        // home list confirms the return, and the drawer is reopened for the next item.
        for (String item : new String[]{"Report", "Files", "Settings", "About"}) {
            tap(item);
            assertEquals(item, main.getSupportActionBar().getTitle());
            main.onBackPressed();
            Screen.run(2000);
            assertTrue(item, Screen.texts().contains("RW0000000003"));
            App.openDrawer(main);
        }
    }

    @Test
    public void logoutClearsTheSavedLoginAndBackLeavesAScreen() {
        Main main = App.signIn();
        App.openDrawer(main);
        tap("Files");
        assertEquals("Files", main.getSupportActionBar().getTitle());
        // Off the home list the toolbar button is the back arrow, which returns to the still-empty
        // home list.
        App.upButton(main).performClick();
        Screen.run(2000);
        assertTrue(Screen.texts().contains("Create a database to start."));
        addRecords(main);

        App.openDrawer(main);
        tap("Log out");
        assertFalse(main.prefs.isSavedLogin());
        assertTrue(main.isFinishing());
        // Logout finishes this activity and starts a new Main. Building that intent performs the
        // restart here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(Main.class, next).setup();
        Screen.run(3000);
        // The new activity shows the login sheet for the saved admin, not the first-run password
        // form.
        assertTrue(Screen.texts().toString(), Screen.texts().containsAll(Arrays.asList("Log in", "admin", "Remember me")));
        // signed in again through the login sheet, the toolbar counts the records
        Screen.type("Password", App.PASSWORD);
        Screen.click("OK");
        Screen.run(3000);
        assertEquals("3", count(R.drawable.ic_toolbar_all));
        assertEquals("1", count(R.drawable.ic_toolbar_progress));
        assertEquals("0", count(R.drawable.ic_toolbar_balance));
        assertEquals("1", count(R.drawable.ic_toolbar_finished));
        assertEquals("1", count(R.drawable.ic_toolbar_exit));
    }

    @Test
    public void aboutShowsNameVersionAndYearLine() {
        Main main = App.signIn();
        App.openDrawer(main);
        tap("About");
        List<String> texts = Screen.texts();
        // The expected year line uses the larger of 2021 and the current year, matching what About
        // shows.
        String year = String.valueOf(Math.max(2021, Calendar.getInstance().get(Calendar.YEAR)));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Repair Workshop", "Version 1.0 (867)", year + " - Workshop developers")));
    }

    @Test
    public void drawerFollowsThePermissionMask() {
        Main main = App.signIn();
        addRecords(main);
        // an account that may change settings but not see the report
        main.database.saveAdmin(2, new String[]{"2", "clerk", main.userStore.encodeBase64("5678"), "0010000"}, false, false);
        // Making the new account the last admin means the login sheet after logout offers it, as
        // the clerk check below confirms.
        main.prefs.setLastAdminId(2);
        App.openDrawer(main);
        tap("Log out");
        // main has finished, so its last started intent builds the clerk's activity.
        Main clerk = Robolectric.buildActivity(Main.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.run(3000);
        assertTrue(Screen.texts().toString(), Screen.texts().contains("clerk"));
        Screen.type("Password", "5678");
        Screen.click("OK");
        Screen.run(3000);
        App.openDrawer(clerk);
        List<String> texts = Screen.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Settings", "Files", "About", "Log out")));
        assertFalse(texts.contains("Report"));
    }
}
