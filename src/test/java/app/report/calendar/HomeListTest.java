package app.report.calendar;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        if (Screen.texts().contains("A new version is available.")) Screen.click("CANCEL");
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

    /** A new record through the floating button and the entry form. */
    public static void add(String name, String device, String complaints, String deposit) {
        nextSecond();
        Screen.click(Screen.texts().contains("Add") ? "Add" : "Create");
        ((TextView) Screen.withId(R.string.user_name)).setText(name);
        ((TextView) Screen.withId(R.string.user_device)).setText(device);
        ((TextView) Screen.withId(R.string.user_complaints)).setText(complaints);
        ((TextView) Screen.withId(R.string.user_deposit)).setText(deposit);
        Screen.click("SAVE");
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

    /** The Back key on the topmost window. */
    public static void back() {
        List<View> windows = Screen.windows();
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screen.run(1000);
    }

    private static void filter(int iconId) {
        Screen.withId(iconId).performClick();
        Screen.run(1500);
    }

    @Test
    public void toolbarFiltersCountAndFilterTheCards() {
        signIn();
        add("Alice", "Phone A", "Screen broken", null);
        add("Bob", "Laptop", "No power", "50");
        assertShown("ALICE", "BOB");
        assertEquals("2", count(R.drawable.ic_toolbar_all));
        assertEquals("2", count(R.drawable.ic_toolbar_progress));
        assertEquals("1", count(R.drawable.ic_toolbar_balance));
        assertEquals("0", count(R.drawable.ic_toolbar_finished));

        // Alice's repair is finished (the edit form that follows is left unchanged).
        Screen.click("ALICE");
        Screen.click("Finished");
        Screen.click("CANCEL");
        back();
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
