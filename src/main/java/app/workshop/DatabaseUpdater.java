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
		Handler uiHandler = new Handler(screen.looper) {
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

							
							screen.listenerSource.values = values;
							int i = 0;
							// inputFields, values and layoutRows share one index, so they must
							// keep the same order and length.
							for (AutoCompleteTextView inputField : screen.inputFields) {
								// Child 2 of each row is the label that shows the field's value.
								AppCompatTextView attachedLabel = (AppCompatTextView)screen.layoutRows[i].getChildAt(2);

								
								String label;
								String value = values[i];
								boolean isFilled = screen.isFilled(value);

								
								// Each input field's view id is the string resource of its field
								// name.
								switch (inputField.getId()) {
									case R.string.user_contact:
										label = screen.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										screen.listenerSource.hasContact = isFilled;
										break;
									case R.string.user_exit:
										label = screen.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										// isFinished and hasBalance are read here as they stand at
										// this point of the loop. Their own cases may change them
										// later, so the exit flags depend on field order.
										screen.listenerSource.cancelled = !screen.listenerSource.finished && isFilled;
										screen.listenerSource.expired = !screen.listenerSource.hasBalance && screen.orderState.isExpired(label);
										screen.listenerSource.completed = screen.listenerSource.finished || isFilled;
										screen.listenerSource.exited = isFilled;
										break;
									case R.string.user_balance:
										label = screen.codeMapper.formatCurrency(value);
										attachedLabel.setText(label);
										screen.listenerSource.hasBalance = isFilled;
										break;
									case R.string.user_finished:
										label = screen.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										screen.listenerSource.finished = isFilled;
										break;
									case R.string.user_price:
									case R.string.user_cost:
									case R.string.user_revenue:
									case R.string.user_deposit:
									case R.string.user_modal:
									case R.string.user_commission:
									case R.string.user_total:
										label = screen.codeMapper.formatCurrency(value);
										attachedLabel.setText(label);
										break;
									case R.string.user_id:
										// The id row shows the formatted recordId, not the value
										// being saved.
										label = screen.idGenerator.formatId(screen.recordId);
										attachedLabel.setText(label);
										break;
									default:
										label = screen.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										break;
								}

								AppUtils.highlightQuery(attachedLabel, screen.statusSource.query, screen.textColor, screen.accentColor);
								i++;
							}
							// Status and actions are recomputed only after every flag for the row
							// has been set.
							screen.orderState.bindStatusIcon(screen.listenerSource, screen.layoutRows, screen.statusIcon);
							screen.orderState.updateOptionButtons(screen.listenerSource, screen.actionViews);
							screen.context.loadCounts();
							
							screen.stateListener.dismissDialog();
							break;
						case 2:
							// For action 2, saveRecord's result must equal recordId; otherwise
							// this returns without closing the dialog.
							if (nRows != screen.recordId) return;

							
							if (!screen.isClone) {
								// View mode 0 reattaches the work order data and reloads just this
								// record; other modes patch the record in place.
								if (screen.context.getItemCount() == 0) {
									screen.workOrderData.bindListener(screen.orderState, true);
									
									int recordId = screen.recordId;
									screen.orderState.loadUsers(new int[] {recordId});
								} else screen.orderState.addItem(screen.recordId, values);
							} else {
								
								screen.orderState.addItem(screen.recordId, values);
								
								screen.stateListener.dismissDialog();
							}
							break;
						default:
							return;
					}

					// Reached only after action 2 or 3 has applied its changes.
					screen.dismissDialog();
					return;
				}

				
				screen.messageHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, screen.context.getString(R.string.no_database_update),
						false);
				screen.dismissDialog();
			}
		};
		
		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("aWRzy", index);
		data.putInt("cmWx0",
				screen.dbHelper.saveUserData(screen.recordId, values, screen.isEdit, false));

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
