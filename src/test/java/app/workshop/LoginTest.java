/*
 * Tests the administrator password chosen on first run, and the login sheet that appears after a
 * logout. The tests open Main with App.start or App.signIn. They judge who is signed in from
 * AdminSession's static fields, from Main.drawerToggle, which is null while the login sheet is
 * shown and set once the home screen is built, and from Main.permissionFlags.
 */
package app.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.session.AdminSession;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseValidator.class)
public class LoginTest {
    /**
     * The OK label is climbed to its clickable parent, whose enabled state shows whether the typed
     * passwords are accepted.
     */
    private static boolean okEnabled() {
        View view = Screen.withText("OK");
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view.isEnabled();
    }

    private static void typeTwice(String password, String confirmation) {
        Screen.type("Password", password);
        Screen.type("Confirm password", confirmation);
    }

    @Test
    public void firstRunAdminPasswordIsStoredAndSignsIn() {
        Main main = App.start();
        assertTrue(Screen.texts().contains("Administrator password"));
        // A three-character password is refused, and so are two different four-character ones.
        // Only matching entries of App.PASSWORD enable OK.
        typeTwice("123", "123");
        assertFalse(okEnabled());
        typeTwice("1234", "1235");
        assertFalse(okEnabled());
        typeTwice(App.PASSWORD, App.PASSWORD);
        assertTrue(okEnabled());
        Screen.click("OK");
        Screen.run(2000);

        assertTrue(Screen.texts().contains("The password was updated."));
        // Column 2 of admin record 1 holds the password in its stored encoded form, and the
        // session now names admin 1.
        assertEquals("MTIzNA", main.database.getAdminRecord(1)[2]);
        assertEquals(1, AdminSession.currentAdminId);
        assertEquals("admin", AdminSession.currentAdminName);
        assertNotNull(main.drawerToggle); // the home screen is set up
    }

    @Test
    public void loginSheetSignsInAndStopsAfterThreeWrongPasswords() {
        App.signIn();
        // a saved login verifies without asking
        Main main = App.start();
        assertFalse(Screen.texts().contains("Log in"));
        assertNotNull(main.drawerToggle);

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        Screen.run(1000);
        Screen.click("Log out");
        main = App.start();
        assertTrue(Screen.texts().containsAll(java.util.Arrays.asList("Log in", "admin", "Remember me")));
        AutoCompleteTextView names = (AutoCompleteTextView) Screen.withText("admin");
        // The drawer toggle is not set while the sheet is open, and the name box offers only the
        // one admin account.
        assertNull(main.drawerToggle);
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("admin", names.getAdapter().getItem(0));

        // Each of two wrong tries shows the error and keeps the sheet, and permissionFlags stays
        // all zeros. The third try locks the sheet, and EXIT finishes Main.
        for (int attempt = 1; attempt <= 2; attempt++) {
            Screen.type("Password", "wrong");
            Screen.click("OK");
            assertTrue(Screen.texts().contains("The user name or password is wrong."));
            assertTrue(Screen.texts().contains("Log in"));
            Screen.run(2500); // the message closes by itself
        }
        assertEquals("0000000", main.permissionFlags);
        Screen.type("Password", "wrong");
        Screen.click("OK");
        assertTrue(Screen.texts().contains("Too many wrong attempts. Please try again later."));
        Screen.click("EXIT");
        assertTrue(main.isFinishing());

        // A new start after the lockout accepts the right password and sets all seven permission
        // flags.
        main = App.start();
        Screen.type("Password", App.PASSWORD);
        Screen.click("OK");
        Screen.run(2000);
        assertFalse(Screen.texts().contains("Log in"));
        assertNotNull(main.drawerToggle);
        assertEquals("1111111", main.permissionFlags);

        // a name picked from the filtered suggestions signs in that account
        main.database.saveAdmin(2, new String[]{"2", "bob", "NTY3OA", "0100000"}, false, false);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        Screen.run(1000);
        Screen.click("Log out");
        App.start();
        names = (AutoCompleteTextView) Screen.withText("admin");
        // Typing bo filters the names down to bob. The drop-down is shown directly and its item
        // clicked through the ListView, then the second account's password signs that account in.
        names.setText("bo");
        Screen.run(500);
        names.showDropDown();
        Screen.run(300);
        View bob = Screen.withText("bob");
        android.widget.ListView list = (android.widget.ListView) bob.getParent();
        list.performItemClick(bob, list.getPositionForView(bob), 0);
        Screen.type("Password", "5678");
        Screen.click("OK");
        Screen.run(2000);
        assertEquals("bob", AdminSession.currentAdminName);
    }
}
