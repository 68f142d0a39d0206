package app.report.calendar;

import android.os.Handler;
import android.os.Message;

import app.model.ListenerSource;

/**
 * Loads a user's data off the main thread and updates its verified state. The item is then bound
 * on the main looper; the message itself carries no data.
 */
public class LoadPermissionsTask implements Runnable {

    public final ListenerSource item;
    public final UserListFragment.UserAdapter holder;
    public final UserListFragment.UserViewHolder listener;

    public LoadPermissionsTask(final UserListFragment.UserAdapter holder, final UserListFragment.UserViewHolder listener, final ListenerSource item) {
        this.item = item;
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(holder.owner.mainLooper) {
            @Override
            public void handleMessage(final Message message) {
                holder.bindItem(listener, item);
            }
        };
        final Message message = handler.obtainMessage();
        final int accountId = item.id;
        final boolean allCrcMissing = holder.owner.dataSource.allCrcMissing();

        // Get the user data.
        final String[] statusData = holder.owner.dataSource.getUserData(accountId);

        // Verify the record unless all records lack a CRC.
        if (!item.verified && !allCrcMissing) {
            item.verified = holder.owner.dataSource.verifyRecord(accountId, statusData);
        }

        // Presume true if all records have missing CRC.
        if (allCrcMissing) {
            item.verified = true;
        }

        // Save the data and send the message.
        item.values = statusData;
        handler.sendMessage(message);
    }
}
