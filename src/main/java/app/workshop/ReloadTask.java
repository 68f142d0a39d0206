/*
 * Saves the prefix on a worker thread, then, on the dialog's looper, starts a RowIdLoader thread
 * and dismisses the dialog.
 */
package app.workshop;

import android.os.Handler;
import android.os.Message;

public class ReloadTask implements Runnable {
    public final EditDialog host;
    public final long prefix;

    public ReloadTask(EditDialog host, long prefix) {
        this.host = host;
        this.prefix = prefix;
    }

    @Override // java.lang.Runnable
    public void run() {
        Handler handler = new Handler(host.looper) {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                new Thread(new RowIdLoader(host.activity)).start();
                host.dismissDialog();
            }
        };
        // The message is sent only after savePrefix returns, so the reload reads the saved prefix.
        host.database.savePrefix(prefix, true);
        handler.sendMessage(handler.obtainMessage());
    }
}
