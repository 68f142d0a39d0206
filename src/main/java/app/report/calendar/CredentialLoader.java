/*
 * Runs on a worker thread. It fetches the record for the receipt's uid, copies its fields into the
 * same Receipt object when the record is valid, and then posts the result to
 * AccountOptionsHandler.
 */
package app.report.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.db.columns.UserColumns;
import app.model.Receipt;

/**
 * Looks up the account for the receipt's uid and reports whether it was found.
 */
public class CredentialLoader implements Runnable {
    public final AccountSyncStarter owner;
    public final Receipt receipt;
    public CredentialLoader(AccountSyncStarter accountSyncStarter, Receipt receipt) {
        owner = accountSyncStarter;
        this.receipt = receipt;
    }
    public void run() {
        // The handler is bound to the fragment's main looper, so its handleMessage runs on the UI
        // thread even though it is built here.
        Handler handler = new AccountOptionsHandler(this, owner.holder.fragment.mainLooper);
        String[] record = owner.holder.fragment.database.getAdminRecord(receipt.uid);
        boolean found = AccountListFragment.isAccountValid(owner.holder.fragment, record);
        if (found) {
            int index = 0;
            // Record values are positional and matched to UserColumns.columns by index; other
            // columns are skipped but still advance index; with columns {uid, username, note,
            // permission}, record[3] becomes the permission.
            for (String column : UserColumns.columns) {
                switch (column) {
                    // A non-numeric uid throws here, which ends the thread before any message is
                    // sent.
                    case "uid" -> receipt.uid = Integer.parseInt(record[index]);
                    case "username" -> receipt.name = record[index];
                    case "password" -> receipt.password = record[index];
                    case "permission" -> receipt.permission = record[index];
                }
                index++;
            }
        }
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("x0leQ", found);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
