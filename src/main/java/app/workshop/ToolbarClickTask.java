package app.workshop;

import android.widget.LinearLayout;

import com.renlenia.mobileworkshop.Main;

/**
 * Posted runnable that refreshes the list for the tapped toolbar filter (the layout's id is the
 * filter's icon id).
 */
public class ToolbarClickTask implements Runnable {
    public final Main activity;
    public final LinearLayout layout;

    public ToolbarClickTask(Main activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void run() {
        activity.refreshItems(layout.getId());
    }
}
