/*
 * Wraps a handler and sends it an event code with a cleaned-up string value in one bundle.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageSender {

    public final Handler handler;

    public MessageSender(Handler handler) {
        this.handler = handler;
    }

    // Blank, "null" or space-prefixed values are sent as null.
    public void sendResult(int event, String value) {
        // Event 0 is dropped without sending anything.
        if (event == 0) return;
        // For example, "abc" is sent as is, while " abc", "  " and "null" are all sent as null.
        boolean valid = value != null && !value.startsWith(" ")
                && !value.trim().isEmpty() && !value.trim().equals("null");
        if (!valid) value = null;
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("YaW9u", event);
        bundle.putString("btleQ", value);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
