/*
 * Runs on the main looper once ReportLoader has finished. It publishes the loader's item list to
 * the report cache, records how many years are shown and starts MonthViewBuilder on a new thread
 * with an empty card list.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class LoadHandler extends Handler {

    public final ReportLoader loader;

    public LoadHandler(ReportLoader dataLoader, Looper looper) {
        super(looper);
        loader = dataLoader;
    }

    @Override
    public void handleMessage(Message message) {

        // Update reference
        loader.calendar.reportCache.items = loader.items;

        // Display days
        CalendarFragment calendar = loader.calendar;
        int[] years = loader.selection;

        // Prepare base for the layout
        calendar.reportCount = years.length;
        ArrayList<LinearLayout> yearCards = new ArrayList<>(calendar.reportCount);

        // Build layout
        new Thread(new MonthViewBuilder(calendar, yearCards, years)).start();

    }

}
