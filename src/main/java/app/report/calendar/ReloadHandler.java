/*
 * Applies a ReloadTask result on the main looper. It publishes the requested ids as pendingIds,
 * copies the loaded records into userListModel, and switches between the list and the empty
 * message. When records exist it also starts id collection and resets the recycled views and
 * scroll position; otherwise it shows the empty text and may hide the options content.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import app.model.ListenerSource;

import java.util.ArrayList;

public class ReloadHandler extends Handler {
    public final ReloadTask task;

    @Override
    public void handleMessage (@NonNull Message message) {
        task.fragment.pendingIds = task.ids;
        task.fragment.searchBar.updateButtons();
        task.fragment.userListModel.items = new ArrayList<>(task.items);

        if (task.fragment.userListModel.getItems().size() > 0) {
            task.fragment.emptyText.setVisibility(View.GONE);
            task.fragment.recyclerView.setVisibility(View.VISIBLE);

            ArrayList<ListenerSource> items = task.fragment.userListModel.getItems();
            // adapter.owner is this same fragment, so the model gets a fresh copy. The clear
            // below then empties only the earlier list, not the one the adapter now uses.
            task.fragment.adapter.owner.userListModel.items = new
                    ArrayList<>(items);
            task.fragment.adapter.collectIds();
            task.fragment.adapter.refreshPool();
            items.clear();

            if (task.refresh && task.fragment.isShowingAll() &&
                    !task.fragment.filterState.isValidQuery()) {
                task.fragment.optionsFragment.updateVisibility();
            }
        }
        else {
            task.fragment.emptyText.setText(task.fragment.getEmptyMessage());
            task.fragment.emptyText.setVisibility(View.VISIBLE);
            task.fragment.recyclerView.setVisibility(View.GONE);
            task.fragment.refreshOptionsFragment();
        }

        // busy is cleared only after the list or empty message is in place, so item taps stay
        // ignored until then.
        task.fragment.busy = false;
        // The model got its own copy at the start of this method, so clearing the task's list
        // leaves the shown records alone.
        task.items.clear();
    }

    public ReloadHandler(ReloadTask task, Looper looper) {
        super(looper);
        this.task = task;
    }
}
