/*
 * Applies a UserLoadTask result on the main looper. It copies the loaded records into
 * userListModel, calls setSplashVisible(true), and shows either the list or the empty message
 * depending on the fragment's pendingIds. It then enables the search field if needed, updates the
 * search buttons, clears busy, may show the options content and posts the license check, matching
 * the no-ids branch of onCreateView.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class UserLoadHandler extends Handler {
    public final UserLoadTask task;

    @Override
    public void handleMessage (@NonNull Message message) {
        task.fragment.userListModel.items = new ArrayList<>(task.items);
        task.fragment.activity.setSplashVisible(true);

        // The choice looks at the fragment's pendingIds, not at the loaded list.
        if (task.fragment.pendingIds.length > 0) {
            task.fragment.emptyText.setVisibility(View.GONE);
            task.fragment.recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            task.fragment.activity.loadCounts();
            task.fragment.emptyText.setVisibility(View.VISIBLE);
            task.fragment.recyclerView.setVisibility(View.GONE);
            // The task's ids are stored as pendingIds only in this empty branch.
            task.fragment.pendingIds = task.ids;
        }

        // Enables the search field only while no search is running and only if it is not already
        // focusable.
        if (!task.fragment.searchBar.isSearching() && !task.fragment.searchBar
                .getEditText().isFocusable()) {
            task.fragment.searchBar.setHintTextColor(task.fragment.hintColor);
            task.fragment.searchBar.setFocusableEditText(true);
        }

        task.fragment.searchBar.updateButtons();
        task.fragment.busy = false;

        if (task.fragment.isShowingAll() && !task.fragment.filterState
                .isValidQuery()) {
            task.fragment.optionsFragment.updateVisibility();
        }

        // Posted to the container, so the check runs after this message has been handled.
        task.fragment.container.post(new LicenseCheckTask
                (task.fragment));
        // The model got its own copy at the start of this method, so clearing the task's list
        // leaves the shown records intact.
        task.items.clear();
    }

    public UserLoadHandler(UserLoadTask task, Looper looper) {
        super(looper);
        this.task = task;
    }
}
