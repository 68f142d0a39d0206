/*
 * Deletes the named files from the database folder under the app's external directory on a worker
 * thread, then passes the names actually deleted to the main thread. There, if any were deleted
 * and the file list fragment and its adapter exist, a DatabaseListRefresher thread reloads the
 * list. The search bar buttons and toolbar are updated in every case.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;

import app.report.calendar.DatabaseListRefresher;
import app.report.calendar.FileListFragment;

import java.io.File;
import java.util.ArrayList;

/** Deletes selected database files. */
public class DatabaseCleaner implements Runnable {

    public final Main activity;
    public final String[] fileNames;


    public DatabaseCleaner(Main activity, String[] files) {
        this.activity = activity;
        this.fileNames = files;
    }

    @Override
    public void run() {
        // Bound to the main looper, so the UI updates below run on the main thread while run
        // itself runs elsewhere.
        Handler messageHandler = new Handler(activity.mainLooper) {
            @Override
            public void handleMessage(Message message) {
                Bundle data = message.getData();
                String[] deletedNames = data.getStringArray("cmWx0");
                FileListFragment fragment = activity.fileListFragment;
                boolean hasFragment = fragment != null;
                final boolean hasDeleted = deletedNames != null && deletedNames.length > 0;
                if (hasFragment && hasDeleted && fragment.adapter != null) {
                    ArrayList dataList = new ArrayList<>();
                    Thread listRefresher = new Thread(new DatabaseListRefresher(fragment, dataList));
                    listRefresher.start();
                }
                activity.searchBar.updateButtons();
                activity.updateToolbar();
            }
        };

        ArrayList<String> list = new ArrayList<>();
        // Each name is handled alone: a missing file, a directory, a failed delete or an exception
        // skips that name and the loop goes on.
        for (String name : fileNames) {
            try {
                File file = new File(activity.fileHelper.getExternalDir(), "database/" + name);
                if (file.isFile() && file.exists()) {
                    if (file.delete()) {
                        list.add(name);
                    }
                }
            } catch (Exception e) {
                // NOTE: do nothing
            }
        }

        // Sent even when nothing was deleted; an empty array then only refreshes the buttons and
        // toolbar.
        Message message = messageHandler.obtainMessage();
        Bundle bundle = new Bundle();
        String[] responseList = list.toArray(new String[0]);
        bundle.putStringArray("cmWx0", responseList);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }
}
