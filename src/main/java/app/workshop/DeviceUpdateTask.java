/*
 * Sets one user field, chosen by key, to the current formatted date-time, or to null when clear is
 * true. The same pass writes the current admin id and name into the oid and officer fields. The
 * value is produced on the calling thread and sent to a handler on owner.looper. The handler
 * updates the visible rows, builds a new array from listenerSource.values and, if that array is
 * valid, saves it through DatabaseUpdateTask on a new thread.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.AppCompatTextView;

import com.renlenia.mobileworkshop.R;

import app.core.session.AdminSession;

public class DeviceUpdateTask implements Runnable {

    public final BottomSheetController owner;
    public final String key;
    public final boolean clear;

    public DeviceUpdateTask(BottomSheetController owner, boolean clear, String key) {
        this.owner = owner;
        this.clear = clear;
        this.key = key;
    }

    @Override
    public void run() {
        Handler dispatchHandler = new Handler(owner.looper) {
            @Override
            public void handleMessage(Message message) {
                final String[] values = owner.listenerSource.values;
                if (owner.isValidValues(values)) {
                    final Bundle bundle = message.getData();
                    String value = bundle.getString("btleQ", null);
                    // Defaults to 0 if the index was not put into the bundle.
                    int index = bundle.getInt("aWRzy", 0);
                    boolean cleared = bundle.getBoolean("x0leQ", false);
                    String userId = String.valueOf(AdminSession.currentAdminId);
                    String officer = AdminSession.currentAdminName;
                    // Copy the current values, replacing the changed field and the user id/officer fields
                    String[] updated = new String[values.length];
                    for (int i = 0; i < values.length; i++) {
                        if (i == index) {
                            ((AppCompatTextView) owner.rows[i].getChildAt(2)).setText(cleared ? "-" : value);
                            updated[i] = value;
                        } else if (i == owner.indexOfId(R.id.user_oid)) {
                            ((AppCompatTextView) owner.rows[i].getChildAt(2)).setText(userId);
                            updated[i] = userId;
                        } else if (i == owner.indexOfId(R.id.user_officer)) {
                            ((AppCompatTextView) owner.rows[i].getChildAt(2)).setText(officer);
                            updated[i] = officer;
                        } else {
                            updated[i] = values[i];
                        }
                    }
                    // Checked again because the copy can now hold null for a cleared field.
                    if (owner.isValidValues(updated)) {
                        new Thread(new DatabaseUpdateTask(owner, updated)).start();
                    } else {
                        owner.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error,
                                owner.main.getString(R.string.no_data), false);
                    }
                } else {
                    owner.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error,
                            owner.main.getString(R.string.no_data), false);
                }
            }
        };
        Message message = dispatchHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // When clearing, null is sent, so the changed field is stored as null.
        bundle.putString("btleQ", clear ? null : owner.dateFormatter.formatDateTime());
        bundle.putInt("aWRzy", owner.database.indexOfUserField(key));
        bundle.putBoolean("x0leQ", clear);
        message.setData(bundle);
        dispatchHandler.sendMessage(message);
    }
}
