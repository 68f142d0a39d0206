/*
 * Finds the first user whose uid matches, removes it from the shared list and passes it to
 * database.saveAdmin, all on a worker thread. The handler on the main looper then republishes the
 * list and tells the adapter the row position. If no uid matches, no message is sent, so the
 * handler never runs and the shared list is not cleared.
 */
package app.report.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.model.Receipt;

import java.util.ArrayList;

/**
 * Removes the user whose uid equals userId from the list and from the database, then
 * tells the adapter which row went.
 */
public class UserSearchTask implements Runnable {
    public final AccountListFragment.AccountListAdapter adapter;
    public final ArrayList users;
    public final int userId;

    public UserSearchTask(AccountListFragment.AccountListAdapter a, ArrayList vs, int id) {
        adapter = a;
        users = vs;
        userId = id;
    }

    @Override
    public void run() {
        final Handler handler = new Handler(adapter.fragment.mainLooper) {
            @Override
            public void handleMessage(Message inputMessage) {
                // -1 is the default when the key is absent; the only message sent carries the
                // removed index, which is 0 or more.
                int position = inputMessage.getData().getInt("cmWx0", -1);
                if (position > -1) {
                    adapter.fragment.accounts = new ArrayList<>(users);
                    // Once the last user is gone, the empty text replaces the list.
                    if (adapter.fragment.accounts.isEmpty()) {
                        adapter.fragment.emptyText.setVisibility(View.VISIBLE);
                        adapter.fragment.recyclerView.setVisibility(View.GONE);
                    }
                    // The position is the index in the shared list before removal, which matches
                    // the adapter row while accounts mirrored that list.
                    adapter.notifyItemRemoved(position);
                    AccountListFragment.AccountListAdapter.refresh(adapter);
                }
                users.clear();
            }
        };

        // i tracks the index of the current element, since the for-each loop gives no index.
        int i = 0;
        int size = users.size();
        for (Object obj : users) {
            Receipt user = (Receipt)obj;
            if (i >= size || user.uid != userId) {
                ++i;
                continue;
            }

            // Removing during the for-each is allowed here only because the loop breaks right
            // after; another iteration would throw ConcurrentModificationException.
            users.remove(i);
            Message message = handler.obtainMessage();
            Bundle data = new Bundle();
            // saveAdmin gets the user id, the removed user's fields as a string array, and two
            // true flags; its int result is stored in the bundle.
            data.putInt("aWRzy", adapter.fragment.database.saveAdmin(userId, user.toStringArray(), true, true));
            data.putInt("cmWx0", i);
            message.setData(data);

            handler.sendMessage(message);
            break;
        }
    }
}
