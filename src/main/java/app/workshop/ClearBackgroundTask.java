/*
 * Posted task that sets a view's background back to transparent, undoing a pressed highlight.
 */
package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

public class ClearBackgroundTask implements Runnable {

    private final View view;

    public ClearBackgroundTask(Main mainActivity, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The transparent colour resource replaces any background drawable the view had.
        view.setBackgroundResource(R.color.transparent);
    }

}
