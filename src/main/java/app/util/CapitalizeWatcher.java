/*
 * Upper-cases typed text in a single field, either its first letter or all of it, by rewriting the
 * field after each change. Each constructor registers the watcher on its field, so building one is
 * enough to attach it, and exactly one of the two view fields is set. Rewriting the text fires the
 * callback again, and the check for text that is already capitalized ends that second round. Blank
 * input is cleared instead, including text that begins with a space or reads "null".
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;

public class CapitalizeWatcher implements TextWatcher {

    public final boolean
            capitalizeAll;
    public final AppCompatAutoCompleteTextView
            autoCompleteView;
    public final AppCompatEditText
            editText;

    public CapitalizeWatcher(AppCompatAutoCompleteTextView autoCompleteView, boolean capitalizeAll) {
        this.autoCompleteView = autoCompleteView;
        this.autoCompleteView.addTextChangedListener(this);
        this.editText = null;
        this.capitalizeAll = capitalizeAll;
    }

    public CapitalizeWatcher(AppCompatEditText editText) {
        this.editText = editText;
        this.editText.addTextChangedListener(this);
        this.autoCompleteView = null;
        // A plain edit text only ever gets its first letter raised.
        this.capitalizeAll = false; /* Not in use... */
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        /* Do Nothing here... */
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        /* Do Nothing here... */
    }

    @Override public void afterTextChanged(Editable s) {
        String text = String.valueOf(s);
        if(isNotBlank(text)) {
            /* Capitalize... */
            boolean shouldCapitalize = isNotBlank(text);
            if(shouldCapitalize) {
                // Decides whether a rewrite is needed: "abc" becomes "Abc", and the next callback
                // sees "Abc" already capitalized and returns below.
                if (capitalizeAll) shouldCapitalize = !text.toUpperCase().equals(text);
                else shouldCapitalize = !text.substring(0, 1).toUpperCase().equals(text.substring(0, 1));
            }
            if(!shouldCapitalize) { return; } /* No need for capitalize... */
            String capitalizeTxt = null;
            if(isNotBlank(text)) {
                if (capitalizeAll) capitalizeTxt = text.toUpperCase();
                else capitalizeTxt = text.substring(0, 1).toUpperCase() + text.substring(1);
            } if(isNotBlank(capitalizeTxt)) {
                if(autoCompleteView != null) {
                    // Read before setText, which moves the cursor; if the cursor had been past the
                    // start, it is put back at the end of the new text.
                    boolean hasSelection = autoCompleteView.getSelectionStart() > 0;
                    autoCompleteView.setText(capitalizeTxt);
                    Editable editable = autoCompleteView.getText();
                    if (editable != null && hasSelection)
                        autoCompleteView.setSelection(editable.length());
                } else if(editText != null) {
                    boolean hasSelection = editText.getSelectionStart() > 0;
                    editText.setText(capitalizeTxt);
                    Editable editable = editText.getText();
                    if (editable != null && hasSelection)
                        editText.setSelection(editable.length());
                }
            }
        } else {
            // Empties the field, so a leading space or the word null cannot stay.
            s.clear();
        }
    }

    /**
     * Text starting with a space counts as blank even when more follows, so " a" gives false.
     */
    public final boolean isNotBlank(String text) {
        if(text != null) {
            if(!text.startsWith(" ")) {
                text = text.trim();
                if(!text.isEmpty() &&
                        !text.equals("null")) {
                    return true;
                }
            }
        } return false;
    }

}
