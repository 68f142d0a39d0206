package app.report.calendar;

import android.os.Handler;
import android.os.Message;

import app.model.Choice;

/**
 * Works out the size text of a file entry off the main thread, then binds the entry on the main
 * looper.
 */
public class ItemUpdateTask implements Runnable {

    public final FileListFragment.FileAdapter adapter;
    public final FileListFragment.FileHolder holder;
    public final Choice item;

    public ItemUpdateTask(final FileListFragment.FileAdapter adapter, final FileListFragment.FileHolder holder, final Choice item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(adapter.owner.mainLooper) {
            @Override
            public void handleMessage(final Message message) {
                adapter.bindEntry(holder, item);
            }
        };
        item.value = FileListFragment.getFileSizeText(adapter.owner, item.label);
        handler.sendMessage(handler.obtainMessage());
    }
}
