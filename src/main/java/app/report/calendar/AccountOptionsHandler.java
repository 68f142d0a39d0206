/*
 * Runs on the main looper to act on the account lookup that CredentialLoader posts. If the lookup
 * failed it shows a no-account alert. If the receipt is an admin account and the signed-in admin
 * id is not 1, it shows a no-permission alert. Otherwise it loads the options fragment, database
 * and receipt into the shared BottomSheetController and shows the account options sheet.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.renlenia.mobileworkshop.R;

import app.model.Receipt;
import app.workshop.BottomSheetController;
import app.workshop.ShopDatabase;
import app.core.session.AdminSession;

public class AccountOptionsHandler extends Handler {
    public final CredentialLoader loader;
    public AccountOptionsHandler(CredentialLoader credentialLoader, Looper looper) {
        super(looper);
        loader = credentialLoader;
    }
    public void handleMessage(Message message) {
        // CredentialLoader sets this flag under the same key, and a missing key reads as false, so
        // a message without data counts as "not found".
        if (message.getData().getBoolean("x0leQ", false)) {
            // Admin receipts open the sheet only when AdminSession.currentAdminId equals 1.
            if (loader.receipt.isAdmin() && AdminSession.currentAdminId != 1) {
                AccountListFragment fragment = loader.owner.holder.fragment;
                fragment.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, fragment.getString(R.string.no_permission), true);
            } else {
                AccountListFragment fragment = loader.owner.holder.fragment;
                BottomSheetController bottomSheet = fragment.bottomSheetController;
                OptionsFragment optionsFragment = fragment.optionsFragment;
                ShopDatabase shopDatabase = fragment.database;
                Receipt receipt = loader.receipt;
                // Nothing opens while the activity is finishing, a dialog is already up, or
                // another open is under way, so a second queued result is dropped instead of
                // stacking sheets.
                if (!bottomSheet.main.isFinishing() && !bottomSheet.isDialogShowing() && !bottomSheet.opening) {
                    // resetState runs before the new fields are set, and opening is raised before
                    // the dialog shows, so a message arriving meanwhile fails the check above.
                    bottomSheet.resetState();
                    bottomSheet.opening = true;
                    bottomSheet.options = optionsFragment;
                    bottomSheet.database = shopDatabase;
                    bottomSheet.receipt = receipt;
                    // Admin accounts and the signed-in account cannot be deleted.
                    boolean protectedAccount = receipt.isAdmin() || receipt.uid == AdminSession.currentAdminId;
                    View view = View.inflate(bottomSheet.main, R.layout.account_option_scroll, null);
                    for (int optionId : bottomSheet.accountIds) {
                        View option = view.findViewById(optionId);
                        // Every id in accountIds gets the controller as its click listener, and
                        // only the delete option can be hidden; for example, a receipt whose uid
                        // equals currentAdminId loses delete but keeps every other option.
                        option.setVisibility(protectedAccount && optionId == R.id.account_option_delete ? View.GONE : View.VISIBLE);
                        option.setOnClickListener(bottomSheet);
                    }
                    bottomSheet.showDialog(view, true);
                }
            }
        } else {
            AccountListFragment fragment = loader.owner.holder.fragment;
            fragment.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, fragment.getString(R.string.no_account), false);
        }
    }
}
