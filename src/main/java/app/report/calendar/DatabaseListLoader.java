/*
 * Runs on a worker thread and builds the file list. It scans the "database" folder under external
 * storage and keeps the names that isSqliteFile accepts. The names are put in reverse name order
 * and wrapped as Choice entries in the shared items list. A main-looper handler then copies that
 * list into the selection model, shows the list if it is non-empty, clears
 * AdminSession.backupListLoading and, 100 ms later, runs ListResetTask.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.model.Choice;
import app.core.session.AdminSession;

public class DatabaseListLoader implements Runnable {
    public final FileListFragment owner;
    public final ArrayList items;
    public DatabaseListLoader(FileListFragment fileListFragment, ArrayList arrayList) {
        items = arrayList;
        owner = fileListFragment;
    }
    public void run() {
        Handler handler = new Handler(owner.mainLooper) {
            public void handleMessage(Message msg) {
                owner.activity.setSplashVisible(true);
                // The copy is taken before items.clear below, so the selection model keeps its
                // entries while the shared list is emptied for the next load.
                owner.fileSelectionModel.selectedItems = new ArrayList(items);
                // Only reveals the list; an empty result leaves the current visibility unchanged.
                if (owner.fileSelectionModel.getSelectedItems().size() > 0) {
                    owner.emptyText.setVisibility(View.GONE);
                    owner.recyclerView.setVisibility(View.VISIBLE);
                }
                AdminSession.backupListLoading = false;
                owner.optionsFragment.updateVisibility();
                owner.rootLayout.postDelayed(new ListResetTask(owner), 100L);
                items.clear();
            }
        };
        ArrayList fileItems = new ArrayList();
        int i = 0;
        // Any exception while scanning is swallowed, leaving fileItems empty or partial, and the
        // handler is still signalled below.
        try {
            File databaseDir = new File(owner.storage.getExternalDir(), "database");
            if (databaseDir.isDirectory()) {
                File[] files = databaseDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Keeps the last path segment as the file name; for example,
                        // "/ext/database/shop.db" gives "shop.db".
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
        // Reversing an ascending sort gives descending name order; for example, "b.db" comes
        // before "a.db".
        Collections.reverse(fileItems);
        for (Object entry : fileItems) {
            String name = (String)entry;
            Choice item = FileListFragment.createEntry(owner, name);
            // i counts entries in sorted order, so only the first ten get size text, each followed
            // by a 10 ms pause; an interrupted pause is ignored.
            if (i < 10) {
                // Only the 1st 10 files have size details.
                item.value = FileListFragment.getFileSizeText(owner, name);
                try { Thread.sleep(10L); }
                catch (Exception ignored) { }
            }
            items.add(item);
            i++;
        }
        // The message carries no data; the entries travel through the shared items list.
        handler.sendMessage(handler.obtainMessage());
    }
}
