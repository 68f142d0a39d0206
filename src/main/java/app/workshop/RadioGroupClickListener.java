/*
 * Makes a set of rows act as a single-choice group for BluetoothDialog. The clicked row, which
 * must be a LinearLayout, is stored as the dialog's container. A posted pass then checks only the
 * radio button that is its first child.
 */
package app.workshop;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class RadioGroupClickListener implements View.OnClickListener {
    public final BluetoothDialog bluetoothDialog;

    public RadioGroupClickListener(BluetoothDialog bluetoothDialog) {
        this.bluetoothDialog = bluetoothDialog;
    }

    @Override
    public void onClick(View view) {
        this.bluetoothDialog.container = (LinearLayout) view;
        view.post(new Runnable() {
            @Override
            public void run() {
                // Check only the button inside the clicked row
                for (RadioButton button : bluetoothDialog.items) {
                    // Comparing each button with child 0 unchecks all others, so one stays checked
                    // when the row's first child is in items.
                    button.setChecked(button.equals(bluetoothDialog.container.getChildAt(0)));
                }

            }
        });
    }
}
