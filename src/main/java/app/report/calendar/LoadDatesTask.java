/*
 * Runs off the main thread to find which years have a report total, then hands them to the main
 * looper, which picks the next screen. The earliest and latest non-deleted enter values bound a
 * year range, each year in it is kept only if its total has text, and the list is sorted newest
 * first before one message is sent. The dates list is shared with the handler and emptied there,
 * so one task instance serves one load.
 */
package app.report.calendar;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import app.workshop.ShopDatabase;
import app.util.CursorUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects the years that have a total and passes them, newest first, to the main looper.
 */
public class LoadDatesTask implements Runnable {

    /**
     * Filled by run() and read and then cleared by the handler; the caller's list is used
     * directly, not copied.
     */
    public final ArrayList<Integer> dates;
    public final CalendarFragment owner;

    public LoadDatesTask(final CalendarFragment owner, final ArrayList<Integer> dates) {
        this.owner = owner;
        this.dates = dates;
    }

    @Override
    public void run() {
        // Built with the owner's main looper, so handleMessage runs on the main thread even though
        // run() does not.
        final Handler handler = new Handler(owner.mainLooper) {
            @Override
            public void handleMessage(final Message message) {
                owner.main.setSplashVisible(true);
                // The years arrive already newest first, because the sort and reverse happen
                // before the message is sent.
                final int[] years = owner.displayHelper.toIntArray(dates);
                final int size = years.length;
                if (size > 0) {
                    // One year skips the choice sheet and loads that report at once; two or more
                    // open the options sheet with all of them.
                    if (size == 1) {
                        owner.loadReport(years);
                    }
                    else {
                        owner.bottomSheetController.showReportOptions(owner.optionsFragment, owner.clickListener, years);
                    }
                }
                else {
                    CalendarFragment.showEmptyMessage(owner);
                    // With no years, the empty message is shown and a scan-pause task follows 100
                    // ms later on the content layout.
                    owner.contentLayout.postDelayed(new ScanPauseTask(owner), 100);
                }
                dates.clear();
            }
        };
        // With no ids for an exit value of true, the range scan is skipped and the handler gets an
        // empty list.
        if (owner.dayRepository.getIdsByExit(true).length > 0) {
            int maxYear = 0;
            final ShopDatabase maxData = owner.dayRepository;
            final SQLiteDatabase maxShopData = maxData.getReadableDatabase();
            final String maxQuery = "SELECT MAX(enter) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND enter IS NOT NULL AND deleted = 0;";
            final Cursor maxCursor = maxShopData.rawQuery(maxQuery, null);
            if (maxCursor.getCount() > 0) {
                final String maxYearText = CursorUtils.readString(maxCursor, 0, maxData);
                if (maxData.isPresent(maxYearText)) {
                    // The year is the text before the first slash, so a value such as "2021/03/04"
                    // gives 2021; a missing value leaves the bound at 0.
                    maxYear = Integer.parseInt(maxYearText.split("/")[0]);
                }
            }
            maxCursor.close();
            int minYear = 0;
            final ShopDatabase minData = owner.dayRepository;
            final SQLiteDatabase minShopData = minData.getReadableDatabase();
            final String minQuery = "SELECT MIN(enter) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND enter IS NOT NULL AND deleted = 0;";
            final Cursor minCursor = minShopData.rawQuery(minQuery, null);
            if (minCursor.getCount() > 0) {
                final String minYearText = CursorUtils.readString(minCursor, 0, minData);
                if (minData.isPresent(minYearText)) {
                    minYear = Integer.parseInt(minYearText.split("/")[0]);
                }
            }
            minCursor.close();
            int currentYear = minYear;
            // Each year from min to max is tried: min 2019 and max 2021 checks 2019, 2020 and
            // 2021, and a 2020 without total text gives [2019, 2021].
            while (currentYear <= maxYear) {
                if (owner.hasText(owner.getYearTotal(currentYear))) {
                    dates.add(currentYear);
                }
                ++currentYear;
            }
        }
        // Ascending sort then reverse yields newest first, so [2019, 2021] becomes [2021, 2019].
        Collections.sort(dates);
        Collections.reverse(dates);
        handler.sendMessage(handler.obtainMessage());
    }
}
