/*
 * Exercises the record entry form: saving a new record, the suggestions drawn from saved records,
 * and the checks that stop a new record from being started. Fields are looked up by the string
 * resource id used as their view id. fill types into a field and lets the form react, and button
 * finds the clickable view behind a label. saveRecord writes rows directly through saveUserData to
 * set the record number and entry time the later checks depend on.
 */
package app.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import app.report.calendar.HomeListTest;
import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseValidator.class)
public class EntryDialogTest {
    /**
     * The text is set directly, then 500 ms run so the form's reactions to the change, such as
     * enabling SAVE, are done before the next step.
     */
    private static void fill(int fieldId, String text) {
        ((TextView) Screen.withId(fieldId)).setText(text);
        Screen.run(500);
    }

    /**
     * A label is often a child of the clickable view. Climbing parents until one has a click
     * listener returns that view.
     */
    private static View button(String text) {
        View view = Screen.withText(text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    @Test
    public void newRecordIsSavedShownAndCountedThenSuggested() {
        Main main = App.signIn();
        Screen.click("Create");
        // The first record number is RW0000000001, and the form holds 23 fields.
        assertTrue(Screen.texts().containsAll(java.util.Arrays.asList("Add?", "RW0000000001", "Name", "Device", "Complaints")));
        assertEquals(23, main.entryDialog.fieldCount);
        fill(R.string.user_name, "John Doe");
        fill(R.string.user_address, "Main street 1");
        fill(R.string.user_contact, "0812345");
        fill(R.string.user_device, "Phone X");
        // Name, address, contact and device are not enough: SAVE stays disabled until complaints
        // is filled as well.
        assertFalse(button("SAVE").isEnabled());
        fill(R.string.user_complaints, "Broken screen");
        assertTrue(button("SAVE").isEnabled());
        Screen.click("SAVE");
        Screen.run(2000);

        // Only rows not marked deleted are counted. The name is stored uppercased, while device,
        // complaints and contact keep their case.
        Cursor row = main.database.getReadableDatabase().rawQuery(
                "SELECT uid, name, device, complaints, contact FROM userdata WHERE deleted = 0", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("1|JOHN DOE|Phone X|Broken screen|0812345",
                row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3) + "|" + row.getString(4));
        row.close();
        // The list then shows the receipt number, the uppercased name, the device and 1.
        assertTrue(Screen.texts().containsAll(java.util.Arrays.asList("RW0000000001", "JOHN DOE", "Phone X", "1")));

        // the next form suggests what was saved; picking a name fills in the customer's address and contact
        HomeListTest.nextSecond();
        Screen.click("Add");
        assertTrue(Screen.texts().contains("RW0000000002"));
        fill(R.string.user_name, "JO");
        AutoCompleteTextView name = Screen.withId(R.string.user_name);
        if (!name.isPopupShowing()) name.showDropDown(); // the test window has no input focus
        Screen.run(300);
        TextView hint = (TextView) Screen.withText("JOHN DOE");
        ListView list = (ListView) hint.getParent();
        // The item click goes through the ListView, as a tap on the suggestion would. The 1500 ms
        // that follow let the customer's address and contact be filled in.
        list.performItemClick(hint, list.getPositionForView(hint), 0);
        Screen.run(1500);
        assertEquals("Main street 1", ((TextView) Screen.withId(R.string.user_address)).getText().toString());
        assertEquals("0812345", ((TextView) Screen.withId(R.string.user_contact)).getText().toString());
        fill(R.string.user_device, "Tablet");
        fill(R.string.user_complaints, "No power");
        Screen.click("SAVE");
        Screen.run(2000);
        assertTrue(Screen.texts().containsAll(java.util.Arrays.asList("RW0000000002", "Tablet", "2")));
    }

    /** A record as the form saves it (ShopDatabase.saveUserData), with the given uid and entry time. */
    private static void saveRecord(Main main, int uid, String enter) {
        // Fields not set stay null. Only id, entry time, device and complaints are filled, each at
        // the index where fieldIds holds its resource id.
        String[] values = new String[main.fieldIds.length];
        for (int i = 0; i < values.length; i++) {
            if (main.fieldIds[i] == R.string.user_id) values[i] = String.valueOf(uid);
            if (main.fieldIds[i] == R.string.user_enter) values[i] = enter;
            if (main.fieldIds[i] == R.string.user_device) values[i] = "Phone";
            if (main.fieldIds[i] == R.string.user_complaints) values[i] = "Dead";
        }
        // A positive return is taken as the row being saved.
        assertTrue(main.database.saveUserData(uid, values, false, false) > 0);
    }

    @Test
    public void newRecordStopsAboveFreeLimitUnlessActivatedAndWhenTheClockIsBehind() {
        Main main = App.signIn();
        // With uid 101 saved, the next number is 102, above the free limit. An activated app still
        // opens the form showing RW0000000102.
        saveRecord(main, 101, "2020/01/01 10:00:00");
        ShadowLicenseValidator.activate(true);
        Screen.click("Create");
        assertTrue(Screen.texts().contains("RW0000000102"));
        Screen.click("CANCEL");

        // Deactivated, the same tap shows the upgrade message and no form.
        ShadowLicenseValidator.activate(false);
        Screen.click("Create");
        assertTrue(Screen.texts().contains("This feature is available after upgrading."));
        assertFalse(Screen.texts().contains("Add?"));
        Screen.run(4500); // the message closes by itself

        // A record entered in 2099 is later than the device clock, so even an activated app
        // refuses with the date message and opens no form.
        saveRecord(main, 90, "2099/01/01 10:00:00");
        ShadowLicenseValidator.activate(true);
        Screen.click("Create");
        assertTrue(Screen.texts().contains("The device date is not valid. Check the date and time settings."));
        assertFalse(Screen.texts().contains("Add?"));
    }
}
