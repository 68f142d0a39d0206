package app.report.calendar;

/**
 * Posted 100 ms after the version check to end the loading state.
 */
public class PendingListReset implements Runnable {
    public final SettingsFragment owner;
    public PendingListReset(SettingsFragment f) {
        owner = f;
    }
    public void run() {
        owner.progressHelper.startProgress(0);
        owner.progressHelper.dismissOverlay();
        owner.busy = false;
        // The start number and database version are known now.
        owner.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
