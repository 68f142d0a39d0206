/*
 * Loads a list of user ids on a worker thread and hands it to SearchBarView.applyResults on
 * host.looper. The toolbar icon in host.searchState chooses the database query, and refresh is
 * passed to each query.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.R;

public class IntArrayLoader implements Runnable {
    public final SearchBarView host;
    public final boolean refresh;

    public IntArrayLoader(SearchBarView host, boolean refresh) {
        this.host = host;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        Handler handler = new Handler(host.looper) {
            @Override
            public void handleMessage(Message message) {
                SearchBarView.applyResults(host, message.getData().getIntArray("cmWx0"));
            }
        };
        // An unrecognised icon still delivers this empty array, so applyResults always runs.
        int[] userIds = new int[0];
        switch (host.searchState.getIconResId()) {
            case R.drawable.ic_toolbar_all:
                userIds = host.database.getUserIds(refresh);
                break;
            case R.drawable.ic_toolbar_balance:
                userIds = host.database.getUserIdsWithBalance(refresh);
                break;
            case R.drawable.ic_toolbar_exit:
                userIds = host.database.getIdsByExit(refresh);
                break;
            case R.drawable.ic_toolbar_finished:
                userIds = host.database.getUnfinishedIds(refresh);
                break;
            case R.drawable.ic_toolbar_progress:
                userIds = host.database.getOpenIds(refresh);
                break;
        }
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putIntArray("cmWx0", userIds);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
