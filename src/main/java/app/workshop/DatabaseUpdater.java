/*
 * Writes values for recordId through saveUserData on a worker thread. On the dialog's looper, the
 * returned count and the requested action then decide the next step: refresh the open dialog's
 * labels and status flags, add the record to the list, or show an error alert. Both success and
 * failure end with dismissDialog unless a case returns early.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.renlenia.mobileworkshop.R;

import app.util.AppUtils;

/**
 * Saves the values through database on a worker thread. On the looper thread it then refreshes the
 * dialog's labels and state, or reports a failed update.
 */
class DatabaseUpdater implements Runnable {
	
	
	private final EntryDialog dialog;

	
	private final String[] values;
	private final int action;

	
	DatabaseUpdater(EntryDialog dialog, String[] values, int action) {
		this.dialog = dialog;
		this.values = values;
		this.action = action;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(dialog.looper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();
				// action picks the follow-up: 3 refreshes the open dialog in place, 2 updates the
				// record in the list. Other positive values return without closing the dialog.
				int actionRequest = extras.getInt("aWRzy", 0);
				// The -1 default means a missing result counts as failure, just like 0 or any
				// negative return from saveUserData.
				int nRows = extras.getInt("cmWx0", -1);


				
				// Both numbers must be positive; for example, action 3 with a result of 0 falls
				// through to the error alert and dismissal.
				if ((actionRequest > 0) && (nRows > 0)) {
					switch (actionRequest) {
						case 3:
							// Action 3 expects exactly one row, so a larger count returns early
							// with the dialog still open.
							if (nRows != 1) return;

							
							// The new values replace the source record first, so the flags set
							// below and bindStatusIcon read the saved state.
							dialog.listenerSource.values = values;
							int i = 0;
							for (AutoCompleteTextView inputField : dialog.inputFields) {
								// values, inputFields and layoutRows are walked in step by i, so
								// values needs one entry per input field and each row's third
								// child must be its label.
								AppCompatTextView attachedLabel = (AppCompatTextView)dialog.layoutRows[i].getChildAt(2);

								
								String label;
								String value = values[i];
								boolean isFilled = dialog.isFilled(value);

								
								// The field's id picks both the formatting (currency, a dash for
								// empty values, or a formatted id) and which status flag, if any,
								// the value sets.
								switch (inputField.getId()) {
									case R.string.user_contact:
										label = dialog.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										dialog.listenerSource.hasContact = isFilled;
										break;
									case R.string.user_exit:
										label = dialog.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										// finished and hasBalance are read here as they stand at
										// this point of the loop. Their own cases may change them
										// later, so the exit flags depend on field order.
										dialog.listenerSource.cancelled = !dialog.listenerSource.finished && isFilled;
										dialog.listenerSource.expired = !dialog.listenerSource.hasBalance && dialog.userList.isExpired(label);
										dialog.listenerSource.completed = dialog.listenerSource.finished || isFilled;
										dialog.listenerSource.exited = isFilled;
										break;
									case R.string.user_balance:
										label = dialog.currencyFormatter.formatCurrency(value);
										attachedLabel.setText(label);
										dialog.listenerSource.hasBalance = isFilled;
										break;
									case R.string.user_finished:
										label = dialog.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										dialog.listenerSource.finished = isFilled;
										break;
									case R.string.user_price:
									case R.string.user_cost:
									case R.string.user_revenue:
									case R.string.user_deposit:
									case R.string.user_modal:
									case R.string.user_commission:
									case R.string.user_total:
										label = dialog.currencyFormatter.formatCurrency(value);
										attachedLabel.setText(label);
										break;
									case R.string.user_id:
										label = dialog.idGenerator.formatId(dialog.recordId);
										attachedLabel.setText(label);
										break;
									default:
										label = dialog.idGenerator.nullToDash(value);
										attachedLabel.setText(label);
										break;
								}

								AppUtils.highlightQuery(attachedLabel, dialog.toolbarModel.query, dialog.textColor, dialog.accentColor);
								i++;
							}
							// With labels and flags updated, the status icon, option buttons and
							// counts are refreshed before the bottom sheet closes.
							dialog.userList.bindStatusIcon(dialog.listenerSource, dialog.layoutRows, dialog.statusIcon);
							dialog.userList.updateOptionButtons(dialog.listenerSource, dialog.actionViews);
							dialog.context.loadCounts();
							
							dialog.bottomSheetController.dismissDialog();
							break;
						case 2:
							// For action 2, saveUserData's result must equal recordId; otherwise
							// this returns without closing the dialog.
							if (nRows != dialog.recordId) return;

							
							// A clone adds the record and also closes the bottom sheet. Otherwise
							// an empty list binds the listener and then reloads with just this id,
							// while a non-empty list simply adds the item.
							if (!dialog.isClone) {
								if (dialog.context.getItemCount() == 0) {
									dialog.options.bindListener(dialog.userList, true);
									
									int recordId = dialog.recordId;
									dialog.userList.loadUsers(new int[] {recordId});
								} else dialog.userList.addItem(dialog.recordId, values);
							} else {
								
								dialog.userList.addItem(dialog.recordId, values);
								
								dialog.bottomSheetController.dismissDialog();
							}
							break;
						default:
							return;
					}

					// Reached only after case 3 or case 2 finishes without an early return.
					dialog.dismissDialog();
					return;
				}

				
				// Any non-positive action or result lands here, and the dialog is then dismissed
				// as well.
				dialog.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, dialog.context.getString(R.string.no_database_update),
						false);
				dialog.dismissDialog();
			}
		};
		
		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("aWRzy", action);
		// saveUserData runs on this worker thread, and its int result is what handleMessage
		// compares against 1 or recordId.
		data.putInt("cmWx0",
				dialog.database.saveUserData(dialog.recordId, values, dialog.isEdit, false));

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
