package app.workshop;

public class WatchdogTask implements Runnable {
    public final UpdateChecker worker;

    public WatchdogTask(UpdateChecker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        // The signal is sent before the check. If the worker's thread is still alive the activity
        // is finished; otherwise the worker is started again.
        worker.animateProgress(20, null);
        if (worker.isAlive()) {
            // The previous thread is still running: close the activity.
            worker.activity.finish();
        } else {
            worker.start();
        }
    }
}
