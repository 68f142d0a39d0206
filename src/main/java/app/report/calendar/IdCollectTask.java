/*
 * Copies the id of each record in a snapshot list into an int array on a background thread. It
 * then posts an empty message to IdCollectHandler on the fragment's main looper, which publishes
 * the array there.
 */
package app.report.calendar;

import android.os.Handler;

import app.model.ListenerSource;

import java.util.ArrayList;

public class IdCollectTask implements Runnable {
    public final UserListFragment.UserAdapter adapter;
    public final ArrayList<ListenerSource> items;
    public final int [] ids;
    public final int count;

    @Override
    public void run() {
        Handler handler = new IdCollectHandler(this, adapter.owner.mainLooper);
        int index = 0;

        for (ListenerSource item: items) {
            // Positions at or past count are skipped; collectIds passes the snapshot size, so
            // every id fits.
            if (index < count) {
                ids[index] = item.id;
            }

            index++;
        }

        handler.sendMessage(handler.obtainMessage());
    }

    public IdCollectTask(UserListFragment.UserAdapter adapter, int [] ids,
            ArrayList<ListenerSource> items, int count) {
        this.adapter = adapter;
        this.ids = ids;
        this.items = items;
        this.count = count;
    }
}
