/*
 * Loads all valid admin accounts on a worker thread and publishes them on the main looper. The
 * worker walks the database's admin ids, keeps each record that isAccountValid accepts, maps it
 * into a Receipt and appends it to the shared list. One message then wakes the handler, which
 * copies the list into fragment.accounts, updates the list and options visibility, and posts
 * ScanResetTask to end the progress state 100 ms later.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.db.columns.UserColumns;
import app.model.Receipt;

import java.util.ArrayList;

public class LoadUsersTask implements Runnable {
    public final AccountListFragment fragment;
    public final ArrayList users;

    public LoadUsersTask(AccountListFragment f, ArrayList vs) {
        fragment = f;
        users = vs;
    }

    @Override
    public void run() {
        // Bound to the main looper, so the fragment's views are touched only on the UI thread.
        final Handler handler = new Handler(fragment.mainLooper) {
            @Override
            public void handleMessage(Message inputMessage) {
                fragment.activity.setSplashVisible(true);
                // A copy is needed because the shared list is cleared at the end of this handler.
                fragment.accounts = new ArrayList<>(users);
                // With no accounts, the empty text and the recycler keep whatever visibility they
                // had.
                if (fragment.accounts.size() > 0) {
                    fragment.emptyText.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.VISIBLE);
                }
                fragment.optionsFragment.updateVisibility();
                // Clears busy and the progress overlay 100 ms after the list is shown.
                fragment.container.postDelayed(new ScanResetTask(fragment), 100);
                users.clear();
            }
        };

        // Records are read one id at a time; accounts appear in the order getAdminIds returns
        // them.
        for (int adminId : fragment.database.getAdminIds()) {
            String[] data = fragment.database.getAdminRecord(adminId);
            if (AccountListFragment.isAccountValid(fragment, data)) {
                int count = 0;
                Receipt account = new Receipt();
                // Fields match by position in UserColumns.columns: username to name, the others
                // to the field of the same name.
                for (String key : UserColumns.columns) {
                    switch (key) {
                        case "uid":
                            // parseInt throws on a non-numeric uid, which ends run before any
                            // message is sent, so the handler never runs.
                            account.uid = Integer.parseInt(data[count]);
                            break;
                        case "username":
                            account.name = data[count];
                            break;
                        case "password":
                            account.password = data[count];
                            break;
                        case "permission":
                            account.permission = data[count];
                            break;
                    }
                    ++count;
                }
                users.add(account);
            }
        }

        // Sent after the loop even when no account passes, so the progress state is reset on an
        // empty list too.
        handler.sendMessage(handler.obtainMessage());
    }
}
