package app.report.calendar;

public class ScanResetTask implements Runnable {
    public final AccountListFragment fragment;

    public ScanResetTask(AccountListFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.preferenceHelper.setProgress(0);
        fragment.preferenceHelper.hide();
        fragment.ready = false;
    }
}
