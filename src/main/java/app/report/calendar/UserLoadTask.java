/*
 * Builds one ListenerSource per requested id on a background thread, appending them in id order to
 * the list it was given. Database values and verification are read for the first 10 ids only. An
 * empty message then lets UserLoadHandler apply the list on the main looper.
 */
package app.report.calendar;

import android.os.Handler;

import app.model.ListenerSource;

import java.util.ArrayList;

public class UserLoadTask implements Runnable {
    public final UserListFragment fragment;
    public final ArrayList<ListenerSource> items;
    public final int[] ids;

    @Override
    public void run() {
        Handler handler = new UserLoadHandler(this, fragment.mainLooper);
        int limit = ids.length;

        // An empty id array skips the database; the handler still runs, with an empty list.
        if (limit > 0) {
            boolean emptyCrc = fragment.dataSource.allCrcMissing();
            int index = 0;

            for (int id : ids) {
                ListenerSource user = new ListenerSource(id);

                // Only the first 10 records are read here
                if (index < 10) {
                    String[] values = fragment.dataSource.getUserData(id);

                    // verifyRecord is called only for records not yet verified, and only when
                    // allCrcMissing returned false.
                    if (!user.verified && !emptyCrc) {
                        user.verified = fragment.dataSource.verifyRecord(id, values);
                    }

                    user.values = values;
                }

                // When allCrcMissing returns true, every record counts as verified, even those
                // past the 10th that were never read.
                user.verified = !emptyCrc ? user.verified : true;
                items.add(user);
                index++;
            }
        }

        handler.sendMessage(handler.obtainMessage());
    }

    public UserLoadTask(UserListFragment fragment, ArrayList<ListenerSource> items, int[] ids) {
        this.fragment = fragment;
        this.items = items;
        this.ids = ids;
    }
}
