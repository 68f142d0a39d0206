package app.report.calendar;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.db.columns.UserColumns;
import app.model.Receipt;

import java.util.ArrayList;

/**
 * Loads one user by index on a worker thread, adds it to the list, then publishes a copy on the
 * main looper.
 */
public class UserAddTask implements Runnable {
    public final AccountListFragment.AccountListAdapter parent;
    public final ArrayList users;
    public final int index;

    public UserAddTask(AccountListFragment.AccountListAdapter a, ArrayList vs, int i) {
        parent = a;
        users = vs;
        index = i;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(parent.fragment.mainLooper) {
            @Override
            public void handleMessage(Message inputMessage) {
                parent.fragment.accounts = new ArrayList<>(users);
                if (parent.fragment.accounts.size() > 0) {
                    parent.fragment.emptyText.setVisibility(View.GONE);
                    parent.fragment.recyclerView.setVisibility(View.VISIBLE);
                    parent.fragment.recyclerView.scrollToPosition(0);
                }
                AccountListFragment.AccountListAdapter.refresh(parent);
                parent.fragment.optionsFragment.updateVisibility();
                // Cleared after the copy, so the fragment keeps its own list.
                users.clear();
            }
        };

        String[] data = parent.fragment.database.getAdminRecord(index);
        // An invalid record adds nothing, but the handler still runs and republishes the list
        // unchanged.
        if (AccountListFragment.isAccountValid(parent.fragment, data)) {
            // Inserting at the current size appends the user at the end.
            int position = users.size();
            int count = 0;
            Receipt account = new Receipt();
            for (String key : UserColumns.columns) {
                switch (key) {
                    case "uid":
                        // A non-integer uid throws NumberFormatException before any message is
                        // sent.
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

        handler.sendMessage(handler.obtainMessage());
    }
}
