package app.workshop;

import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;

public class ReloadTask implements Runnable {
    public final EditDialog host;
    public final long delay;

    public ReloadTask(EditDialog host, long j) {
        this.host = host;
        delay = j;
    }

    @Override // java.lang.Runnable
    public void run() {
        Handler handler = new Handler(host.looper) {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                Main main = host.activity;
                new Thread(new RowIdLoader(main)).start();
                host.dismissDialog();
            }
        };
        // Runs on the worker thread before the post. RowIdLoader starts and the dialog is
        // dismissed only after savePrefix returns.
        host.database.savePrefix(delay, true);
        handler.sendMessage(handler.obtainMessage());
    }
}
