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
        AccountMenu menu;
        switch (this.optionId) {
            case R.id.account_option_delete:
                menu = this.target.menu;
                controller = this.target;
                menu.show(R.drawable.ic_action_delete, R.string.delete_account, controller.selection.selectedAccount(), this.target.database);
                return;
            case R.id.account_option_edit:
                menu = this.target.menu;
                controller = this.target;
                menu.show(R.drawable.ic_action_edit, R.string.edit_account, controller.selection.selectedAccount(), this.target.database);
                return;
            case R.id.file_option_delete:
                controller = this.target;
                controller.fileDialog.show(R.drawable.ic_action_delete, R.string.action_delete, controller.fileName, null, this.target.owner, null, null);
                return;
            case R.id.file_option_restore:
                controller = this.target;
                controller.fileDialog.show(R.drawable.ic_action_restore, R.string.action_restore, controller.fileName, null, this.target.owner, null, null);
                return;
            case R.id.file_option_share:
                controller = this.target;
                controller.fileDialog.show(R.drawable.ic_action_share, R.string.action_share, controller.fileName, null, this.target.owner, null, null);
                return;
            case R.id.report_option_all:
                controller = this.target;
                controller.reportGenerator.generate(controller.selectedIds);
                return;
            case R.id.report_option_current:
                controller = this.target;
                controller.reportGenerator.generate(new int[]{controller.selectedIds[0]});
                return;
            case R.id.user_option_clone:
                controller = this.target;
                Thread backupThread = new Thread(new TimeSyncTask(controller));
                boolean hasSearchContext = true;
                SearchBarView searchBar = controller.searchBar;
                if (!searchBar.focused && !searchBar.isSearching()) {
                    hasSearchContext = false;
                }

                if (hasSearchContext) {
                    controller.activity.onBackPressed();
                }

                backupThread.start();
                return;
            case R.id.user_option_delete:
                controller = this.target;
                controller.preview.show(R.drawable.ic_action_delete, R.string.action_delete, controller.database, controller.source, controller.owner, controller.cachedNames);
                return;
            case R.id.user_option_edit:
                controller = this.target;
                controller.userDialog.showDialog(controller.userRole, controller.database, controller.permissionItems, controller.cachedNames, controller.owner, controller.source, controller.searchState, controller.filterState, controller.sortState, true, false);
                return;
            case R.id.user_option_exit:
                controller = this.target;
                deviceThread = new Thread(new DeviceUpdateTask(controller, controller.source.inactive, "exit"));
                deviceThread.start();
                return;
            case R.id.user_option_finish:
                controller = this.target;
                deviceThread = new Thread(new DeviceUpdateTask(controller, controller.source.finished, "finished"));
                deviceThread.start();
                return;
            case R.id.user_option_message:
                if (this.target.license.isActivated()) {
                    controller = this.target;
                    controller.preview.show(R.drawable.ic_action_message, R.string.action_send, controller.database, controller.source, controller.owner, controller.cachedNames);
                    return;
                }

                if (this.target.billingState.isPaid()) {
                    controller = this.target;
                    controller.fileDialog.show(R.drawable.ic_alert_upgrade, R.string.action_upgrade, controller.activity.getString(R.string.msg_upgrade), null, null, null, null);
                    return;
                }
                break;
            default:
                return;
            case R.id.user_option_print:
                controller = this.target;
                controller.preview.show(R.drawable.ic_action_print, controller.source.billing ? R.string.print_billing : R.string.print_receipt, controller.database, controller.source, controller.owner, controller.cachedNames);
                return;
            case R.id.user_option_share:
                if (this.target.license.isActivated()) {
                    controller = this.target;
                    boolean billing = controller.source.billing;
                    controller.preview.show(R.drawable.ic_action_share, R.string.share_billing, controller.database, controller.source, controller.owner, controller.cachedNames);
                    return;
                }

                if (this.target.billingState.isPaid()) {
                    controller = this.target;
                    controller.fileDialog.show(R.drawable.ic_alert_upgrade, R.string.action_upgrade, controller.activity.getString(R.string.msg_upgrade), null, null, null, null);
                    return;
                }
        }

        controller = this.target;
        controller.alerts.showAlert(R.drawable.ic_action_info, R.string.action_sorry, controller.activity.getString(R.string.app_feature), false);
    }
}
