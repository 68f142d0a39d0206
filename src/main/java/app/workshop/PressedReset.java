/*
 * Handles a button press in the account dialog. It reads the name, password and confirmation from
 * the owning LoginDialog, then acts on the dialog's mode, which holds a string resource id.
 * Depending on the mode it saves an edited or new account, starts a background delete, sets the
 * admin password, starts login verification, or just closes the dialog. A view id of 1 marks the
 * confirming button, and every other id takes the cancel path. Invalid input shows an error alert
 * without dismissing the dialog here.
 */
package app.workshop;

import android.os.Handler;
import android.view.View;
import android.widget.AutoCompleteTextView;

import app.report.calendar.AccountListFragment;
import app.report.calendar.UserSearchTask;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;

/**
 * 账户对话框按钮处理
 */

public class PressedReset implements Runnable {
	public final LoginDialog owner;
	public final View view;
	
	public PressedReset(final LoginDialog owner, final View view) {
		this.owner = owner;
		this.view = view;
	}
	
	@Override
	public void run() {
		
		String name = null;
		
		final AutoCompleteTextView usernameField = this.owner.usernameField;
		
		// name stays null when there is no username field, and the validity checks below then
		// judge that null.
		if (usernameField != null) { name = String.valueOf(usernameField.getText()).trim(); }
		
		final String newPassword = LoginDialog.readText(this.owner, this.owner.passwordField);
		final String confirmed = LoginDialog.readText(this.owner, this.owner.confirmField);
		
		// ID 1 のボタンが確定操作
		final boolean positiveCommand = this.view.getId() == 1;
		final boolean validName = this.owner.isValidText(name);
		final boolean validPassword = this.owner.isValidText(newPassword);
		boolean allowed = false;
		
		// Modes are matched against exact string resource ids; any other value falls to default
		// and does nothing.
		switch (this.owner.mode) {
			case R.string.account_info: {
				
				this.owner.dismissDialog();
				break;
			}
			case R.string.edit_account: {
				
				if (positiveCommand) {
					
					if (validName && validPassword) {
						
						// Edits pass true as the last argument, while adding an account passes
						// false.
						LoginDialog.login(this.owner, this.owner.userId, name, newPassword,
								LoginDialog.buildPermissionMask(this.owner), true);
					}
					else {
						
						this.owner.alertPanel.showAlert(R.drawable.ic_action_error,
							R.string.action_error, this.owner.context.getString(R.string.
									update_account_failed), true);
					}
				}
				else {
					
					this.owner.dismissDialog();
				}
				break;
			}
			case R.string.delete_account: {
				
				if (positiveCommand) {
					
					final Main main = this.owner.context;
					final int userId = this.owner.userId;
					
					if (main.accountListFragment != null) {
						
						final AccountListFragment.AccountListAdapter adapter = main.accountListFragment.adapter;
						
						if (adapter != null) {
							
							// The account list is copied before the thread starts, so the worker
							// scans a snapshot rather than the fragment's live list.
							final ArrayList accounts = new ArrayList<>(main.accountListFragment.accounts);
							new Thread(new UserSearchTask(adapter, accounts, userId)).start();
						}
					}
				}
				// The delete mode closes the dialog on both confirm and cancel, even when the
				// fragment or adapter is missing.
				this.owner.dismissDialog();
				break;
			}
			case R.string.add_account: {
				
				if (positiveCommand) {
					
					if (validName && validPassword) {
						
						final String[] names = this.owner.cachedNames;
						
						// The duplicate check runs only when cached names exist. With a null or
						// empty cache, allowed stays false and the add is refused.
						if (names != null && names.length > 0) {
							
							// 同名のアカウントがなければ追加を許可
							allowed = true;
	
							for (final String username : names) {
								
								// Names compare case-insensitively through toLowerCase. For
								// example, adding Bob while names holds bob sets allowed to false.
								if (this.owner.isValidText(name) && this.owner.isValidText(username) &&
										name.toLowerCase().equals(username.toLowerCase())) {
									
									allowed = false;
									break;
								}
							}
						}
		
						if (allowed) {
							
							LoginDialog.login(this.owner, this.owner.userId, name, newPassword,
									LoginDialog.buildPermissionMask(this.owner), false);
						}
						else { this.owner.alertPanel.showAlert(R.drawable.ic_action_error,
									R.string.action_error, this.owner.context.getString
											(R.string.add_account_failed), true);
						}
					}
					else {
						
						this.owner.alertPanel.showAlert(R.drawable.ic_action_error,
							R.string.action_error, this.owner.context.getString
									(R.string.add_account_failed), true);
					}
				}
				else {
					
					this.owner.dismissDialog();
				}
				break;
			}
			case R.string.admin_password: {
				
				if (positiveCommand) { if (validName && validPassword && this.owner.isValidText
						(confirmed) && newPassword.equals(confirmed)) {
						
					// The admin password needs a non-blank confirmation that equals it exactly. It
					// is saved with the fixed permission string shown here instead of a mask built
					// by buildPermissionMask.
					LoginDialog.login(this.owner, this.owner.userId, name, newPassword,
						"1111111", true);
				}
				else {
					
					this.owner.alertPanel.showAlert(R.drawable.ic_action_error,
						R.string.action_error, this.owner.context.getString
								(R.string.msg_invalid_password), true);
				}
				}
				else {
					
					this.owner.dismissDialog();
					// Cancelling closes the dialog and then posts a ShowDialogRetry for the owner
					// after 100 ms on the owner's looper.
					new Handler(this.owner.mLooper).postDelayed(new ShowDialogRetry(this.owner), 100L);
				}
				break;
			}
			case R.string.account_login: {
				
				if (positiveCommand) { if (validName && validPassword) {
					
					this.owner.startVerification(this.owner.userId, name, newPassword,
							this.owner.shopDb);
				}
				else {
					
					this.owner.alertPanel.showAlert(R.drawable.ic_action_error,
						R.string.action_error, this.owner.context.getString
								(R.string.msg_invalid_password), true);
				}
				}
				else {
					
					this.owner.dismissDialog();
					// Same cancel sequence as the admin password mode: dismiss, then a
					// ShowDialogRetry posted 100 ms later.
					new Handler(this.owner.mLooper).postDelayed(new ShowDialogRetry(this.owner), 100L);
				}
				break;
			}
			default: break;
		}
	}
}
