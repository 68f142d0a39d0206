package app.report.calendar;

/**
 * Zeroes and finishes progress, then clears the fragment's busy flag.
 */
public class ListResetTask implements Runnable {
    public final FileListFragment owner;
    public ListResetTask(FileListFragment f) {
        owner = f;
    }
    public void run() {
        owner.progress.startProgress(0);
        owner.progress.dismissOverlay();
        owner.busy = false;
    }
}
