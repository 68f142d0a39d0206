/*
 * Saves an admin account and reports the outcome on the dialog's looper. run builds one value per
 * user column, checks a new username against existing ones and calls saveAdmin. The result travels
 * in a Message bundle to a Handler that acts on the dialog's mode: adding an account, updating the
 * admin password, or editing an account. Success updates settings and session state, shows an
 * alert and dismisses the dialog. Failure shows an error and leaves the dialog open.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import app.report.calendar.AccountListFragment;
import app.report.calendar.UserAddTask;
import app.db.columns.UserColumns;
import app.core.session.AdminSession;

import java.util.ArrayList;

public class LoginTask implements Runnable {
    public final LoginDialog host;
    public final int accountId;
    public final String username;
    public final String permission;
    /**
     * Sizes the value array; it must be at least UserColumns.columns.length or the fill loop runs
     * past the end.
     */
    public final int fieldCount;
    public final String password;
    /**
     * True when saving over an existing row; it also skips the duplicate-username check and is
     * passed on to saveAdmin.
     */
    public final boolean isUpdate;

    public LoginTask(LoginDialog dialog, int accountId, String username, String permission, int fieldCount, String password, boolean isUpdate) {
        this.host = dialog;
        this.accountId = accountId;
        this.username = username;
        this.permission = permission;
        this.fieldCount = fieldCount;
        this.password = password;
        this.isUpdate = isUpdate;
    }

    @Override
    public void run() {
        // The handler runs on the dialog's looper, so alerts and list refreshes happen on that
        // thread while the save runs on whichever thread calls run.
        Handler resultHandler = new Handler(this.host.mLooper) {
            @Override
            public void handleMessage(Message msg) {
                // -1 is both the default and the value sent when the username is taken, so a taken
                // name is reported as a failed save.
                int result = msg.getData().getInt("cmWx0", -1);
                LoginDialog dialog;
                switch (host.mode) {
                    case R.string.add_account:
                        // Adding succeeds only when saveAdmin returns the requested account id.
                        if (result == accountId) {
                            Main main = host.context;
                            if (main.accountListFragment != null) {
                                AccountListFragment.AccountListAdapter adapter = main.accountListFragment.adapter;
                                if (adapter != null) {
                                    // Refresh the visible account list with a snapshot of its current entries
                                    ArrayList list = new ArrayList<>(main.accountListFragment.accounts);
                                    // UserAddTask gets the copy, so it works on a snapshot rather
                                    // than the fragment's live list.
                                    new Thread(new UserAddTask(adapter, list, accountId)).start();
                                }
                            }
                            host.settings.setLastAdminId(accountId);
                            // After adding an account the saved-login flag is cleared; after a
                            // password update it is set.
                            host.settings.setSavedLogin(false);
                            host.alertPanel.showAlert(R.drawable.ic_action_info, R.string.action_info, host.context.getString(R.string.account_added), true);
                        } else {
                            host.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, host.context.getString(R.string.add_account_failed), false);
                            return;
                        }
                        break;
                    case R.string.admin_password:
                        // Password and edit modes treat any result below 1 as failure.
                        if (result < 1) {
                            host.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, host.context.getString(R.string.password_update_failed), false);
                            return;
                        } else {
                            // The updated admin becomes the session's current admin, and settings
                            // are synced on a separate thread.
                            AdminSession.selectAdmin(accountId);
                            AdminSession.currentAdminName = username;
                            new Thread(new SettingsSync(host.context)).start();
                            host.settings.setLastAdminId(accountId);
                            host.settings.setSavedLogin(true);
                            dialog = host;
                            dialog.alertPanel.showAlert(R.drawable.ic_action_info, R.string.action_info, dialog.context.getString(R.string.password_updated), false);
                        }
                        break;
                    case R.string.edit_account:
                        if (result < 1) {
                            host.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, host.context.getString(R.string.update_account_failed), false);
                            return;
                        } else {
                            // Permissions in the running activity are refreshed only when the
                            // edited account is the one logged in.
                            if (AdminSession.currentAdminId == accountId) {
                                host.context.permissionFlags = permission;
                            }

                            dialog = host;
                            dialog.alertPanel.showAlert(R.drawable.ic_action_info, R.string.action_info, dialog.context.getString(R.string.account_updated), true);
                        }
                        break;
                    default:
                        // Any other mode returns without dismissing the dialog.
                        return;
                }

                // Reached only on success; every failure branch returns early, so the dialog stays
                // open for another try.
                host.dismissDialog();
            }
        };
        String[] values = new String[this.fieldCount];
        boolean usernameFree = true;
        String[] columns = UserColumns.columns;
        int columnCount = columns.length;

        // Each column gets its value by name: permission, username and the base64-encoded password
        // come from the task, and any other column takes the dialog element at the same index.
        for (int index = 0; index < columnCount; ++index) {
            String column = columns[index];
            switch (column) {
                case "permission":
                    values[index] = this.permission;
                    break;
                case "username":
                    values[index] = this.username;
                    break;
                case "password":
                    values[index] = this.host.cipher.encodeBase64(this.password);
                    break;
                default:
                    values[index] = this.host.dialogElements[index];
            }
        }

        if (!this.isUpdate) {
            // Reject a username that is already taken
            for (String entry : this.host.shopDb.getDistinctColumn("username")) {
                // The comparison ignores case, so "Admin" and "admin" clash; entries that fail
                // isValidText are skipped.
                if (this.host.isValidText(entry) && entry.equalsIgnoreCase(this.username)) {
                    usernameFree = false;
                    break;
                }
            }
        }

        Message message = resultHandler.obtainMessage();
        Bundle data = new Bundle();
        // saveAdmin is called only when the name is free; otherwise -1 is sent and the database is
        // left untouched.
        data.putInt("cmWx0", usernameFree ? this.host.shopDb.saveAdmin(this.accountId, values, this.isUpdate, false) : -1);
        message.setData(data);
        resultHandler.sendMessage(message);

    }
}
