/*
 * Decides whether a new entry may be created, then opens the entry dialog with the next free id.
 * run reads the current compact timestamp, the last enter time and the highest uid, and posts them
 * to a Handler on the controller's looper. The handler rejects a clock at or before the last
 * entry. It also limits ids past 100 when messageHelper is not activated.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.R;

public class TimeSyncTask implements Runnable {
    public final BottomSheetController owner;

    public TimeSyncTask(BottomSheetController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Handler syncHandler = new Handler(this.owner.looper) {
            @Override
            public void handleMessage(Message msg) {
                Bundle result = msg.getData();
                BottomSheetController c;
                // The current stamp must be positive and later than the last enter time; for
                // example, now 5 and last 7 gives the date error and closes the sheet.
                if (result.getLong("bm936", 0L) > 0L && result.getLong("bm936", 0L) > result.getLong("ZW5Xk", 0L)) {
                    int maxId = result.getInt("dWRzn", 0);
                    // Without activation, a max uid above 100 blocks a new entry. At 100 the new
                    // id 101 is still allowed. At 101 the upgrade prompt shows, or the
                    // unavailable-feature alert when in-app billing is off.
                    if (!TimeSyncTask.this.owner.messageHelper.isActivated() && maxId > 100) {
                        if (TimeSyncTask.this.owner.prefs.isInAppBilling()) {
                            c = TimeSyncTask.this.owner;
                            c.dialogs.showDialog(R.drawable.ic_alert_upgrade, R.string.action_upgrade, BottomSheetController.getString(c, R.string.msg_upgrade), null, null, null, null);
                        } else {
                            c = TimeSyncTask.this.owner;
                            c.alertPanel.showAlert(R.drawable.ic_action_info, R.string.action_sorry, BottomSheetController.getString(c, R.string.app_feature), false);
                        }

                    } else {
                        c = TimeSyncTask.this.owner;
                        // New entries take maxId + 1 with no rows, views or icon, and the final
                        // flags false, true.
                        c.entryDialog.open(maxId + 1, c.database, c.options, c.userList, c.self, c.listenerSource, null, null, null, false, true);
                    }
                } else {
                    c = TimeSyncTask.this.owner;
                    c.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, BottomSheetController.getString(c, R.string.msg_date), false);
                    TimeSyncTask.this.owner.dismissDialog();
                }
            }
        };

        Message message = syncHandler.obtainMessage();
        Bundle data = new Bundle();
        // parseLong needs formatCompactStamp to return digits only; otherwise run throws before
        // any message is sent.
        data.putLong("bm936", Long.parseLong(this.owner.dateFormatter.formatCompactStamp()));
        data.putLong("ZW5Xk", this.owner.database.getLastEnterTime());
        data.putInt("dWRzn", this.owner.database.getMaxUid());
        message.setData(data);
        syncHandler.sendMessage(message);

    }
}
