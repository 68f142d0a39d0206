package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.renlenia.mobileworkshop.R;

import app.util.AppUtils;

/**
 * Saves the values through dbHelper on a worker thread. On the looper thread it then refreshes the
 * dialog's labels and state, or reports a failed update.
 */
class DatabaseUpdater implements Runnable {
	
	
	private final EntryDialog screen;

	
	private final String[] values;
	private final int index;

	
	DatabaseUpdater(EntryDialog screen, String[] values, int index) {
		this.screen = screen;
		this.values = values;
		this.index = index;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(DatabaseUpdater.this.screen.looper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();
				// index picks the follow-up: 3 refreshes the open dialog in place, 2 updates the
				// record in the list. Other positive values return without closing the dialog.
				int actionRequest = extras.getInt("aWRzy", 0);
				int nRows = extras.getInt("cmWx0", -1);


				
				// A missing action or a row count of zero or less shows the error message and
				// closes the dialog.
				if ((actionRequest > 0) && (nRows > 0)) {
					switch (actionRequest) {
						case 3:
							// Action 3 expects exactly one changed row; any other count returns
							// with the dialog still open.
							if (nRows != 1) return;

							
							DatabaseUpdater.this.screen.listenerSource.values = DatabaseUpdater.this.values;
							int i = 0;
							// inputFields, values and layoutRows share one index, so they must
							// keep the same order and length.
							for (AutoCompleteTextView inputField : DatabaseUpdater.this.screen.inputFields) {
								// Child 2 of each row is the label that shows the field's value.
								AppCompatTextView attachedLabel = (AppCompatTextView)DatabaseUpdater.this.screen.layoutRows[i].getChildAt(2);

								
								String label;
								String value = DatabaseUpdater.this.values[i];
								boolean isFilled = DatabaseUpdater.this.screen.isFilled(value);

								
								// Each input field's view id is the string resource of its field
								// name.
								switch (inputField.getId()) {
									case R.string.user_contact:
										label = DatabaseUpdater.this.screen.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										DatabaseUpdater.this.screen.listenerSource.hasContact = isFilled;
										break;
									case R.string.user_exit:
										label = DatabaseUpdater.this.screen.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										// isFinished and hasBalance are read here as they stand at
										// this point of the loop. Their own cases may change them
										// later, so the exit flags depend on field order.
										DatabaseUpdater.this.screen.listenerSource.cancelled = !DatabaseUpdater.this.screen.listenerSource.finished && isFilled;
										DatabaseUpdater.this.screen.listenerSource.expired = !DatabaseUpdater.this.screen.listenerSource.hasBalance && DatabaseUpdater.this.screen.orderState.isExpired(label);
										DatabaseUpdater.this.screen.listenerSource.completed = DatabaseUpdater.this.screen.listenerSource.finished || isFilled;
										DatabaseUpdater.this.screen.listenerSource.exited = isFilled;
										break;
									case R.string.user_balance:
										label = DatabaseUpdater.this.screen.codeMapper.formatCurrency(value);
										attachedLabel.setText(label);
										DatabaseUpdater.this.screen.listenerSource.hasBalance = isFilled;
										break;
									case R.string.user_finished:
										label = DatabaseUpdater.this.screen.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										DatabaseUpdater.this.screen.listenerSource.finished = isFilled;
										break;
									case R.string.user_price:
									case R.string.user_cost:
									case R.string.user_revenue:
									case R.string.user_deposit:
									case R.string.user_modal:
									case R.string.user_commission:
									case R.string.user_total:
										label = DatabaseUpdater.this.screen.codeMapper.formatCurrency(value);
										attachedLabel.setText(label);
										break;
									case R.string.user_id:
										// The id row shows the formatted recordId, not the value
										// being saved.
										label = DatabaseUpdater.this.screen.idGenerator.formatId(DatabaseUpdater.this.screen.recordId);
										attachedLabel.setText(label);
										break;
									default:
										label = DatabaseUpdater.this.screen.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										break;
								}

								AppUtils.highlightQuery(attachedLabel, DatabaseUpdater.this.screen.statusSource.query, DatabaseUpdater.this.screen.textColor, DatabaseUpdater.this.screen.accentColor);
								i++;
							}
							// Status and actions are recomputed only after every flag for the row
							// has been set.
							DatabaseUpdater.this.screen.orderState.bindStatusIcon(DatabaseUpdater.this.screen.listenerSource, DatabaseUpdater.this.screen.layoutRows, DatabaseUpdater.this.screen.statusIcon);
							DatabaseUpdater.this.screen.orderState.updateOptionButtons(DatabaseUpdater.this.screen.listenerSource, DatabaseUpdater.this.screen.actionViews);
							DatabaseUpdater.this.screen.context.loadCounts();
							
							DatabaseUpdater.this.screen.stateListener.dismissDialog();
							break;
						case 2:
							// For action 2, saveRecord's result must equal recordId; otherwise
							// this returns without closing the dialog.
							if (nRows != DatabaseUpdater.this.screen.recordId) return;

							
							if (!DatabaseUpdater.this.screen.isClone) {
								// View mode 0 reattaches the work order data and reloads just this
								// record; other modes patch the record in place.
								if (DatabaseUpdater.this.screen.context.getItemCount() == 0) {
									DatabaseUpdater.this.screen.workOrderData.bindListener(DatabaseUpdater.this.screen.orderState, true);
									
									int recordId = DatabaseUpdater.this.screen.recordId;
									DatabaseUpdater.this.screen.orderState.loadUsers(new int[] {recordId});
								} else DatabaseUpdater.this.screen.orderState.addItem(DatabaseUpdater.this.screen.recordId, DatabaseUpdater.this.values);
							} else {
								
								DatabaseUpdater.this.screen.orderState.addItem(DatabaseUpdater.this.screen.recordId, DatabaseUpdater.this.values);
								
								DatabaseUpdater.this.screen.stateListener.dismissDialog();
							}
							break;
						default:
							return;
					}

					// Reached only after action 2 or 3 has applied its changes.
					DatabaseUpdater.this.screen.dismissDialog();
					return;
				}

				
				DatabaseUpdater.this.screen.messageHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, DatabaseUpdater.this.screen.context.getString(R.string.no_database_update),
						false);
				DatabaseUpdater.this.screen.dismissDialog();
			}
		};
		
		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("aWRzy", DatabaseUpdater.this.index);
		data.putInt("cmWx0",
				DatabaseUpdater.this.screen.dbHelper.saveUserData(DatabaseUpdater.this.screen.recordId, DatabaseUpdater.this.values, DatabaseUpdater.this.screen.isEdit, false));

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
