package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.R;

/**
 * Prepares the row to edit or clone on a worker thread, then opens the edit dialog on the looper
 * thread or shows a no-data message.
 */
class UserDataLoader implements Runnable {

	
	private final EntryDialog screen;

	
	UserDataLoader(EntryDialog screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(UserDataLoader.this.screen.looper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();
				String[] rowData = extras.getStringArray("userdata");
				if (UserDataLoader.this.screen.isInputValid(rowData)) {
					if (UserDataLoader.this.screen.isClone) {
						// A clone keeps only the fields listed below; every other field starts as
						// null.
						String[] cloneData = new String[UserDataLoader.this.screen.fieldCount];
						int i = 0;
						// i walks fieldIds in step with rowData, so both must use the same field
						// order.
						for (int fieldNameId : UserDataLoader.this.screen.fieldIds) {
							switch (fieldNameId) {
								case R.string.user_name:
								case R.string.user_address:
								case R.string.user_contents:
								case R.string.user_device:
								case R.string.user_serial:
								case R.string.user_complaints:
								case R.string.user_contact:
									cloneData[i] = rowData[i];
									break;
								default:
									cloneData[i] = null;
									break;
							}
							i++;
						}
						rowData = cloneData;
					}
					
					UserDataLoader.this.screen.showEditDialog(rowData, extras.getBoolean("finished", false), extras.getBoolean("balance", false), extras.getBoolean("exit", false));
				} else
					UserDataLoader.this.screen.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, UserDataLoader.this.screen.context.getString(R.string.no_data), false);
			}
		};
		
		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		// Without an existing record, or outside edit and clone mode, an all-null array of
		// fieldCount entries is sent, which gives an empty form.
		data.putStringArray("userdata",
				(UserDataLoader.this.screen.isEdit || UserDataLoader.this.screen.isClone) && UserDataLoader.this.screen.hasSource ?
						UserDataLoader.this.screen.listenerSource.values :
						new String[UserDataLoader.this.screen.fieldCount]);
		// finished is reported only while editing, so a clone always starts unfinished.
		data.putBoolean("finished", UserDataLoader.this.screen.isEdit && UserDataLoader.this.screen.hasSource && UserDataLoader.this.screen.listenerSource.finished);
		data.putBoolean("balance", UserDataLoader.this.screen.hasSource && UserDataLoader.this.screen.listenerSource.hasBalance);
		data.putBoolean("exit", UserDataLoader.this.screen.hasSource && UserDataLoader.this.screen.listenerSource.exited);

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
