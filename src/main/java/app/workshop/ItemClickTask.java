package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.Main;

/**
 * Posted runnable that passes the clicked view's id to Main.handleItemClick.
 */
public class ItemClickTask implements Runnable {

    private final Main mainActivity;
    private final View v;

    public ItemClickTask(Main main, View v) {
        mainActivity = main;
        this.v = v;
    }

    @Override
    public void run() {
        mainActivity.handleItemClick(v.getId());
    }

}
