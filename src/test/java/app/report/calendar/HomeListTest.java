package app.report.calendar;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.workshop.Records;

import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J4: the home list of record cards and the toolbar filters with their counts. */
@RunWith(RobolectricTestRunner.class)
// Real text measuring and a phone-sized screen, so the cards measure and fit as on a device.
@Config(shadows = ShadowLicenseValidator.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeListTest {
    /** Signs in and closes the update notice that a running update server may bring up. */
    public static Main signIn() {
        Main main = App.signIn();
        Records.closeUpdateDialog();
        return main;
    }

    /** The clock check refuses a new record stamped in the same second as the last one. */
    public static void nextSecond() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The count under a toolbar filter button (the button's id is the filter's icon). */
    public static String count(int iconId) {
        LinearLayout label = (LinearLayout) ((LinearLayout) Screen.withId(iconId)).getChildAt(1);
        return ((TextView) label.getChildAt(0)).getText().toString();
    }

    public static void assertShown(String... texts) {
        assertTrue("on screen: " + Screen.texts(), Screen.texts().containsAll(List.of(texts)));
    }

    public static void assertNotShown(String... texts) {
        for (String text : texts) assertFalse("on screen: " + Screen.texts(), Screen.texts().contains(text));
    }

    private static void filter(int iconId) {
        Screen.withId(iconId).performClick();
        Screen.run(1500);
    }

    @Test
    public void toolbarFiltersCountAndFilterTheCards() {
        signIn();
        Records.add("Alice", "", "Phone A", "Screen broken", null);
        Records.add("Bob", "", "Laptop", "No power", "50");
        assertShown("ALICE", "BOB");
        assertEquals("2", count(R.drawable.ic_toolbar_all));
        assertEquals("2", count(R.drawable.ic_toolbar_progress));
        assertEquals("1", count(R.drawable.ic_toolbar_balance));
        assertEquals("0", count(R.drawable.ic_toolbar_finished));

        // Alice's repair is finished (the edit form that follows is left unchanged).
        Screen.click("ALICE");
        Screen.click("Finished");
        Screen.click("CANCEL");
        Screen.back();
        assertEquals("1", count(R.drawable.ic_toolbar_progress));
        assertEquals("1", count(R.drawable.ic_toolbar_finished));

        filter(R.drawable.ic_toolbar_finished);
        assertShown("ALICE");
        assertNotShown("BOB");
        filter(R.drawable.ic_toolbar_balance);
        assertShown("BOB");
        assertNotShown("ALICE");
        filter(R.drawable.ic_toolbar_exit);
        assertNotShown("ALICE", "BOB");
        filter(R.drawable.ic_toolbar_all);
        assertShown("ALICE", "BOB");
    }
}
