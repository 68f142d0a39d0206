/*
 * Handles the first, name-based lookup result on the main thread. A name, address or contact
 * editor is filled only when it is empty and the looked-up value is filled. The three editors are
 * then recorded for the fallback pass, and a ContactLookupTask starts when every result came back
 * unfilled.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.renlenia.mobileworkshop.R;

public class LookupResultHandler extends Handler {

    public final LookupTask lookup;

    public LookupResultHandler(LookupTask lookup, Looper looper) {
        super(looper);
        this.lookup = lookup;
    }

    public void handleMessage(Message message) {
        Bundle bundle = message.getData();
        // Fixed slots: 0 for name, 1 for address, 2 for contact. ContactResultHandler pairs values
        // with editors by these indexes, and a slot stays null when fieldIds has no such field.
        AppCompatAutoCompleteTextView[] prefillFields = new AppCompatAutoCompleteTextView[3];
        String name = bundle.getString("name"),
                address = bundle.getString("address"),
                contact = bundle.getString("contact"),
                value;
        for (AppCompatAutoCompleteTextView inputField : lookup.owner.inputFields) {
            value = String.valueOf(inputField.getText());
            switch (inputField.getId()) {
                case R.string.user_address: {
                    if (lookup.owner.isFilled(address) && value.isEmpty()) {
                        inputField.setText(address);
                    }
                    prefillFields[1] = inputField;
                    break;
                }
                case R.string.user_contact: {
                    if (lookup.owner.isFilled(contact) && value.isEmpty()) {
                        inputField.setText(contact);
                    }
                    prefillFields[2] = inputField;
                    break;
                }
                case R.string.user_name: {
                    if (lookup.owner.isFilled(name) && value.isEmpty()) {
                        inputField.setText(name);
                    }
                    prefillFields[0] = inputField;
                    break;
                }
            }
        }
        lookup.owner.prefillFields = prefillFields;
        // The fallback runs only when all three values are unfilled and the query itself is
        // filled. A partial hit, such as a name with no address, ends the lookup here.
        if (!lookup.owner.isFilled(name) && !lookup.owner.isFilled(address)
                && !lookup.owner.isFilled(contact)) {
            if (lookup.owner.isFilled(lookup.query)) {
                new Thread(new ContactLookupTask(this)).start();
            }
        }
    }
}
