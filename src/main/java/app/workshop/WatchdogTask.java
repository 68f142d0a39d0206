package app.workshop;

public class WatchdogTask implements Runnable {
    public final SessionTimer worker;

    public WatchdogTask(SessionTimer worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        // The signal is sent before the check. If the worker's thread is still alive the activity
        // is finished; otherwise the worker is started again.
        worker.signal(20, null);
        if (worker.thread.isAlive()) {
            // The previous thread is still running: close the activity.
            worker.activity.finish();
        } else {
            worker.start();
        }
    }
}
