/*
 * Covers the backup list under Files and the backup made when the app starts. Backups live in the
 * database folder of the app's external files directory; the tests make them through the Files
 * screen and also write files there directly. reopen tears the old Main down and builds the next
 * one from a given intent. While it settles, reopen logs the admin in if asked and collects every
 * text shown into seen, so messages that close by themselves can still be asserted. Restores and
 * restarts therefore go through reopen.
 */
package app.workshop;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.MainTest;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the backups under Files, and the automatic backup at start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLicenseValidator.class)
public class BackupTest {
    /** Every text shown while the reopened app settled (short alerts close by themselves). */
    static final java.util.Set<String> seen = new java.util.HashSet<>();

    /** Ends the shown Main as the system does (its windows go). */
    static void close(Main main) {
        // The controller is read reflectively from the activity's shadow, so the activity runs
        // through pause, stop and destroy as the system would end it.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.pause().stop().destroy();
    }

    /** A new Main takes the screen (as after Main.recreate()); the admin logs in when asked. */
    static Main reopen(Main old, Intent intent) {
        close(old);
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // seen is static and is cleared here, so it only holds texts from this reopen.
        seen.clear();
        boolean loggedIn = false;
        // Fifty steps of 100 ms give the new activity five seconds, and the texts are sampled
        // after every step.
        for (int i = 0; i < 50; i++) {
            Screen.run(100);
            List<String> texts = Screen.texts();
            seen.addAll(texts);
            // The loggedIn flag limits password entry to the first login sheet that appears.
            if (!loggedIn && texts.contains("Log in") && texts.contains("OK")) {
                loggedIn = true;
                Screen.type("Password", App.PASSWORD);
                // The OK label may have no listener itself. Climbing the parents finds the
                // clickable view that owns it.
                View ok = Screen.withText("OK");
                while (!ok.hasOnClickListeners()) ok = (View) ok.getParent();
                ok.performClick();
            }
        }
        Records.closeUpdateDialog();
        return main;
    }

    static File backups(Main main) {
        // Resolved on each call from the given activity, so it follows the current Main after a
        // reopen.
        return new File(main.getExternalFilesDir(null), "database");
    }

    static void openFiles(Main main) {
        App.openDrawer(main);
        MainTest.tap("Files");
    }

    @Test
    public void backupIsListedSharedDeletedAndRestored() throws Exception {
        Main main = App.signIn();
        Records.closeUpdateDialog();
        Records.add("Ann", "0812345678", "Phone Alpha", "Broken screen", null);
        openFiles(main);
        MainTest.tap("Backup");
        // The first Backup tap leaves exactly one file, named MW followed by fourteen digits and
        // .db, and the list shows it.
        String first = backups(main).list()[0];
        assertTrue(first, first.matches("MW\\d{14}\\.db"));
        assertTrue(Screen.texts().contains(first));

        App.upButton(main).performClick();
        Screen.frames();
        Records.add("Ben", "0812345679", "Phone Beta", "No power", null);
        // only MW/MU backups are listed
        Files.copy(new File(backups(main), first).toPath(), new File(backups(main), "shop.db").toPath());
        openFiles(main);
        MainTest.tap("Backup");
        Thread.sleep(1100); // backups are named by the second
        MainTest.tap("Backup");
        String[] names = backups(main).list();
        Arrays.sort(names);
        // Sorting by name orders the MW files by their digits, and shop.db sorts last because
        // lowercase s comes after M. names[1] and names[2] are therefore the two new backups.
        String second = names[1], third = names[2];
        assertEquals(Arrays.asList(first, second, third, "shop.db"), Arrays.asList(names));
        List<String> texts = Screen.texts();
        // The list shows the newest first: third above second above first.
        assertTrue(texts.toString(), texts.indexOf(third) < texts.indexOf(second) && texts.indexOf(second) < texts.indexOf(first));
        assertFalse(texts.contains("shop.db"));

        MainTest.tap(second);
        MainTest.tap("Share");
        MainTest.tap("OK");
        // The started activity carries the send intent as EXTRA_INTENT. Its stream must be the
        // provider uri under database/ with the backup's name.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.renlenia.mobileworkshop.provider/database/" + second,
                String.valueOf((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // a long press starts the selection, a tap adds to it; the FAB then deletes the selection
        View row = Screen.withText(second);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        Screen.run(1000);
        MainTest.tap(third);
        MainTest.tap("Delete");
        MainTest.tap("OK");
        // Both selected files are removed from disk. The listing is sorted before comparing
        // because File.list returns names in no fixed order.
        assertEquals(Arrays.asList(first, "shop.db"), Arrays.asList(backups(main).list()).stream().sorted().toList());
        assertFalse(Screen.texts().contains(second) || Screen.texts().contains(third));

        // a database without the record table is refused and the live data stays
        String foreign = "MW19990101000000.db";
        // The file uses the MW name pattern so the list shows it, but it holds only a notes table.
        android.database.sqlite.SQLiteDatabase other = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(new File(backups(main), foreign), null);
        other.execSQL("CREATE TABLE notes (text TEXT)");
        other.setVersion(1);
        other.close();
        App.upButton(main).performClick();
        Screen.frames();
        openFiles(main);
        MainTest.tap(foreign);
        MainTest.tap("Restore");
        MainTest.tap("OK");
        // The refusal message puts the file name after a line break. Waiting 4500 ms lets the
        // message close before the next tap.
        assertTrue(Screen.texts().toString(), Screen.texts().contains("No files.\n" + foreign));
        Screen.run(4500);

        MainTest.tap(first);
        MainTest.tap("Restore");
        MainTest.tap("OK");
        // Restoring starts Main again and reopen follows that intent. Afterwards the record that
        // existed at the first backup is back, and the one added later is gone.
        main = reopen(main, shadowOf(main).getNextStartedActivity());
        texts = Screen.texts();
        assertTrue(texts.toString(), texts.contains("Phone Alpha"));
        assertFalse(texts.contains("Phone Beta"));
    }

    @Test
    public void startBacksUpEditedDataAndPrunesOldBackups() throws Exception {
        Main main = App.signIn();
        Records.closeUpdateDialog();
        Records.add("Ann", "0812345678", "Phone Alpha", "Broken screen", null);
        File live = main.getDatabasePath(main.appName + ".db");
        // Ten copies of the live database pose as old backups. Their names differ only in the last
        // digit, 0 to 9, so they sort in that order.
        for (int i = 0; i < 10; i++) Files.copy(live.toPath(), new File(backups(main), "MW2020010112000" + i + ".db").toPath());
        // the next start backs up the edit and prunes the oldest backup
        main = reopen(main, new Intent(main, Main.class));
        String[] names = backups(main).list();
        Arrays.sort(names);
        // The start adds one backup and prunes one, leaving ten. The copy ending in 0 is gone, the
        // copy ending in 1 is now first, and the new backup's name sorts above MW2026.
        assertEquals(10, names.length);
        assertEquals("MW20200101120001.db", names[0]);
        assertTrue(names[9], names[9].matches("MW20\\d{12}\\.db") && names[9].compareTo("MW2026") > 0);
        // The prune message may already have closed, so the texts collected in seen are checked
        // rather than the current screen.
        assertTrue(seen.toString(), seen.contains("Old backups were deleted."));
    }
}
