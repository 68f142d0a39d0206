package app.report.calendar;

/**
 * Wraps the progress overlay's dismissal in a Runnable so it can be posted or delayed.
 */
public class LicenseCheckTask implements Runnable {

    public final UserListFragment fragment;

    public LicenseCheckTask(final UserListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.progressHelper.dismissOverlay();
    }
}
