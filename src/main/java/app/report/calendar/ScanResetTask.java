/*
 * Posted by LoadUsersTask 100 ms after the list appears: resets progress, hides the overlay and
 * clears busy.
 */
package app.report.calendar;

public class ScanResetTask implements Runnable {
    public final AccountListFragment fragment;

    public ScanResetTask(AccountListFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.progressHelper.startProgress(0);
        fragment.progressHelper.dismissOverlay();
        fragment.busy = false;
    }
}
