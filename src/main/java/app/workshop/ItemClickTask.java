/*
 * Posted task that passes a view's id to Main.handleItemClick when it runs.
 */
package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.Main;

public class ItemClickTask implements Runnable {

    private final Main mainActivity;
    private final View view;

    public ItemClickTask(Main main, View view) {
        mainActivity = main;
        this.view = view;
    }

    @Override
    public void run() {
        // The id is read when the task runs, not when it was created.
        mainActivity.handleItemClick(view.getId());
    }

}
