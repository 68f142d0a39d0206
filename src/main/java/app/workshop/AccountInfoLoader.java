/*
 * Fetches the admin record at index on a worker thread and hands it to the activity's main looper,
 * where the login dialog shows it as account info once Main.validateRecordFields accepts the
 * record.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

class AccountInfoLoader implements Runnable {
	
	
	private final Main activity;

	
	private final int index;

	
	AccountInfoLoader(Main activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(this.activity.mainLooper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();
				String[] record = extras.getStringArray("cmWx0");
				if (Main.validateRecordFields(activity, record)) {
					
					activity.loginDialog.showDialog(R.drawable.ic_user_login, R.string.account_info, record, activity.database);
				}
			}
		};
		// The record is read on the calling thread, and only the dialog step runs on the looper,
		// because the handler is bound to mainLooper.
		String[] record = this.activity.database.getAdminRecord(this.index);
		Message message = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putStringArray("cmWx0", record);
		message.setData(data);
		uiHandler.sendMessage(message);
	}
}
