/*
 * Starts a new thread that runs CredentialLoader for the holder's account receipt, so the database
 * lookup stays off the calling thread.
 */
package app.report.calendar;

import app.model.Receipt;

public class AccountSyncStarter implements Runnable {
    public final AccountListFragment.AccountViewHolder holder;
    public AccountSyncStarter(AccountListFragment.AccountViewHolder accountViewHolder) {
        holder = accountViewHolder;
    }
    public void run() {
        Receipt receipt = holder.account;
        new Thread(new CredentialLoader(this, receipt)).start();
    }
}
