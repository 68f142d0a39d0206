/*
 * Runnable that, when run, clears the view's pressed background to transparent and enables the
 * view again.
 */
package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.R;

public class PressedStateReset implements Runnable {
    public final View view;

    public PressedStateReset(FilterDialog dialog, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setBackgroundResource(R.color.transparent);
        view.setEnabled(true);
    }
}
