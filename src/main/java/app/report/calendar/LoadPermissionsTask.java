/*
 * Loads one user's field values in the background, sets the item's verified flag, and rebinds the
 * row on the main looper. A record is checked only while it is not yet verified and some record
 * still has a CRC. When no record has a CRC, every item counts as verified.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Message;

import app.model.ListenerSource;

public class LoadPermissionsTask implements Runnable {

    public final ListenerSource item;
    public final UserListFragment.UserAdapter adapter;
    public final UserListFragment.UserViewHolder holder;

    public LoadPermissionsTask(final UserListFragment.UserAdapter adapter, final UserListFragment.UserViewHolder holder, final ListenerSource item) {
        this.item = item;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(adapter.owner.mainLooper) {
            @Override
            public void handleMessage(final Message message) {
                adapter.bindItem(holder, item);
            }
        };
        final Message message = handler.obtainMessage();
        final int id = item.id;
        // Read once up front, so both the skip check and the override below use the same answer.
        final boolean allCrcMissing = adapter.owner.dataSource.allCrcMissing();

        // Get the user data.
        final String[] values = adapter.owner.dataSource.getUserData(id);

        // Verify the record unless all records lack a CRC.
        if (!item.verified && !allCrcMissing) {
            // An item already verified is not checked again, so later loads keep that result.
            item.verified = adapter.owner.dataSource.verifyRecord(id, values);
        }

        // Presume true if all records have missing CRC.
        if (allCrcMissing) {
            item.verified = true;
        }

        // Save the data and send the message.
        item.values = values;
        // Sent after values and the flag are set, so bindItem on the main thread sees both.
        handler.sendMessage(message);
    }
}
