/*
 * Runs on the looper it was built with, after IdCollectTask has filled its id array: it stores
 * that array as the fragment's pendingIds and then clears the task's snapshot list.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

public class IdCollectHandler extends Handler {
    public final IdCollectTask task;

    @Override
    public void handleMessage (@NonNull Message message) {
        task.adapter.owner.pendingIds = task.ids;
        task.items.clear();
    }

    public IdCollectHandler(IdCollectTask task, Looper looper) {
        super(looper);
        this.task = task;
    }
}
