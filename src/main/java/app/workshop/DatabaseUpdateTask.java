/*
 * Saves a full user-field array to the database on whatever thread runs it, then passes the save
 * status to a handler on owner.looper. On success the handler copies the values into
 * listenerSource and derives its balance, contact, exit and finished flags field by field. It then
 * refreshes the status icon, the option buttons and the counts. A failed status or an invalid
 * array only raises an error alert.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.R;

public class DatabaseUpdateTask implements Runnable {
    public final BottomSheetController owner;
    public final String[] values;

    public DatabaseUpdateTask(BottomSheetController owner, String[] values) {
        this.owner = owner;
        this.values = values;
    }

    @Override
    public void run() {
        // The handler is bound to owner.looper, so the UI updates in handleMessage run there,
        // while the save below runs on the calling thread.
        Handler dispatchHandler = new Handler(owner.looper) {
            @Override
            public void handleMessage(Message message) {
                // A missing status reads as -1, and only 1 counts as a successful save.
                int status = message.getData().getInt("cmWx0", -1);
                // Captured before the loop overwrites exited.
                boolean wasExitChecked = owner.listenerSource.exited;
                if (status != 1 || !owner.isValidValues(values)) {
                    owner.alertPanel.showAlert(R.drawable.ic_action_error,
                            R.string.action_error, owner.main.getString(R.string.no_database_update), false);
                    return;
                }
                // i walks values in step with userIds, so values needs an entry for every user field
                // id, in the same order.
                int i = 0;
                owner.listenerSource.values = values;
                for (int id : owner.userIds) {
                    // A field counts as set when its value is not blank.
                    boolean enabled = owner.isNotBlank(values[i]);
                    switch (id) {
                        case R.id.user_balance:
                            owner.listenerSource.hasBalance = enabled;
                            break;
                        case R.id.user_contact:
                            owner.listenerSource.hasContact = enabled;
                            break;
                        case R.id.user_exit:
                            // This reads finished and hasBalance as they stand at this point in
                            // the loop. Values for ids that come later in userIds are not seen
                            // yet.
                            owner.listenerSource.cancelled = !owner.listenerSource.finished && enabled;
                            // An exit entry counts as expired only when no balance was recorded
                            // earlier in the loop.
                            owner.listenerSource.expired = !owner.listenerSource.hasBalance && owner.userList.isExpired(values[i]);
                            // Completed if the entry was finished earlier in the loop or an exit
                            // value is present.
                            owner.listenerSource.completed = owner.listenerSource.finished || enabled;
                            owner.listenerSource.exited = enabled;
                            break;
                        case R.id.user_finished:
                            owner.listenerSource.finished = enabled;
                            break;
                    }
                    i++;
                }
                owner.userList.bindStatusIcon(owner.listenerSource, owner.rows, owner.statusIcon);
                owner.userList.updateOptionButtons(owner.listenerSource, owner.views);
                // The entry dialog opens only when the exit flag was clear before this update, is
                // still clear, and the entry is finished.
                if (!wasExitChecked && !owner.listenerSource.exited && owner.listenerSource.finished) {
                    owner.entryDialog.open(owner.listenerSource.id, owner.database, owner.options,
                            owner.userList, owner.self, owner.listenerSource, owner.rows, owner.views, owner.statusIcon, true, false);
                }
                owner.main.loadCounts();
            }
        };
        Message message = dispatchHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // The save happens before the message is sent, so the handler always sees the final
        // status.
        bundle.putInt("cmWx0", owner.database.saveUserData(owner.listenerSource.id, values, true, false));
        message.setData(bundle);
        dispatchHandler.sendMessage(message);
    }
}
