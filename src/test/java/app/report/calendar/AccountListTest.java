/*
 * Drives the account screens in Robolectric with the license check shadowed. It signs in as admin,
 * reaches the account list through the drawer, then adds, views, edits and deletes a second
 * account, asserting on the texts on screen after each step. Waits through Screen.run between
 * steps let posted work finish before anything is read. The drawer helper is also used by
 * ReportTest.
 */
package app.report.calendar;

import android.view.View;
import android.widget.CompoundButton;

import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLicenseValidator.class)
public class AccountListTest {
    /** The hamburger (the search bar's menu button once there are records, else the toolbar's), then a drawer item. */
    static void drawer(Main main, String item) {
        // An update notice may cover the screen, so it is cancelled first or the drawer could not
        // be opened.
        if (Screen.texts().contains("A new version is available.")) Screen.click("CANCEL");
        App.openDrawer(main);
        Screen.click(item);
        Screen.frames();
        // The wait gives the chosen screen time to load before the caller reads its texts.
        Screen.run(2000);
    }

    /** J17: drawer -> Account lists the accounts; one is added with a password and permissions, shown, edited and deleted. */
    @Test
    public void accountsAreAddedShownEditedAndDeleted() {
        ShadowLicenseValidator.activate(true);
        Main main = App.signIn();
        drawer(main, "Account (admin)");
        // A fresh sign-in lists only the admin account, with uid 1.
        assertTrue(Screen.texts().containsAll(List.of("admin", "User ID : 1")));

        Screen.<View>withId(R.string.action_account).performClick();
        Screen.run(2000);
        Screen.type("User name", "bob");
        Screen.type("Password", "5678");
        Screen.type("Confirm password", "5678");
        // Only the Report permission is granted, which the later checkbox checks rely on.
        Screen.click("Report");
        Screen.click("OK");
        Screen.run(2000);
        // The new account takes the next uid, 2, after admin's 1.
        assertTrue(Screen.texts().containsAll(List.of("bob", "User ID : 2")));

        Screen.click("bob");
        Screen.click("Account info");
        assertTrue(Screen.texts().containsAll(List.of("Account info", "bob")));
        assertTrue(((CompoundButton) Screen.withText("Report")).isChecked());
        // In the info view the permission is shown checked but disabled, so it can't be changed
        // there.
        assertFalse(Screen.withText("Report").isEnabled());
        Screen.click("OK");

        Screen.click("bob");
        Screen.click("Edit account");
        // The edit form shows the stored password as text, so this proves 5678 was saved.
        assertTrue(Screen.texts().contains("5678"));
        assertTrue(((CompoundButton) Screen.withText("Report")).isChecked());
        assertFalse(((CompoundButton) Screen.withText("Restore")).isChecked());
        Screen.type("Password", "9999");
        Screen.type("Confirm password", "9999");
        Screen.click("OK");
        Screen.run(2000);
        Screen.click("bob");
        Screen.click("Edit account");
        // Reopening the form shows 9999, so the edit was saved and not just typed; CANCEL then
        // leaves it as is.
        assertTrue(Screen.texts().contains("9999"));
        Screen.click("CANCEL");

        Screen.click("bob");
        Screen.click("Delete account");
        Screen.click("OK");
        Screen.run(2000);
        // Deleting bob must leave the admin account in place.
        assertFalse(Screen.texts().contains("bob"));
        assertTrue(Screen.texts().contains("admin"));
    }
}
