package app.workshop;

import android.widget.TextView;

import app.report.calendar.HomeListTest;

import com.renlenia.mobileworkshop.R;
import com.renlenia.mobileworkshop.Screen;

import java.util.function.BooleanSupplier;

/** Test helper: adds a record as a user does, through the FAB and the record form (EntryDialog). */
public final class Records {
    private Records() {
    }

    public static void add(String name, String contact, String device, String complaints, String deposit) {
        HomeListTest.nextSecond();
        Screen.click(Screen.texts().contains("Add") ? "Add" : "Create");
        ((TextView) Screen.withId(R.string.user_name)).setText(name);
        ((TextView) Screen.withId(R.string.user_contact)).setText(contact);
        ((TextView) Screen.withId(R.string.user_device)).setText(device);
        ((TextView) Screen.withId(R.string.user_complaints)).setText(complaints);
        ((TextView) Screen.withId(R.string.user_deposit)).setText(deposit);
        Screen.run(300);
        Screen.click("SAVE");
        waitFor(() -> Screen.texts().contains(name.toUpperCase()));
    }

    /** Lets the app run (up to about 15 s of real time, for its worker threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Screen.run(500);
    }

    /** Closes the update dialog when the loopback update server of another test happened to answer. */
    public static void closeUpdateDialog() {
        if (Screen.texts().contains("A new version is available.")) Screen.click("CANCEL");
    }
}
