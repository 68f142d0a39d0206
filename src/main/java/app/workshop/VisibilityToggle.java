/*
 * Click listener that switches a password field between hidden and visible text and swaps the eye
 * icon and its description to match; passwordHidden holds the current state and starts true.
 */
package app.workshop;

import android.text.InputType;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.renlenia.mobileworkshop.R;

/** Handles login password visibility. */
public class VisibilityToggle implements View.OnClickListener {

    public final LoginDialog passwordUi;
    public final AppCompatEditText passwordField;
    public boolean passwordHidden;


    public VisibilityToggle(LoginDialog ui, AppCompatEditText field) {
        this.passwordUi = ui;
        this.passwordField = field;
        this.passwordHidden = true;
    }

    @Override
    public void onClick(View view) {
        AppCompatImageView icon = view.findViewById(R.id.show_icon);
        // Icon and description show the state being switched to: while hidden, the hide icon and
        // hide text appear as the password becomes visible.
        icon.setImageResource(passwordHidden ? R.drawable.ic_password_hide : R.drawable.ic_password_show);
        icon.setContentDescription(LoginDialog.getStringRes(passwordUi, passwordHidden ? R.string.hide_password : R.string.show_password));
        final int inputMode = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        passwordField.setInputType(inputMode | (passwordHidden
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Puts the cursor back at the end of the text after the input type changes.
        passwordField.setSelection(passwordField.length());
        // Flipped last, so every check above reads the state from before the click.
        passwordHidden = !passwordHidden;
    }
}
