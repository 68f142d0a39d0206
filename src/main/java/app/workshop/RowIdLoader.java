package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;

/**
 * Reads the prefix id on a worker thread and stores it in recordCountModel.prefixId on the looper
 * thread. 1 is used when the value is missing.
 */
class RowIdLoader implements Runnable {
	
	
	private final Main activity;

	
	RowIdLoader(Main activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(this.activity.mainLooper) {	
			@Override
			public void handleMessage(Message message) {
				activity.recordCountModel.prefixId = message.getData().getLong("rowid", 1L);
			}
		};
		Message message = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putLong("rowid", this.activity.database.getPrefixId());
		message.setData(data);
		uiHandler.sendMessage(message);
	}
}
