/*
 * Removes the first item whose id matches, working on a background thread, then updates the list
 * screen on the main looper. The removed position travels in a message Bundle. The handler copies
 * the remaining list into the model before clearing the shared list. When nothing matches, no
 * message is sent and the list is not cleared.
 */
package app.report.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

import app.model.ListenerSource;

/**
 * Removes the first entry with the given id, then updates the list model on the main
 * looper. The handler is built with an explicit looper, so run() may execute on any thread.
 */
public class RemoveEntryTask implements Runnable {

    public final ArrayList<ListenerSource> items;
    public final UserListFragment.UserAdapter adapter;
    public final int id;

    public RemoveEntryTask(final UserListFragment.UserAdapter adapter, final ArrayList<ListenerSource> items, final int id) {
        this.adapter = adapter;
        this.items = items;
        this.id = id;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(adapter.owner.mainLooper) {
            @Override
            public void handleMessage(final Message message) {
                // The position is only sent after a removal, so the -1 default leaves the model
                // untouched.
                final int removeIndex = message.getData().getInt("cmWx0", -1);
                if (removeIndex > -1) {
                    // A copy is stored because the shared list is cleared at the end of this
                    // handler.
                    adapter.owner.userListModel.items = new ArrayList<>(items);
                    // When the last item goes, the list view is hidden and the empty text is shown
                    // instead.
                    if (adapter.owner.userListModel.getItems().size() == 0) {
                        adapter.owner.recyclerView.setVisibility(View.GONE);
                        adapter.owner.emptyText.setVisibility(View.VISIBLE);
                    }
                    adapter.owner.searchBar.updateButtons();
                    adapter.owner.activity.loadCounts();
                    // Exactly one row is reported removed, at the position where the match was
                    // found.
                    adapter.notifyItemRangeRemoved(removeIndex, 1);
                    adapter.collectIds();
                }
                items.clear();
            }
        };
        int currentPos = 0;
        final int totalItems = items.size();
        // The break right after remove ends the for-each before its iterator is used again. With
        // ids [7, 9, 12] and id 9, index 1 is removed and sent.
        for (final ListenerSource item : items) {
            if (currentPos < totalItems && item.id == id) {
                items.remove(currentPos);
                final Message message = handler.obtainMessage();
                final Bundle data = new Bundle();
                data.putInt("cmWx0", currentPos);
                message.setData(data);
                handler.sendMessage(message);
                break;
            }
            ++currentPos;
        }
    }
}
