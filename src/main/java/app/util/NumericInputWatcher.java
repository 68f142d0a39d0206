/*
 * Watches one edit text and enables or disables a separate view according to whether the text is
 * valid, fading the view to half opacity when it is off. With restrictInput set, it also edits the
 * text itself, trimming a trailing non-numeric character or, in phone mode, putting a leading
 * plus. Those edits fire the callbacks again, so validity is checked once more on the corrected
 * text.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class NumericInputWatcher implements TextWatcher {
    public final boolean
            restrictInput, phoneMode, integerOnly;
    public final View
            view;

    public NumericInputWatcher(AppCompatEditText editText, View view,
                               boolean restrictInput, boolean phoneMode, boolean integerOnly) {
        editText.addTextChangedListener(this);
        this.view = view;
        this.restrictInput = restrictInput;
        this.phoneMode = phoneMode;
        this.integerOnly = integerOnly;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        /* Do nothing here... */
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean enabled;
        String text = String.valueOf(s);
        if(phoneMode) {
            /* Valid when the character after the leading sign is not a zero */
            enabled = isNotBlank(text) && text.length() > 1 && !text.substring(1).startsWith("0");
        } else {
            if(!integerOnly) {
                enabled = isNotBlank(text);
            } else {
                enabled = isNotBlank(text) && isNumeric(text);
                /* Limit the length to the digits of Integer.MAX_VALUE */
                if(enabled) {
                    try {
                        // The limit is ten characters, taken from "2147483647", and a leading
                        // minus counts toward them.
                        enabled = isNotBlank(text) && text.length() <= String.valueOf(Integer.MAX_VALUE).length();
                    } catch (Exception e) { enabled = false; }
                }
            }
        }
        update(enabled);
    }

    public final boolean isNumeric(String text) {
        if(isNotBlank(text)) {
            try {
                // Long parsing accepts a leading sign, so "-5" counts as numeric.
                Long.parseLong(text);
                return true;
            } catch (Exception e) { return false; }
        } return false;
    }

    @Override public void afterTextChanged(Editable s) {
        String text = String.valueOf(s);
        if(restrictInput) {
            int length = s.length();
            if(phoneMode) {
                // A field without a leading plus, even an empty one, is given "+", so the phone
                // field never stays empty.
                if(text.startsWith("+")) {
                    if(!isNumeric(text.substring(1)))
                        s.delete(length > 1 ? length - 1 : 1, length);
                }
                /** Prefix the phoneNumber with a '+' sign */
                else s.insert(0, "+");
            } else {
                // Only the last character goes per pass: pasting "12ab" drops "b", then the fired
                // callback drops "a", leaving "12".
                if(!isNumeric(text))
                    s.delete(length > 0 ? length - 1 : 0, length);
            }
        }
    }

    public final boolean isNotBlank(String text) {
        if(text != null) {
            if(!text.startsWith(" ")) {
                text = text.trim();
                if(!text.isEmpty() &&
                        !text.equals("null")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Half opacity and the disabled state go together, so the view looks inactive whenever it
     * cannot be used.
     */
    public final void update(boolean enabled) {
        view.setAlpha(enabled ? 1F : 0.5F);
        view.setEnabled(enabled);
    }

}
