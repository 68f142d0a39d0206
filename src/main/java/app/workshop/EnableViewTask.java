/*
 * Runnable that clears a view's background highlight and re-enables it; the dialog passed to the
 * constructor is not kept.
 */
package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.R;

public class EnableViewTask implements Runnable {
    public final View view;

    public EnableViewTask(BluetoothDialog outer, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.setBackgroundResource(R.color.transparent);
        this.view.setEnabled(true);
    }
}
