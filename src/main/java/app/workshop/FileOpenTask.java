package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.report.calendar.FileListFragment;
import app.report.calendar.DatabaseListRefresher;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;

/**
 * Backs up the database off the UI thread. On the main looper it then either rescans the file list
 * (DatabaseListRefresher) or shows the no-file alert.
 */
public class FileOpenTask implements Runnable {
    public final FileListFragment listModel;
    public final Main activity;

    public FileOpenTask(Main main, FileListFragment calendarListViewModel) {
        activity = main;
        listModel = calendarListViewModel;
    }

    @Override
    public void run() {
        Handler handler = new Handler(activity.mainLooper) {
            @Override
            public void handleMessage(Message message) {
                String string = message.getData().getString("cmWx0", null);
                Main main = activity;
                if (Main.isSqliteDatabase(main, new java.io.File(main.fileHelper.getExternalDir(), "database/" + string), string)) {
                    FileListFragment.FileAdapter adapter = listModel.adapter;
                    // If there is no adapter, a valid file is dropped without any alert.
                    if (adapter != null) {
                        // The rescan starts from an empty list and picks up the new backup.
                        new Thread(new DatabaseListRefresher(listModel, new ArrayList())).start();
                        return;
                    }
                    return;
                }
                activity.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, main.getString(R.string.no_file), false);
            }
        };
        Message obtainMessage = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("cmWx0", activity.database.backupDatabase(false));
        obtainMessage.setData(bundle);
        handler.sendMessage(obtainMessage);
    }
}
