/*
 * Fetches the admin record at the given position from shopDb on the thread that runs it and stores
 * it as the login dialog's dialogElements on the dialog's looper.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SelectPermissionTask implements Runnable {

    public final int position;
    public final LoginDialog.UsernameAdapter holder;

    public SelectPermissionTask(LoginDialog.UsernameAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        Handler dispatchHandler = new Handler(holder.loginDialog.mLooper) {
            @Override
            public void handleMessage(Message message) {
                // Replaces the previous elements outright. A record the database did not return
                // arrives as null.
                holder.loginDialog.dialogElements = message.getData().getStringArray("admin");
            }
        };
        Message message = dispatchHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putStringArray("admin", holder.loginDialog.shopDb.getAdminRecord(position));
        message.setData(bundle);
        dispatchHandler.sendMessage(message);
    }
}
