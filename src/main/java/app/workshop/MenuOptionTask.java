/*
 * Carries out the option picked from a bottom sheet, dispatching on its view id to the matching
 * dialog, loader or background task on the controller. Account options reopen the login dialog
 * with the selected receipt's fields. File options show a confirmation dialog for the controller's
 * text, and report options load one year or all years. User options open entry, preview or
 * device-update flows. Message and share depend on messageHelper activation; when both it and
 * in-app billing fail, control falls out of the switch to a feature-unavailable alert.
 */
package app.workshop;

import com.renlenia.mobileworkshop.R;

public class MenuOptionTask implements Runnable {
    public final BottomSheetController target;
    public final int optionId;

    public MenuOptionTask(BottomSheetController target, int optionId) {
        this.target = target;
        this.optionId = optionId;
    }

    @Override
    public void run() {
        BottomSheetController controller;
        Thread deviceThread;
        LoginDialog loginDialog;
        // Most cases return directly; only message and share can reach the alert after the switch.
        // Placing default before print and share does not change which case matches.
        switch (this.optionId) {
            case R.id.account_option_delete:
                loginDialog = this.target.loginDialog;
                controller = this.target;
                // Delete and edit differ only in icon and title; the dialog gets the receipt as a
                // string array plus the database.
                loginDialog.showDialog(R.drawable.ic_action_delete, R.string.delete_account, controller.receipt.toStringArray(), this.target.database);
                return;
            case R.id.account_option_edit:
                loginDialog = this.target.loginDialog;
                controller = this.target;
                loginDialog.showDialog(R.drawable.ic_action_edit, R.string.edit_account, controller.receipt.toStringArray(), this.target.database);
                return;
            case R.id.account_option_info:
                // Account info loads on a new thread, keyed by the receipt's uid.
                new Thread(new AccountInfoLoader(this.target.main, this.target.receipt.uid)).start();
                return;
            case R.id.file_option_delete:
                controller = this.target;
                // The three file options make the same dialog call and differ only in icon and
                // title.
                controller.dialogs.showDialog(R.drawable.ic_action_delete, R.string.action_delete, controller.text, null, this.target.self, null, null);
                return;
            case R.id.file_option_restore:
                controller = this.target;
                controller.dialogs.showDialog(R.drawable.ic_action_restore, R.string.action_restore, controller.text, null, this.target.self, null, null);
                return;
            case R.id.file_option_share:
                controller = this.target;
                controller.dialogs.showDialog(R.drawable.ic_action_share, R.string.action_share, controller.text, null, this.target.self, null, null);
                return;
            case R.id.report_option_all:
                controller = this.target;
                // All reports use every entry in years; current uses only the first element, so
                // years must not be empty.
                controller.calendar.loadReport(controller.years);
                return;
            case R.id.report_option_current:
                controller = this.target;
                controller.calendar.loadReport(new int[]{controller.years[0]});
                return;
            case R.id.user_option_clone:
                controller = this.target;
                // Clone is handled by TimeSyncTask, which checks the date and the id limit before
                // opening the entry dialog.
                Thread cloneThread = new Thread(new TimeSyncTask(controller));
                boolean hasSearchContext = true;
                SearchBarView searchBar = controller.searchBar;
                // hasSearchContext stays true when the search bar is focused or searching; in that
                // case onBackPressed runs before the clone thread starts.
                if (!searchBar.focused && !searchBar.isSearching()) {
                    hasSearchContext = false;
                }

                if (hasSearchContext) {
                    controller.main.onBackPressed();
                }

                cloneThread.start();
                return;
            case R.id.user_option_delete:
                controller = this.target;
                // Delete, message, print and share all go through the preview dialog with the same
                // arguments, differing only in icon and title.
                controller.previewDialog.show(R.drawable.ic_action_delete, R.string.action_delete, controller.database, controller.listenerSource, controller.self, controller.userList);
                return;
            case R.id.user_option_edit:
                controller = this.target;
                // Editing reuses the current listener source's id; the last two flags are true,
                // false, the reverse of the clone path in TimeSyncTask.
                controller.entryDialog.open(controller.listenerSource.id, controller.database, controller.options, controller.userList, controller.self, controller.listenerSource, controller.rows, controller.views, controller.statusIcon, true, false);
                return;
            case R.id.user_option_exit:
                controller = this.target;
                // Exit and finish each run DeviceUpdateTask on a new thread, passing the source's
                // current flag and a status name.
                deviceThread = new Thread(new DeviceUpdateTask(controller, controller.listenerSource.exited, "exit"));
                deviceThread.start();
                return;
            case R.id.user_option_finish:
                controller = this.target;
                deviceThread = new Thread(new DeviceUpdateTask(controller, controller.listenerSource.finished, "finished"));
                deviceThread.start();
                return;
            case R.id.user_option_message:
                // Messaging needs an activated messageHelper. Otherwise an upgrade prompt shows
                // when in-app billing is on, and with billing off the break leads to the
                // unavailable-feature alert.
                if (this.target.messageHelper.isActivated()) {
                    controller = this.target;
                    controller.previewDialog.show(R.drawable.ic_action_message, R.string.action_send, controller.database, controller.listenerSource, controller.self, controller.userList);
                    return;
                }

                if (this.target.prefs.isInAppBilling()) {
                    controller = this.target;
                    controller.dialogs.showDialog(R.drawable.ic_alert_upgrade, R.string.action_upgrade, controller.main.getString(R.string.msg_upgrade), null, null, null, null);
                    return;
                }
                break;
            default:
                return;
            case R.id.user_option_print:
                controller = this.target;
                // Print is not gated: a finished entry gets billing wording, an unfinished one
                // receipt wording.
                controller.previewDialog.show(R.drawable.ic_action_print, controller.listenerSource.finished ? R.string.print_billing : R.string.print_receipt, controller.database, controller.listenerSource, controller.self, controller.userList);
                return;
            case R.id.user_option_share:
                if (this.target.messageHelper.isActivated()) {
                    controller = this.target;
                    boolean billing = controller.listenerSource.finished;
                    // Share uses the same gating as message; if both checks fail, it drops out of
                    // the switch to the alert below.
                    controller.previewDialog.show(R.drawable.ic_action_share, billing ? R.string.share_billing : R.string.share_receipt, controller.database, controller.listenerSource, controller.self, controller.userList);
                    return;
                }

                if (this.target.prefs.isInAppBilling()) {
                    controller = this.target;
                    controller.dialogs.showDialog(R.drawable.ic_alert_upgrade, R.string.action_upgrade, controller.main.getString(R.string.msg_upgrade), null, null, null, null);
                    return;
                }
        }

        // Reached only from message or share when neither activation nor in-app billing applies.
        controller = this.target;
        controller.alertPanel.showAlert(R.drawable.ic_action_info, R.string.action_sorry, controller.main.getString(R.string.app_feature), false);
    }
}
