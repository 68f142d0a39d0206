/*
 * Restores the row's unpressed background, enables the view again and clears the holder's click
 * lock, so the row takes taps again.
 */
package app.report.calendar;

import android.view.View;

public class ResetButtonTask implements Runnable {

    public final UserListFragment.UserViewHolder holder;
    public final View view;

    public ResetButtonTask(final UserListFragment.UserViewHolder holder, final View view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void run() {
        view.setBackgroundResource(holder.owner.unpressedBackground);
        view.setEnabled(true);
        holder.clickLocked = false;
    }
}
