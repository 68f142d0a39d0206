package app.workshop;

import android.os.Handler;

import com.renlenia.mobileworkshop.Main;

/**
 * Started once SettingsSync has delivered the counts and the last-edit time: sets up the main
 * screen the first time, then rebuilds the toolbar, and with it the list, on the main looper.
 */
public class ListRefresher implements Runnable {
    public final Main activity;

    public ListRefresher(Main activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.drawerToggle == null) new BackupListLoader(activity).run();
        new Handler(activity.mainLooper).post(new Runnable() {
            @Override
            public void run() {
                activity.updateToolbar();
            }
        });
    }
}
