/*
 * Loads one admin record and, if it is valid, appends it as a Receipt to the shared list, then
 * refreshes the adapter on the main looper.
 */
package app.report.calendar;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.db.columns.UserColumns;
import app.model.Receipt;

import java.util.ArrayList;

/**
 * Loads one user by id on a worker thread, adds it to the list, then publishes a copy on the
 * main looper.
 */
public class UserAddTask implements Runnable {
    public final AccountListFragment.AccountListAdapter adapter;
    public final ArrayList users;
    public final int userId;

    public UserAddTask(AccountListFragment.AccountListAdapter a, ArrayList vs, int i) {
        adapter = a;
        users = vs;
        userId = i;
    }

    @Override
    public void run() {
        // Bound to the fragment's main looper, so the list and recycler are updated on the UI
        // thread.
        final Handler handler = new Handler(adapter.fragment.mainLooper) {
            @Override
            public void handleMessage(Message inputMessage) {
                // A copy is taken because the shared list is cleared once this handler finishes.
                adapter.fragment.accounts = new ArrayList<>(users);
                if (adapter.fragment.accounts.size() > 0) {
                    adapter.fragment.emptyText.setVisibility(View.GONE);
                    adapter.fragment.recyclerView.setVisibility(View.VISIBLE);
                    // The new account goes to the end of the list, yet the view scrolls back to
                    // the first row.
                    adapter.fragment.recyclerView.scrollToPosition(0);
                }
                AccountListFragment.AccountListAdapter.refresh(adapter);
                adapter.fragment.optionsFragment.updateVisibility();
                users.clear();
            }
        };

        String[] data = adapter.fragment.database.getAdminRecord(userId);
        if (AccountListFragment.isAccountValid(adapter.fragment, data)) {
            // Taking the size as the insert index makes add(position, account) an append; with
            // three users the new one lands at index 3.
            int position = users.size();
            int count = 0;
            Receipt account = new Receipt();
            for (String key : UserColumns.columns) {
                switch (key) {
                    case "uid":
                        // A non-numeric uid throws here and ends run before the message is sent,
                        // so the handler never runs.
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
            users.add(position, account);
        }

        // Sent even when the record fails validation, so the adapter is still refreshed and the
        // list is still cleared.
        handler.sendMessage(handler.obtainMessage());
    }
}
