package app.report.calendar;

/**
 * Zeroes and finishes progress, then clears the fragment's locked flag.
 */
public class ListResetTask implements Runnable {
    public final FileListFragment owner;
    public ListResetTask(FileListFragment f) {
        owner = f;
    }
    public void run() {
        owner.progress.setProgress(0);
        owner.progress.finish();
        owner.locked = false;
    }
}
