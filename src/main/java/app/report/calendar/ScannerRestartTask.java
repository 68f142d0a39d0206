package app.report.calendar;

public class ScannerRestartTask implements Runnable {
    public final ScannerFragment fragment;

    public ScannerRestartTask(ScannerFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.scannerView.A = fragment.self;
        h.a.a.a.d_2 preview = fragment.scannerView.f;
        if (preview != null) {
            preview.e();
        }
        fragment.searchView.setQuery(null);
    }
}
