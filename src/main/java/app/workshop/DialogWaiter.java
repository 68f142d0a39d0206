/*
 * Polls host.ready every millisecond on a worker thread, then posts one message to the looper,
 * which shows host.dialog if both it and contentView exist.
 */
package app.workshop;

import android.os.Handler;
import android.os.Message;

class DialogWaiter implements Runnable {
	
	
	private final PreviewDialog host;

	
	DialogWaiter(PreviewDialog host) {
		this.host = host;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(this.host.looper) {
			@Override
			public void handleMessage(Message message) {
				
				if (null != host.dialog && null != host.contentView) host.dialog.show();
			}
		};

		
		while (!this.host.ready) {
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
		}
		uiHandler.sendMessage(uiHandler.obtainMessage());
	}
}
