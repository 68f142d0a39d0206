/*
 * Checks the yearly report. One record is finished and picked up through the UI with a cost of
 * 150, and another is written straight to the database one year earlier with a cost of 80. Latest
 * report must show only the current year with its month, day, weekday, TOTAL and $150.00, and
 * tapping the month folds its days. After a refresh from the toolbar menu, All reports must show
 * both years and both totals. The expected month and weekday names are built in the test from the
 * default locale.
 */
package app.report.calendar;

import android.view.View;
import android.widget.TextView;

import app.workshop.Records;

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

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLicenseValidator.class)
public class ReportTest {
    /** Card -> Finished (the form then takes the cost), card -> Picked up. */
    static void finishAndPickUp(String name, String cost) {
        Screen.click(name);
        // The finish option is picked by its id, and the wait lets the edit form open before the
        // cost is set.
        Screen.<View>withId(R.id.user_option_finish).performClick();
        Screen.run(3000);
        ((TextView) Screen.withId(R.string.user_cost)).setText(cost);
        // A short wait lets the new cost settle before SAVE.
        Screen.run(300);
        Screen.click("SAVE");
        Screen.run(2000);
        Screen.click(name);
        // The exit option marks the record picked up, and back returns to the list.
        Screen.<View>withId(R.id.user_option_exit).performClick();
        Screen.run(3000);
        Screen.back();
    }

    /** A record as the entry form stores it: entered (and, with exit, finished and picked up) at the given time. */
    static void save(Main main, int uid, String name, String enter, String exit, String cost) {
        // The values array follows the order of main.fieldIds, so each value lands at its field's
        // position when saved.
        int[] fields = main.fieldIds;
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            // Any field not matched below stays null.
            if (field == R.string.user_id) values[i] = String.valueOf(uid);
            else if (field == R.string.user_name) values[i] = name;
            else if (field == R.string.user_device) values[i] = "Phone";
            else if (field == R.string.user_complaints) values[i] = "Broken screen";
            else if (field == R.string.user_enter) values[i] = enter;
            else if (field == R.string.user_finished || field == R.string.user_exit) values[i] = exit;
            else if (field == R.string.user_cost) values[i] = cost;
        }
        // Writes the record directly, bypassing the form and its clock check.
        main.database.saveUserData(uid, values, false, false);
    }

    /** J13: drawer -> Report finds the years; a choice of the latest or all; month and day totals; a month folds; refresh. */
    @Test
    public void reportShowsYearsWithMonthAndDayTotals() {
        Main main = App.signIn();
        Records.add("Alice", "", "Phone", "Broken screen", null);
        finishAndPickUp("ALICE", "150");
        // A record entered and picked up last year, stored as the entry form stores it (the clock can't be turned back).
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Both times fall in the year before the current one, in the same yyyy/MM/dd HH:mm:ss
        // form, so the record is finished and picked up at its entry time.
        save(main, 2, "BOB", (year - 1) + "/06/10 10:00:00", (year - 1) + "/06/10 10:00:00", "80");

        AccountListTest.drawer(main, "Report");
        Screen.click("Latest report");
        Screen.run(2000);
        Date now = new Date();
        // getMonths is indexed by the zero-based Calendar.MONTH, so index 0 gives the first
        // month's name.
        String month = new DateFormatSymbols().getMonths()[Calendar.getInstance().get(Calendar.MONTH)];
        String weekDay = new SimpleDateFormat("EEEE").format(now);
        List<String> texts = Screen.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of(String.valueOf(year), month,
                new SimpleDateFormat("dd").format(now), weekDay, "TOTAL", "$150.00")));
        // Latest report covers only the current year, so last year's record must not appear.
        assertFalse(texts.contains(String.valueOf(year - 1)));
        Screen.click(month);
        // Folding the month hides its day rows, and with them today's weekday.
        assertFalse(Screen.texts().contains(weekDay));

        // Menu item 1 is fired directly as the refresh, which asks the report choice again.
        main.toolBar.getMenu().performIdentifierAction(1, 0);
        Screen.run(3000);
        Screen.click("All reports");
        Screen.run(3000);
        texts = Screen.texts();
        // All reports brings back both years, each with its own cost.
        assertTrue(texts.toString(), texts.containsAll(List.of(String.valueOf(year), String.valueOf(year - 1), "$150.00", "$80.00")));
    }
}
