package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.R;

/**
 * Saves the values, then, on owner.looper, copies them into the sheet state and refreshes the rows
 * and views.
 */
public class DatabaseUpdateTask implements Runnable {
    public final BottomSheetController owner;
    public final String[] values;

    public DatabaseUpdateTask(BottomSheetController master, String[] values) {
        this.owner = master;
        this.values = values;
    }

    @Override
    public void run() {
        Handler dispatchHandler = new Handler(owner.looper) {
            @Override
            public void handleMessage(Message message) {
                // A missing status reads as -1; only 1 counts as success.
                int status = message.getData().getInt("cmWx0", -1);
                // Captured before the loop overwrites exitChecked.
                boolean wasExitChecked = owner.state.exitChecked;
                if (status != 1 || !owner.isValidValues(values)) {
                    owner.alertHelper.showAlert(R.drawable.ic_action_error,
                            R.string.action_error, owner.activity.getString(R.string.no_database_update), false);
                    return;
                }
                // i walks values in step with optionIds, so values needs an entry for every option
                // id, in the same order.
                int i = 0;
                owner.state.values = values;
                for (int id : owner.optionIds) {
                    boolean enabled = owner.isNotBlank(values[i]);
                    switch (id) {
                        case R.id.user_balance:
                            owner.state.hasBalance = enabled;
                            break;
                        case R.id.user_contact:
                            owner.state.hasContact = enabled;
                            break;
                        case R.id.user_exit:
                            // This reads finished and hasBalance as they stand at this point in
                            // the loop. Values for ids that come later in optionIds are not seen
                            // yet.
                            owner.state.exitAllowed = !owner.state.finished && enabled;
                            owner.state.pendingBalance = !owner.state.hasBalance && owner.sheetHelper.isBalanceDue(values[i]);
                            owner.state.exitEnabled = owner.state.finished || enabled;
                            owner.state.exitChecked = enabled;
                            break;
                        case R.id.user_finished:
                            owner.state.finished = enabled;
                            break;
                    }
                    i++;
                }
                owner.sheetHelper.applyState(owner.state, owner.rows, owner.formStates);
                owner.sheetHelper.applyViews(owner.state, owner.views);
                // Opens the entry dialog only when exit was unchecked before and after this save
                // and finished is now set.
                if (!wasExitChecked && !owner.state.exitChecked && owner.state.finished) {
                    owner.entryDialog.open(owner.recordId, owner.database, owner.spinners,
                            owner.sheetHelper, owner.self, owner.state, owner.rows, owner.views, owner.formStates, true, false);
                }
                owner.activity.loadCounts();
            }
        };
        Message message = dispatchHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("cmWx0", owner.database.saveUserData(owner.recordId, values, true, false));
        message.setData(bundle);
        dispatchHandler.sendMessage(message);
    }
}
