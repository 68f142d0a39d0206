/*
 * Receives the fallback lookup results on the main thread and copies them into the form. Only
 * editors that are still empty are filled, so typed text is kept.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.AutoCompleteTextView;

public class ContactResultHandler extends Handler {

    public final ContactLookupTask task;

    public ContactResultHandler(ContactLookupTask task, Looper looper) {
        super(looper);
        this.task = task;
    }

    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        AutoCompleteTextView[] prefillFields =
                task.handler.lookup.owner.prefillFields;
        if (prefillFields != null && prefillFields.length > 0) {
            // Same order as the prefillFields that LookupResultHandler sets (name, address,
            // contact), so index i pairs each editor with its value.
            String[] fields = new String[]{
                    bundle.getString("name"),
                    bundle.getString("address"),
                    bundle.getString("contact"),
            };
            for (int i = 0, len = task.handler.lookup.owner.prefillFields.length; i < len; i++) {
                AutoCompleteTextView field =
                        task.handler.lookup.owner.prefillFields[i];
                String value = String.valueOf(field.getText());
                // The value is not checked with isFilled here, so an empty editor takes whatever
                // the lookup returned.
                if (value.isEmpty()) {
                    field.setText(fields[i]);
                }
            }
        }
    }
}
