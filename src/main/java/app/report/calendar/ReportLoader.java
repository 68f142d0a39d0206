/*
 * Verifies report items on a worker thread before the calendar is built. Unless
 * dayRepository.allCrcMissing() is true, it walks the copied item list, updates progress and
 * checks each unverified item against its stored user data, storing the result on the item. In
 * both cases it then posts one message to a LoadHandler on the main looper.
 */
package app.report.calendar;

import android.os.Handler;

import app.model.ListenerSource;

import java.util.ArrayList;

public class ReportLoader implements Runnable {

    public final CalendarFragment calendar;
    public final int[] selection;
    public final ArrayList<ListenerSource> items;

    public ReportLoader(CalendarFragment calendarFragment, ArrayList<ListenerSource> items, int[] years) {
        calendar = calendarFragment;
        selection = years;
        this.items = items;
    }

    @Override
    public void run() {

        // Handler that builds the layout once loading ends
        Handler handler = new LoadHandler(this, calendar.mainLooper);

        // Load and verify all records
        if (!calendar.dayRepository.allCrcMissing()) {

            int totalItems = items.size();
            int currentItem = 1;
            for (ListenerSource userData : items) {

                // Progress
                int progress = (currentItem * 100) / totalItems;
                // Progress uses 1-based positions, so 4 items report 25, 50, 75 and 100. An empty
                // list skips the loop, so the division never sees zero.
                if (progress <= 100) calendar.progressHelper.startProgress(progress);

                // Verify item
                if (!userData.verified) {
                    // Items already marked verified are skipped. A later load rechecks only items
                    // that failed or were never checked.
                    int id = userData.id;
                    userData.verified = calendar.dayRepository.verifyRecord(id, calendar.dayRepository.getUserData(id));
                }
                currentItem++;

            }

        }

        // End message
        handler.sendMessage(handler.obtainMessage());

    }

}
