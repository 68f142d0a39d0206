/*
 * Runs the fallback lookup on a worker thread after the first pass found nothing. It reads name,
 * address and contact through getDistinctValue, passing contact where LookupTask passes name.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Message;

public class ContactLookupTask implements Runnable {

    public final LookupResultHandler handler;

    public ContactLookupTask(LookupResultHandler handler) {
        this.handler = handler;
    }

    public void run() {
        // The handler is bound to the dialog's main looper, so its handleMessage writes the
        // bundled strings into the form on the UI thread.
        ContactResultHandler resultHandler = new ContactResultHandler(this, handler.lookup.owner.looper);
        Message msg = resultHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString(
                "name",
                handler.lookup.owner.database.getDistinctValue(
                        handler.lookup.query,
                        "contact",
                        "name"
                ));
        bundle.putString(
                "address",
                handler.lookup.owner.database.getDistinctValue(
                        handler.lookup.query,
                        "contact", "address"
                ));
        bundle.putString(
                "contact",
                handler.lookup.owner.database.getDistinctValue(
                        handler.lookup.query,
                        "contact", "contact"
                ));
        msg.setData(bundle);
        resultHandler.sendMessage(msg);
    }
}
