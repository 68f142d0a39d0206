package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

/**
 * Posted runnable that resets one view's background to transparent. The activity argument is not
 * kept.
 */
public class ClearBackgroundTask implements Runnable {

    private final View v;

    public ClearBackgroundTask(Main mainActivity, View v) {
        this.v = v;
    }

    @Override
    public void run() {
        v.setBackgroundResource(R.color.transparent);
    }

}
