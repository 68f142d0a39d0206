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
    public final FileListFragment fileListFragment;
    public final Main activity;

    public FileOpenTask(Main activity, FileListFragment fileListFragment) {
        this.activity = activity;
        this.fileListFragment = fileListFragment;
    }

    @Override
    public void run() {
        Handler handler = new Handler(activity.mainLooper) {
            @Override
            public void handleMessage(Message message) {
                String fileName = message.getData().getString("cmWx0", null);
                Main main = activity;
                if (Main.isSqliteDatabase(main, new java.io.File(main.fileHelper.getExternalDir(), "database/" + fileName), fileName)) {
                    FileListFragment.FileAdapter adapter = fileListFragment.adapter;
                    // If there is no adapter, a valid file is dropped without any alert.
                    if (adapter != null) {
                        // The rescan starts from an empty list and picks up the new backup.
                        new Thread(new DatabaseListRefresher(fileListFragment, new ArrayList())).start();
                        return;
                    }
                    return;
                }
                activity.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, main.getString(R.string.no_file), false);
            }
        };
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("cmWx0", activity.database.backupDatabase(false));
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
