/*
 * Puts a row view back to its idle look by applying the fragment's normal background, and
 * re-enables the view so it accepts taps again.
 */
package app.report.calendar;

import android.view.View;

public class BackgroundEnabler implements Runnable {
    public final AccountListFragment.AccountViewHolder holder;
    public final View view;
    public BackgroundEnabler(AccountListFragment.AccountViewHolder accountViewHolder, View view) {
        holder = accountViewHolder;
        this.view = view;
    }
    public void run() {
        view.setBackgroundResource(holder.fragment.normalBackground);
        view.setEnabled(true);
    }
}
