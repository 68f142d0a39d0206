/*
 * Checks the settings screen reached from the drawer: toggling rows, editing the address, and
 * switching language. Theme and language changes finish the current Main. restarted builds the
 * next Main from the intent the old one started and lets it settle. textsOf and collect gather the
 * shown texts of that new window in depth-first order, so valueOf can take the text right after a
 * row title as that row's value.
 */
package app.report.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** J16: the settings screen (drawer -> Settings). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLicenseValidator.class)
public class SettingsTest {
    @Test
    public void rowsAreStoredAndReadBackAndTheWorkshopProfileReachesTheDatabase() {
        Main main = App.signIn();
        Screen.run(1000);
        openSettings(main);

        // Paper cut is toggled here and must read On after the restart below.
        Screen.click("Paper cut");
        // The address field is found by the text it shows before editing, United States, and is
        // then overwritten.
        Screen.click("Address");
        ((TextView) Screen.withText("United States")).setText("Main Street 1");
        Screen.click("OK");
        // Index 2 of the profile array is the address, and it is already saved once OK is pressed.
        assertEquals("Main Street 1", main.database.getProfile()[2]);

        Screen.click("Red theme"); // the app restarts, back on this screen, in the red theme
        Main next = restarted(main);
        // Only the new Main is checked. Its toolbar background must be the opaque red 0xFFBD0000.
        assertEquals(0xFFBD0000, ((ColorDrawable) next.toolBar.getBackground()).getColor());
        List<String> texts = textsOf(next);
        assertEquals("On", valueOf(texts, "Red theme"));
        assertEquals("On", valueOf(texts, "Paper cut"));
        assertEquals("Main Street 1", valueOf(texts, "Address"));
    }

    @Test
    public void languageSwitchesTheTextsAndBack() {
        Main main = App.signIn();
        Screen.run(1000);
        openSettings(main);
        // After the switch the row title is Bahasa. The second switch picks English by its
        // Indonesian label, and each step returns a fresh Main.
        Main indonesian = chooseLanguage(main, "Language", "Indonesian");
        assertEquals("Bahasa Indonesia", valueOf(textsOf(indonesian), "Bahasa"));
        Main english = chooseLanguage(indonesian, "Bahasa", "Bahasa Inggris");
        assertEquals("English", valueOf(textsOf(english), "Language"));
    }

    /** Settings -> the language row -> a language -> OK. */
    private static Main chooseLanguage(Main main, String row, String language) {
        Screen.click(row);
        Screen.click(language);
        Screen.click("OK");
        return restarted(main);
    }

    /** The app restarts, back on Settings. */
    private static Main restarted(Main main) {
        // Fails unless the old activity is already finishing. The started intent is then built
        // with setup, which carries the activity to resumed, and given 3000 ms to settle.
        assertTrue(main.isFinishing());
        Main next = Robolectric.buildActivity(Main.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.run(3000);
        return next;
    }

    /** The visible texts of one activity's window. */
    private static List<String> textsOf(Main main) {
        List<String> texts = new ArrayList<>();
        // Starting at this activity's decor view limits the walk to its own window.
        collect(main.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Drawer -> Settings. */
    private static void openSettings(Main main) {
        App.openDrawer(main);
        Screen.click("Settings");
        Screen.run(2000);
    }

    /** The value a row shows under its title. */
    private static String valueOf(List<String> texts, String row) {
        // The value must be the next non-empty shown text after the title. If the title is
        // missing, indexOf gives -1 and the first text in the list is returned instead of an
        // error.
        return texts.get(texts.indexOf(row) + 1);
    }

    /** The visible texts of one window. */
    private static void collect(View view, List<String> texts) {
        // A view that is not shown prunes its whole subtree, since isShown is false when the view
        // or any ancestor is hidden.
        if (!view.isShown()) return;
        // Empty TextViews are skipped, so they never shift the title and value pairs that valueOf
        // reads.
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
