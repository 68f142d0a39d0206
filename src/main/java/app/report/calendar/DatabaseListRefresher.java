/*
 * Rebuilds the database file list on a worker thread and fills the shared items list the same way
 * DatabaseListLoader does. Its main-looper handler then replaces the selection model's items,
 * switches between the empty text and the list, rebinds the options fragment and notifies the
 * adapter. It does not touch the splash or the loading flag, and it schedules no reset.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.model.Choice;

public class DatabaseListRefresher implements Runnable {
    public final FileListFragment owner;
    public final ArrayList items;
    public DatabaseListRefresher(FileListFragment fileListFragment, ArrayList arrayList) {
        items = arrayList;
        owner = fileListFragment;
    }
    public void run() {
        Handler handler = new Handler(owner.mainLooper) {
            public void handleMessage(Message msg) {
                // A copy is stored because items is cleared at the end of this handler.
                ArrayList list = new ArrayList(items);
                owner.fileSelectionModel.selectedItems = list;
                // Unlike the initial load, this switches both ways, so a folder that has become
                // empty shows the empty text again.
                if (owner.fileSelectionModel.getSelectedItems().isEmpty()) {
                    owner.emptyText.setVisibility(View.VISIBLE);
                    owner.recyclerView.setVisibility(View.GONE);
                } else {
                    owner.emptyText.setVisibility(View.GONE);
                    owner.recyclerView.setVisibility(View.VISIBLE);
                }
                // The second argument is true only when the selection model reports at least one
                // selected name.
                owner.optionsFragment.bindSelection(owner.self, !owner.fileSelectionModel.getSelectedNames().isEmpty());
                // The adapter is notified after the model is replaced, so rows bind to the new
                // entries.
                owner.adapter.notifyDataSetChanged();
                owner.optionsFragment.updateVisibility();
                items.clear();
            }
        };
        ArrayList fileItems = new ArrayList();
        int i = 0;
        // Errors while scanning are ignored, so a missing or unreadable folder produces an empty
        // list rather than stopping the refresh.
        try {
            File databaseDir = new File(owner.storage.getExternalDir(), "database");
            if (databaseDir.isDirectory()) {
                File[] files = databaseDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // The file name is the text after the last "/", so only bare names reach
                        // isSqliteFile and createEntry.
                        String[] splitPath = String.valueOf(file).split("/");
                        int length = splitPath.length;
                        if (length > 0) {
                            length--;
                            String name = splitPath[length];
                            if (FileListFragment.isSqliteFile(owner, file, name)) {
                                fileItems.add(name);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ignored) { }
        // Sort newer file first.
        Collections.sort(fileItems);
        // Together with the sort, this orders names from highest to lowest; for example, "b.db",
        // then "a.db".
        Collections.reverse(fileItems);
        for (Object entry : fileItems) {
            String name = (String)entry;
            Choice item = FileListFragment.createEntry(owner, name);
            // Entries past the tenth are added without size text, and each of the first ten is
            // followed by a 10 ms pause.
            if (i < 10) {
                // Only the 1st 10 files have size details.
                item.value = FileListFragment.getFileSizeText(owner, name);
                try { Thread.sleep(10L); }
                catch (Exception ignored) { }
            }
            items.add(item);
            i++;
        }
        // An empty message acts as the signal; the handler reads the results from items.
        handler.sendMessage(handler.obtainMessage());
    }
}
