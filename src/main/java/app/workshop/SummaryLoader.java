/*
 * Counts summary figures from the shop database on a worker thread and hands them back to the
 * activity's main looper. run fills one string slot for each known summary id in the activity's
 * extraIconIds, puts the array in a message bundle and sends it to a handler that stores it in
 * extraKeys. When refresh is set, that handler then starts a SummaryTask, so the task runs only
 * after the new array is stored.
 */
package app.workshop;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

/**
 * Menghitung data ringkasan di thread terpisah, lalu mengirim hasilnya
 * ke handler aplikasi.
 */
public class SummaryLoader implements Runnable {

    public final Main activity;
    /**
     * Tells the main-thread handler whether to start a follow-up SummaryTask after it stores the
     * results.
     */
    public final boolean refresh;


    public SummaryLoader(Main activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        // The handler runs on the activity's looper, so extraKeys is assigned there and not on
        // this worker thread.
        Handler resultHandler = new Handler(activity.mainLooper) {
            @Override
            public void handleMessage(Message msg) {
                activity.extraKeys = msg.getData().getStringArray("cmWx0");
                if (refresh) {
                    // The update task starts only after extraKeys has been stored.
                    new Thread(new SummaryTask(activity, true)).start();
                }
            }
        };

        int[] summaryIds = activity.extraIconIds;
        // The array size comes from the id list, but each known id writes a fixed slot (0 to 3)
        // whatever its position in the list. So the list needs at least four entries when the
        // last-edited id is in it, and any slot whose id is absent stays null.
        String[] summary = new String[summaryIds.length];
        for (int summaryType : summaryIds) {
            switch (summaryType) {
                case R.string.summary_data_all:
                    summary[0] = String.valueOf(activity.database.getDataCount());
                    break;
                case R.string.summary_data_deleted:
                    final String sqlCount = "SELECT COUNT(uid) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND deleted = 1;";
                    int count = 0;
                    final Cursor cursor = activity.database.getReadableDatabase().rawQuery(sqlCount, null);
                    // An empty result leaves the count at 0 instead of reading from a cursor with
                    // no row.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                    }
                    cursor.close();
                    summary[1] = String.valueOf(count);
                    break;
                case R.string.summary_data_item:
                    /* Count Section */
                    int countItem = 0;
                    // Counts rows that are not deleted, have uid and enter set, and still have
                    // exit null.
                    final String sql = "SELECT COUNT(uid) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND exit IS NULL AND deleted = 0;";
                    final Cursor cursorCount = activity.database.getReadableDatabase().rawQuery(sql, null);
                    if (cursorCount.getCount() > 0) {
                        cursorCount.moveToFirst();
                        countItem = cursorCount.getInt(0);
                    }
                    cursorCount.close();
                    summary[2] = String.valueOf(countItem);
                    break;
                case R.string.summary_data_edited:
                    summary[3] = activity.database.getLastEdited();
                    break;
            }
        }

        /*
         * kirim data ringkasan ke handler.
         */
        Message msg = resultHandler.obtainMessage();
        // This bundle key must match the one handleMessage reads above, or extraKeys receives
        // null.
        Bundle bundle = new Bundle();
        bundle.putStringArray("cmWx0", summary);
        msg.setData(bundle);
        resultHandler.sendMessage(msg);
    }
}
