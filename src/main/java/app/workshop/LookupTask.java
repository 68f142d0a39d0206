/*
 * Runs on a worker thread started by EntryDialog.onItemClick. It reads name, address and contact
 * through getDistinctValue with name as the second argument, then posts them to a
 * LookupResultHandler on the dialog's main looper.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Message;

public class LookupTask implements Runnable {

    public final EntryDialog owner;
    public final String query;

    public LookupTask(EntryDialog owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    public void run() {
        LookupResultHandler handler = new LookupResultHandler(this, owner.looper);
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("name", owner.database.getDistinctValue(query, "name", "name"));
        bundle.putString("address", owner.database.getDistinctValue(query, "name", "address"));
        bundle.putString("contact", owner.database.getDistinctValue(query, "name", "contact"));
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
