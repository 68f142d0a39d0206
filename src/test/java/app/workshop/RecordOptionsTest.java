/*
 * Works one record card's option sheet through the UI and checks the toolbar counters after each
 * step. The record is edited, cloned into a second record, stamped finished with a price, stamped
 * picked up and then deleted. A final query on the userdata table shows that the first row is kept
 * but marked deleted. It also shows that the row holds the edited device, two stamps dated today
 * and the price as its total.
 */
package app.workshop;

import android.database.Cursor;
import android.widget.TextView;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static app.report.calendar.HomeListTest.assertNotShown;
import static app.report.calendar.HomeListTest.assertShown;
import static app.report.calendar.HomeListTest.count;
import static app.report.calendar.HomeListTest.nextSecond;
import static app.report.calendar.HomeListTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J7: a card's option sheet: edit, clone, mark finished and picked up, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseValidator.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordOptionsTest {
    @Test
    public void optionSheetEditsClonesStampsAndDeletes() {
        Main main = signIn();
        Records.add("Alice", "", "Phone A", "Screen broken", null);

        Screen.click("ALICE");
        Screen.click("Edit");
        ((TextView) Screen.withId(R.string.user_device)).setText("Phone Z");
        Screen.click("SAVE");
        assertShown("Phone Z");
        assertNotShown("Phone A");

        // Moves the clock a second on, as Records.add does before each new record.
        nextSecond();
        Screen.click("ALICE");
        Screen.click("Clone");
        // The clone form shows the next receipt number before anything is saved.
        assertShown("RW0000000002");
        Screen.click("SAVE");
        assertEquals("2", count(R.drawable.ic_toolbar_all));
        assertEquals(2, Screen.texts().stream().filter("Phone Z"::equals).count());

        Screen.click("RW0000000001");
        Screen.click("Finished");
        // a price without a commission is the total
        ((TextView) Screen.withId(R.string.user_cost)).setText("100");
        Screen.click("SAVE");
        // Finishing takes one of the two records out of in progress, so both counters read 1.
        // Picking it up then moves it from finished to exit.
        assertEquals("1", count(R.drawable.ic_toolbar_finished));
        assertEquals("1", count(R.drawable.ic_toolbar_progress));
        Screen.click("RW0000000001");
        Screen.click("Picked up");
        assertEquals("1", count(R.drawable.ic_toolbar_exit));
        assertEquals("0", count(R.drawable.ic_toolbar_finished));

        Screen.click("Delete");
        Screen.click("OK");
        assertNotShown("RW0000000001");
        assertEquals("1", count(R.drawable.ic_toolbar_all));
        // Deletion keeps the row: there are still two rows, and the first by rowid has deleted =
        // 1.
        try (Cursor rows = main.database.getReadableDatabase().rawQuery("SELECT deleted, device, finished, exit, total FROM userdata ORDER BY rowid", null)) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals(1, rows.getInt(0));
            assertEquals("Phone Z", rows.getString(1));
            // The stamps are compared by their yyyy/MM/dd prefix only, so the time part does not
            // matter.
            String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
            assertTrue(rows.getString(2).startsWith(today) && rows.getString(3).startsWith(today));
            assertEquals("100", rows.getString(4));
        }
    }
}
