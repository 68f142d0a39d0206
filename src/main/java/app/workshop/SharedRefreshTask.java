/*
 * Runnable wrapper that calls shared.reload() on whichever thread or handler runs it.
 */
package app.workshop;

import com.renlenia.mobileworkshop.Shared;

public class SharedRefreshTask implements Runnable {
    public final Shared shared;

    public SharedRefreshTask(Shared shared) {
        this.shared = shared;
    }

    @Override
    public void run() {
        shared.reload();
    }
}
