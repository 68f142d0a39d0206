package app.workshop;

import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.R;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J8: the search bar finds records by text and by receipt number, flips the order and filters the results. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseValidator.class)
public class SearchTest {

    /** True when both names are on screen, the first above the second. */
    static boolean above(String first, String second) {
        List<String> texts = Screen.texts();
        return texts.contains(first) && texts.contains(second) && texts.indexOf(first) < texts.indexOf(second);
    }

    @Test
    public void searchSortAndFilter() {
        App.signIn();
        Records.closeUpdateDialog();
        Records.add("Alice", "", "Phone A", "Screen broken", null);
        Records.add("Bob", "", "Laptop", "No power", null);
        Records.add("Carol", "", "Phone B", "Battery", null);

        // Sort flip of the whole list (newest first by default), and back; the first two cards fit on screen.
        assertTrue(above("CAROL", "BOB"));
        Screen.withId(R.id.button_sort).performClick();
        Records.waitFor(() -> above("ALICE", "BOB"));
        assertTrue(above("ALICE", "BOB"));
        Screen.withId(R.id.button_sort).performClick();
        Records.waitFor(() -> above("CAROL", "BOB"));
        assertTrue(above("CAROL", "BOB"));

        TextView search = Screen.withId(R.id.search_text);
        search.requestFocus();

        // Receipt number: initials and number.
        Screen.type("Search", "RW0000000002");
        Records.waitFor(() -> !Screen.texts().contains("CAROL"));
        List<String> texts = Screen.texts();
        assertTrue(texts.contains("BOB"));
        assertFalse(texts.contains("ALICE") || texts.contains("CAROL"));

        // Text over the detail columns, newest first.
        Screen.type("Search", "phone");
        Records.waitFor(() -> above("CAROL", "ALICE"));
        assertFalse(Screen.texts().contains("BOB"));
        assertTrue(above("CAROL", "ALICE"));
        Spanned device = (Spanned) ((TextView) Screen.withText("Phone B")).getText();
        ForegroundColorSpan[] marks = device.getSpans(0, device.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("Phone", device.subSequence(device.getSpanStart(marks[0]), device.getSpanEnd(marks[0])).toString());

        // Sort flip of the results.
        Screen.withId(R.id.button_sort).performClick();
        Records.waitFor(() -> above("ALICE", "CAROL"));
        assertTrue(above("ALICE", "CAROL"));

        // Filter sheet over the results: fields with hints, a name narrows them down.
        Screen.withId(R.id.button_filter).performClick();
        Records.waitFor(() -> Screen.texts().contains("Filter?"));
        ((TextView) Screen.withId(R.string.user_name)).setText("car");
        Screen.run(300);
        Screen.click("APPLY");
        Records.waitFor(() -> !Screen.texts().contains("Filter?"));
        texts = Screen.texts();
        assertTrue(texts.contains("CAROL"));
        assertFalse(texts.contains("ALICE"));
        assertEquals(1, texts.stream().filter("Receipt no."::equals).count());
    }
}
