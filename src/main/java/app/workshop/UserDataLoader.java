/*
 * Picks the values for the entry dialog on a worker thread: the source record when editing or
 * cloning with a source, otherwise an empty array of fieldCount. The looper then shows the edit
 * dialog with the finished, balance and exit flags, or shows an error alert when isInputValid
 * rejects the data.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.R;

class UserDataLoader implements Runnable {

	
	private final EntryDialog entryDialog;

	
	UserDataLoader(EntryDialog entryDialog) {
		this.entryDialog = entryDialog;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(this.entryDialog.looper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();
				String[] rowData = extras.getStringArray("userdata");
				if (entryDialog.isInputValid(rowData)) {
					if (entryDialog.isClone) {
						// A clone keeps only the seven fields listed below, matched by position in
						// fieldIds, and sets every other entry to null.
						String[] cloneData = new String[entryDialog.fieldCount];
						int i = 0;
						for (int fieldNameId : entryDialog.fieldIds) {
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
					
					entryDialog.showEditDialog(rowData, extras.getBoolean("finished", false), extras.getBoolean("balance", false), extras.getBoolean("exit", false));
				} else
					entryDialog.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, entryDialog.context.getString(R.string.no_data), false);
			}
		};
		
		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putStringArray("userdata",
				(this.entryDialog.isEdit || this.entryDialog.isClone) && this.entryDialog.hasSource ?
						this.entryDialog.listenerSource.values :
						new String[this.entryDialog.fieldCount]);
		// finished is passed only when editing, while balance and exit only need a source, so a
		// clone still carries those two flags.
		data.putBoolean("finished", this.entryDialog.isEdit && this.entryDialog.hasSource && this.entryDialog.listenerSource.finished);
		data.putBoolean("balance", this.entryDialog.hasSource && this.entryDialog.listenerSource.hasBalance);
		data.putBoolean("exit", this.entryDialog.hasSource && this.entryDialog.listenerSource.exited);

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
