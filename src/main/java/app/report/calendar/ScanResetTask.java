package app.report.calendar;

public class ScanResetTask implements Runnable {
    public final AccountListFragment fragment;

    public ScanResetTask(AccountListFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.preferenceHelper.startProgress(0);
        fragment.preferenceHelper.dismissOverlay();
        fragment.busy = false;
    }
}
