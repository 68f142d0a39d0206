/*
 * Checks that a record changed directly in SQLite, around ShopDatabase, is refused when its card
 * is opened, while an untouched record still opens. Two records are added, the second one's device
 * is rewritten by SQL, and the counts are reloaded before the cards are clicked.
 */
package app.workshop;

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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 7: a record reads back only while it matches the crc ShopDatabase stored with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLicenseValidator.class)
public class ShopDatabaseTest {
    @Test
    public void aRecordChangedOutsideTheAppIsRefused() {
        Main main = App.signIn();
        Records.closeUpdateDialog();
        Records.add("Ann", "0812345678", "Phone One", "No power", null);
        Records.add("Ben", "0812345679", "Phone Two", "Broken screen", null);
        // Only the device column changes. The stored crc stays as it was, so the row no longer
        // matches it.
        main.database.getWritableDatabase().execSQL("UPDATE userdata SET device = ? WHERE uid = 2", new Object[]{"Phone X"});
        // Reloads from the database as a save would, so the list reads the changed row.
        main.loadCounts();
        Screen.run(3000);

        Screen.click("RW0000000002");
        assertTrue(Screen.texts().toString(), Screen.texts().contains(main.getString(R.string.invalid_userdata)));
        assertFalse(Screen.texts().contains("Print receipt"));
        Screen.run(4500);
        // the untouched record reads back with a valid crc and opens its options
        Screen.click("RW0000000001");
        assertTrue(Screen.texts().toString(), Screen.texts().contains("Print receipt"));
    }
}
