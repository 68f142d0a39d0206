/*
 * Sets the target view's background to the transparent color and enables the view when run, so
 * that step can be posted.
 */
package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.R;

public class ViewEnabler implements Runnable {
    public final View target;

    public ViewEnabler(EditDialog dialog, View target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.setBackgroundResource(R.color.transparent);
        target.setEnabled(true);
    }
}
