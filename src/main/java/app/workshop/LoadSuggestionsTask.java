package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Queries the uid and username columns on the calling thread, then hands the arrays to a handler
 * on the dialog's main looper.
 */
public class LoadSuggestionsTask implements Runnable {

    public final LoginDialog.UsernameAdapter holder;

    public LoadSuggestionsTask(LoginDialog.UsernameAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Bound to mainLooper, so the adapter and dropdown are only touched on that looper's
        // thread.
        Handler dispatchHandler = new Handler(holder.loginDialog.mLooper) {
            @Override
            public void handleMessage(Message message) {
                Bundle bundle = message.getData();
                String[] uids = bundle.getStringArray("uid");
                String[] names = bundle.getStringArray("username");
                // Missing or empty arrays leave the adapter and the cached names unchanged.
                if (uids != null && names != null && uids.length > 0 && names.length > 0) {
                    holder.dropdown = (androidx.appcompat.widget.AppCompatAutoCompleteTextView) holder.anchor;
                    if (holder.dropdown != null) {
                        holder.uids = uids;
                        holder.sourceNames = names;
                        // The filtered list starts as the full name list and is shared with the
                        // dialog's cache.
                        holder.filteredNames = holder.sourceNames;
                        holder.loginDialog.cachedNames = holder.filteredNames;
                        holder.dropdown.setOnItemClickListener(holder.mAdapter);
                        holder.dropdown.setOnClickListener(holder.mAdapter);
                        holder.notifyDataSetChanged();
                    }
                }
            }
        };
        Message message = dispatchHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putStringArray("uid", holder.loginDialog.shopDb.getDistinctColumn("uid"));
        bundle.putStringArray("username", holder.loginDialog.shopDb.getDistinctColumn("username"));
        message.setData(bundle);
        dispatchHandler.sendMessage(message);
    }
}
