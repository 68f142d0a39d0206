/*
 * Builds one ListenerSource per requested id on a background thread, appending them to the given
 * list in id order. Only the first 10 ids have their values read and verified. An empty message
 * then lets ReloadHandler apply the list on the main looper.
 */
package app.report.calendar;

import android.os.Handler;

import app.model.ListenerSource;

import java.util.ArrayList;

public class ReloadTask implements Runnable {
    public final UserListFragment fragment;
    public final ArrayList<ListenerSource> items;
    public final int [] ids;
    public final boolean refresh;

    @Override
    public void run() {
        Handler handler = new ReloadHandler(this, fragment.mainLooper);
        int limit = ids.length;

        // An empty id array skips the database; the handler is still posted, with an empty list.
        if (limit > 0) {
            boolean emptyCrc = fragment.dataSource.allCrcMissing();
            int index = 0;

            for (int id: ids) {
                ListenerSource user = new ListenerSource(id);

                // Only the first 10 records are read here
                if (index < 10) {
                    String [] values = fragment.dataSource.getUserData(id);

                    // verifyRecord is called only when the record is not already verified and
                    // allCrcMissing returned false.
                    if (!user.verified && !emptyCrc) {
                        user.verified = fragment.dataSource.verifyRecord(id, values);
                    }

                    user.values = values;
                }

                // When allCrcMissing returns true, every record counts as verified, including
                // those past the 10th that were never read. Otherwise they keep the verified value
                // from their constructor.
                user.verified = !emptyCrc ? user.verified : true;
                items.add(user);
                index++;
            }
        }

        handler.sendMessage(handler.obtainMessage());
    }

    public ReloadTask(UserListFragment fragment, int [] ids, ArrayList<ListenerSource> items,
            boolean refresh) {
        this.fragment = fragment;
        this.ids = ids;
        this.items = items;
        this.refresh = refresh;
    }
}
