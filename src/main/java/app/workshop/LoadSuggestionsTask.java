/*
 * Reads the distinct uid and username columns from shopDb on the thread that runs it, then hands
 * both arrays to a handler on the login dialog's looper. There they replace the adapter's data and
 * the dialog's cached names, the dropdown gets its item-click and click listeners, and the adapter
 * is told to refresh. If either array is null or empty, nothing changes.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LoadSuggestionsTask implements Runnable {

    public final LoginDialog.UsernameAdapter adapter;

    public LoadSuggestionsTask(LoginDialog.UsernameAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        Handler dispatchHandler = new Handler(adapter.loginDialog.mLooper) {
            @Override
            public void handleMessage(Message message) {
                Bundle bundle = message.getData();
                String[] uids = bundle.getStringArray("uid");
                String[] names = bundle.getStringArray("username");
                // Both arrays must be non-empty, but their lengths are not compared with each
                // other.
                if (uids != null && names != null && uids.length > 0 && names.length > 0) {
                    adapter.dropdown = (androidx.appcompat.widget.AppCompatAutoCompleteTextView) adapter.anchor;
                    if (adapter.dropdown != null) {
                        adapter.uids = uids;
                        adapter.sourceNames = names;
                        // The filtered list starts as the full name array, and the dialog's cached
                        // names share that same array.
                        adapter.filteredNames = adapter.sourceNames;
                        adapter.loginDialog.cachedNames = adapter.filteredNames;
                        adapter.dropdown.setOnItemClickListener(adapter.mAdapter);
                        adapter.dropdown.setOnClickListener(adapter.mAdapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        Message message = dispatchHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putStringArray("uid", adapter.loginDialog.shopDb.getDistinctColumn("uid"));
        bundle.putStringArray("username", adapter.loginDialog.shopDb.getDistinctColumn("username"));
        message.setData(bundle);
        dispatchHandler.sendMessage(message);
    }
}
