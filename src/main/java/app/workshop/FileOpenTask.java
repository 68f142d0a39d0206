package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.report.calendar.FileListFragment;
import app.report.calendar.ItemLoadTask;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;

/**
 * Looks up a file off the UI thread. On the main looper it then either starts ItemLoadTask or
 * shows the no-file alert.
 */
public class FileOpenTask implements Runnable {
    public final FileListFragment listModel;
    public final Main activity;

    public FileOpenTask(Main main, FileListFragment calendarListViewModel) {
        activity = main;
        listModel = calendarListViewModel;
    }

    @Override // java.lang.Runnable
    public void run() {
        Handler handler = new Handler(activity.looper) {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                String string = message.getData().getString("cmWx0", null);
                Main main = activity;
                if (main.isValidFile(string)) {
                    FileListFragment.FileAdapter adapter = listModel.adapter;
                    // If there is no adapter, a valid file is dropped without any alert.
                    if (adapter != null) {
                        // The items are copied into a new list, so the loader thread works on a
                        // snapshot.
                        new Thread(new ItemLoadTask(adapter, new ArrayList(listModel.store.getItems()), string)).start();
                        return;
                    }
                    return;
                }
                activity.alerts.show(R.string.action_error, main.getString(R.string.no_file));
            }
        };
        Message obtainMessage = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("cmWx0", activity.fileLocator.findFile(false));
        obtainMessage.setData(bundle);
        handler.sendMessage(obtainMessage);
    }
}
