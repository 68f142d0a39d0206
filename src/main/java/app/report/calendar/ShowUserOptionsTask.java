/*
 * Opens the user options sheet for the holder's item only if that item is verified; otherwise it
 * shows the invalid user data alert. In both cases the search field then loses focus.
 */
package app.report.calendar;

import com.renlenia.mobileworkshop.R;

import app.model.ListenerSource;

public class ShowUserOptionsTask implements Runnable {

    public final UserListFragment.UserViewHolder holder;

    public ShowUserOptionsTask(final UserListFragment.UserViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        final ListenerSource item = holder.item;
        if (item.verified) {
            holder.owner.bottomSheetController.showUserOptions(holder.owner.optionsFragment, holder.owner.self, holder.owner.searchBar, holder.owner.dataSource, item, holder.columnViews, holder.statusIcon);
        }

        else {
            holder.owner.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, holder.owner.getString(R.string.invalid_userdata), false);
        }
        // Runs on both branches, so the search loses focus whether the sheet or the alert is
        // shown.
        holder.owner.searchBar.unfocusSearch();
    }
}
