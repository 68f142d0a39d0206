/*
 * Builds and runs a bottom-sheet dialog for managing shop user accounts: adding, editing,
 * deleting, viewing, changing a password, and logging in. showDialog picks the fields and buttons
 * from the mode string id and the record array passed in, then shows the sheet. Text watchers
 * enable the OK button only while the input passes validation. The permission checkbox grid keeps
 * its state in mPermissions, which buildPermissionMask turns into a seven-character mask. Login
 * checks run on worker threads and send their result back to a handler on the main looper, which
 * updates AdminSession and the settings and then closes the dialog or keeps it open for another
 * try.
 */
package app.workshop;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.columns.UserColumns;
import app.core.session.AdminSession;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * One instance is reused across displays. showDialog resets the per-display state, and onDismiss,
 * or the catch block in showDialog, clears mode, userId, failedAttempts and busy so that the next
 * showDialog call can run.
 */
public class LoginDialog implements
        DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener,
        View.OnClickListener {

    //Database access
    public ShopDatabase shopDb;

    //Instance of LoginDialog class
    public final LoginDialog mDialog;

    //Permission checkbox states
    public ArrayList<PermissionItem> mPermissions;

    //Selected user record (uid, username, password, permission)
    public String[] dialogElements;

    //Main activity context
    public final Main context;

    //Main thread looper
    public final Looper mLooper;

    //Application settings
    public final AppPrefs settings;

    //Display helper
    public final DeviceInfo displayHelper;

    //Password codec
    public final TextCodec cipher;

    //Dialog mode (title string resource)
    public int mode;

    //User id
    public int userId;

    //Main dialog
    public BottomSheetDialog dialog;

    //Main content view
    public View contentView;

    //Auto suggest field
    public AppCompatAutoCompleteTextView usernameField;

    //Password fields
    public AppCompatEditText passwordField, confirmField;

    //Remember user checkbox
    public AppCompatCheckBox rememberCheck;

    //Dialog width
    public int dialogWidth;

    //Input text size
    public final int textSize;

    //Permission string resource ids
    public final int[] checkboxIds;

    //Total number of permission checkboxes
    public final int totalCheckboxes;

    //Message panel
    public final AlertPanel alertPanel;

    //Application alert dialog
    public final EditDialog editDialog;

    //UI fields color
    public final int textColor, accentColor;

    public String[] cachedNames;

    //Whether the dialog is being shown
    public boolean busy;

    //Count failed attempts
    public int failedAttempts;

    /**
     * Caches the collaborators passed in, settles the permission id list, and computes the text
     * size, the accent colour and the first dialog width.
     */
    public LoginDialog(Main context,
                       AppPrefs prefs,
                       TextCodec codec,
                       AlertPanel alertPanel,
                       EditDialog editDialog,
                       int fontSize,
                       int color) {

        // Keeps a handle to this instance so the inner watchers, adapters and listener
        // registrations can refer to the outer dialog.
        mDialog = this;

        this.context = context;

        mLooper = context.getMainLooper();

        settings = prefs;

        displayHelper = prefs.deviceInfo;

        cipher = codec;

        this.alertPanel = alertPanel;

        this.editDialog = editDialog;

        // Seven default ids are stored back into prefs, so every dialog built from the same prefs
        // shares one array. Their order fixes each permission's position in the mask, with
        // administrator at index 0.
        if(prefs.permissionIds == null) {
            prefs.permissionIds = new int[]{
                    R.string.perm_administrator,
                    R.string.perm_reception,
                    R.string.perm_setting,
                    R.string.perm_processing,
                    R.string.perm_restore,
                    R.string.perm_submission,
                    R.string.perm_report
            };
        }

        checkboxIds = prefs.permissionIds;

        // Used as the list capacity in PermissionAdapter and as the size check in
        // buildPermissionMask.
        totalCheckboxes = checkboxIds.length;

        // Input text is four units larger than the font size passed in; for example, 14 gives 18.
        textSize = fontSize + 4;

        textColor = color;

        // The accent used for titles depends on the read-theme setting: red when it is on, green
        // otherwise.
        accentColor = displayHelper.getThemeColor(context, prefs.isReadThemeEnabled()?
                R.color.reds : R.color.greens);

        // Runs only after displayHelper is assigned. dialog is still null here, so isShowing is
        // false and only dialogWidth is computed.
        updateWidth();
    }

    /**
     * resId is the header icon. mode is a string resource id that serves as the title, the switch
     * key and the button row id. data is the user record laid out as getField expects. db is kept
     * for the later login calls.
     */
    public void showDialog(final int resId, final int mode, final String[] data, final ShopDatabase db) {

        // busy is set before any views are built, so a second call made while the first is still
        // setting up returns here instead of stacking a second sheet.
        if(context.isFinishing() || isShowing() || busy) {
            return;
        }

        // Drops the views, record and database from the previous display before new ones are
        // built.
        contentView = null;

        dialog = null;

        dialogElements = null;

        shopDb = null;

        usernameField = null;

        passwordField = null;

        confirmField = null;

        rememberCheck = null;

        mPermissions = null;

        busy = true;

        dialogElements = data;

        this.mode = mode;

        // getField returns an empty string when data is null, so userId is taken from whatever
        // parseIntSafe makes of that.
        userId = displayHelper.parseIntSafe(getField("uid"));

        shopDb = db;

        // Each call inflates fresh views. Both password rows use the same layout, so each has its
        // own show_button and password_text.
        final View usernameView = View.inflate(context, R.layout.edit_auto_drop, null);

        final View passwordView = View.inflate(context, R.layout.edit_text_password, null);

        final View confirmView = View.inflate(context, R.layout.edit_text_password, null);

        final View showUsernameButton = usernameView.findViewById(R.id.drop_button);

        final View showPasswordButton = passwordView.findViewById(R.id.show_button);

        final View showConfirmButton = confirmView.findViewById(R.id.show_button);

        usernameField = usernameView.findViewById(R.id.drop_text);

        // These IME flags stop the keyboard from switching to the full-screen extracted editor,
        // which keeps the sheet visible while typing.
        usernameField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // The visible-password variation combined with NO_SUGGESTIONS stops the keyboard from
        // offering or auto-correcting words in the username.
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // The adapter starts loading suggestions in its constructor for every mode. Add mode later
        // removes it again.
        usernameField.setAdapter(new UsernameAdapter(usernameField));

        usernameField.setTextSize(textSize);

        usernameField.setHint(R.string.username_hint);

        passwordField = passwordView.findViewById(R.id.password_text);

        passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        passwordField.setTextSize(textSize);

        passwordField.setHint(R.string.password_hint);

        confirmField = confirmView.findViewById(R.id.password_text);

        confirmField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        confirmField.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        confirmField.setTextSize(textSize);

        confirmField.setHint(R.string.confirm_hint);

        rememberCheck = new AppCompatCheckBox(context, null);

        // The checkbox starts from the saved-login setting. It is only placed in the layout in
        // login mode, but the result handler reads it in any mode.
        rememberCheck.setChecked(settings.isSavedLogin());

        rememberCheck.setText(R.string.remember_me);

        // Each show button is bound to its own field, so the two password rows toggle
        // independently.
        showPasswordButton.setOnClickListener(new VisibilityToggle(this, passwordField));

        showConfirmButton.setOnClickListener(new VisibilityToggle(this, confirmField));

        final LinearLayout buttonContainer = new LinearLayout(context);

        buttonContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // The button row carries the mode as its view id.
        buttonContainer.setId(mode);

        final AppCompatImageView icon = new AppCompatImageView(context);

        icon.setPadding(displayHelper.dpToPx(5), displayHelper.dpToPx(5), displayHelper.dpToPx(5), displayHelper.dpToPx(5));

        icon.setImageResource(resId);

        final TextView title = new AppCompatTextView(context, null);

        title.setContentDescription(context.getString(mode));

        title.setPadding(displayHelper.dpToPx(5), 0, 0, 0);

        title.setTypeface(Typeface.DEFAULT_BOLD);

        title.setTextSize(18);

        title.setTextColor(accentColor);

        // setText with an int loads the string resource. Some modes below append to this title.
        title.setText(mode);

        final LinearLayout headerContainer = new LinearLayout(context);

        headerContainer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        headerContainer.addView(icon);

        headerContainer.addView(title);

        final TextView closeAction = createStyledTextView();

        final TextView confirmAction = createStyledTextView();

        // Ids 0 and 1 tell the close button from the confirm button. Both send clicks to this
        // dialog's onClick.
        final LinearLayout closeButton = createButton(0);

        final LinearLayout confirmButton = createButton(1);

        final LinearLayout gapView = new LinearLayout(context);

        gapView.setLayoutParams(new LinearLayout.LayoutParams(displayHelper.dpToPx(5), MATCH_PARENT));

        // OK starts disabled. Delete and info modes enable it at once. The other modes wait for a
        // watcher to accept the input.
        setEnabledWithAlpha(confirmButton, false);

        final String username = getField("username");

        final String password = getField("password");

        final LinearLayout contentContainer = new LinearLayout(context);

        contentContainer.setOrientation(LinearLayout.VERTICAL);

        final String permission = getField("permission");

        boolean cancelable = true;

        // A mode not listed here falls to default, leaving both the content and the button row
        // empty, so the sheet shows only its header.
        switch (mode) {

            default:break;

            case R.string.add_account:

                title.append(getResString(R.string.app_confirm));

                contentContainer.addView(usernameView);

                contentContainer.addView(passwordView);

                contentContainer.addView(confirmView);

                // A new account starts with seven unchecked permissions in an enabled, clickable
                // grid.
                contentContainer.addView(createPermissionSection("0000000", true, true, true));

                closeAction.setText(getUpperString(R.string.action_cancel));

                closeButton.addView(closeAction);

                confirmAction.setText(getUpperString(R.string.action_ok));

                confirmButton.addView(confirmAction);

                buttonContainer.addView(closeButton);

                buttonContainer.addView(gapView);

                buttonContainer.addView(confirmButton);

                // Each watcher re-checks the form on every text change, so OK turns on only while
                // isFormValid passes.
                usernameField.addTextChangedListener(new UsernameWatcher(confirmButton));

                // Removing the adapter means add mode offers no suggestions from existing user
                // names.
                usernameField.setAdapter(null);

                usernameField.setFocusable(true);

                usernameField.requestFocus();

                passwordField.addTextChangedListener(new PasswordWatcher(confirmButton, false));

                confirmField.addTextChangedListener(new ConfirmPasswordWatcher(confirmButton));

                break;

            case R.string.edit_account:

                title.append(getResString(R.string.app_confirm));

                contentContainer.addView(usernameView);

                contentContainer.addView(passwordView);

                contentContainer.addView(confirmView);

                closeAction.setText(getUpperString(R.string.action_cancel));

                // The grid is clickable only for user ids above 1. For example, editing user 1
                // shows its permissions without letting them change.
                contentContainer.addView(createPermissionSection(permission, true, true, userId > 1));

                closeButton.addView(closeAction);

                confirmAction.setText(getUpperString(R.string.action_ok));

                confirmButton.addView(confirmAction);

                buttonContainer.addView(closeButton);

                buttonContainer.addView(gapView);

                buttonContainer.addView(confirmButton);

                usernameField.addTextChangedListener(new UsernameWatcher(confirmButton));

                usernameField.setFocusable(false);

                usernameField.setEnabled(false);

                usernameField.setText(username);

                passwordField.addTextChangedListener(new PasswordWatcher(confirmButton, false));

                // The order matters. Setting the password fires its watcher while the confirm
                // field is still empty, so OK stays off. Setting the confirm text after its
                // watcher is attached makes the form valid and turns OK on.
                passwordField.setText(password);

                passwordField.setFocusable(true);

                passwordField.requestFocus();

                confirmField.addTextChangedListener(new ConfirmPasswordWatcher(confirmButton));

                confirmField.setText(password);

                break;

            case R.string.account_login:

                // Only login mode shows the username drop button.
                showUsernameButton.setVisibility(View.VISIBLE);

                contentContainer.addView(usernameView);

                contentContainer.addView(passwordView);

                contentContainer.addView(rememberCheck);

                // Login cannot be dismissed by back or an outside tap; the close button reads Exit
                // instead.
                cancelable = false;

                closeAction.setText(getUpperString(R.string.action_exit));

                closeButton.addView(closeAction);

                confirmAction.setText(getUpperString(R.string.action_ok));

                confirmButton.addView(confirmAction);

                buttonContainer.addView(closeButton);

                buttonContainer.addView(gapView);

                buttonContainer.addView(confirmButton);

                usernameField.setFocusable(false);

                usernameField.setText(username);

                // enabledOnValid is true here, so OK depends only on the password: at least four
                // characters that pass isValidText.
                passwordField.addTextChangedListener(new PasswordWatcher(confirmButton, true));

                passwordField.setFocusable(true);

                passwordField.requestFocus();

                break;

            case R.string.delete_account:

                // Delete shows the name in the title and the permissions read-only, and OK is
                // enabled straight away since there is nothing to type.
                title.append(" (" + username + ") " + getResString(R.string.app_confirm));

                contentContainer.addView(createPermissionSection(permission, false, false, false));

                closeAction.setText(getUpperString(R.string.action_cancel));

                closeButton.addView(closeAction);

                confirmAction.setText(getUpperString(R.string.action_ok));

                confirmButton.addView(confirmAction);

                buttonContainer.addView(closeButton);

                buttonContainer.addView(gapView);

                buttonContainer.addView(confirmButton);

                setEnabledWithAlpha(confirmButton, true);

                break;

            // The username field is not added to the layout in this mode, but it still gets the
            // username. isFormValid reads it, so OK enables only if that name is at least three
            // valid characters.
            case R.string.admin_password:

                cancelable = false;

                contentContainer.addView(passwordView);

                contentContainer.addView(confirmView);

                closeAction.setText(getUpperString(R.string.action_exit));

                closeButton.addView(closeAction);

                confirmAction.setText(getUpperString(R.string.action_ok));

                confirmButton.addView(confirmAction);

                buttonContainer.addView(closeButton);

                buttonContainer.addView(gapView);

                buttonContainer.addView(confirmButton);

                usernameField.setFocusable(false);

                usernameField.setText(username);

                passwordField.addTextChangedListener(new PasswordWatcher(confirmButton, false));

                passwordField.setFocusable(true);

                passwordField.requestFocus();

                confirmField.addTextChangedListener(new ConfirmPasswordWatcher(confirmButton));

                break;

            // Info mode has only an OK button and a read-only permission grid.
            case R.string.account_info:

                title.append(" (" + username + ")");

                contentContainer.addView(createPermissionSection(permission, false, false, false));

                confirmAction.setText(getUpperString(R.string.action_ok));

                confirmButton.addView(confirmAction);

                buttonContainer.addView(confirmButton);

                setEnabledWithAlpha(confirmButton, true);

                break;
        }

        // The sheet nests as header, then content, then buttons inside a padded vertical column,
        // which sits inside a NestedScrollView.
        final LinearLayout menuContainer = new LinearLayout(context);

        menuContainer.setOrientation(LinearLayout.VERTICAL);

        menuContainer.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        menuContainer.setPadding(displayHelper.dpToPx(10), displayHelper.dpToPx(10), displayHelper.dpToPx(10), displayHelper.dpToPx(10));

        menuContainer.setBackgroundResource(R.drawable.bg_alert_dialog);

        menuContainer.addView(headerContainer);

        menuContainer.addView(contentContainer);

        menuContainer.addView(buttonContainer);

        // The scroll view lets tall content scroll, since the inner permission grid does not
        // scroll by itself.
        final NestedScrollView scrollView = new NestedScrollView(context, null);

        scrollView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        scrollView.setPadding(displayHelper.dpToPx(10), displayHelper.dpToPx(10), displayHelper.dpToPx(10), displayHelper.dpToPx(10));

        scrollView.addView(menuContainer);

        try {

            contentView = scrollView;

            // Width comes from updateWidth, so the sheet is never wider than the shorter screen
            // side.
            contentView.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, WRAP_CONTENT));

            dialog = new BottomSheetDialog(context, R.style.AppTheme_BottomSheetDialog, true);

            dialog.setContentView(scrollView);

            // Both listeners are this instance; onDismiss is where the per-display state is
            // cleared.
            dialog.setOnShowListener(mDialog);

            dialog.setOnDismissListener(mDialog);

            // Outside-touch and back cancellation both follow the mode's cancelable flag.
            dialog.setCanceledOnTouchOutside(cancelable);

            dialog.setCancelable(cancelable);

            dialog.show();

       } catch (Exception e) {

            // If building or showing fails, onDismiss may never run. The state is reset here as
            // well so busy does not block every later showDialog call.
            dismissDialog();

            this.mode = userId = failedAttempts = 0;

            busy = false;
        }
    }

    /**
     * Intentionally empty: nothing needs to happen when the sheet appears.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {}

    /**
     * Gives pressed feedback to the close and confirm buttons and ignores clicks that arrive after
     * the sheet has closed.
     */
    @Override
    public void onClick(View v) {

        //Return if dialog equals null or is not visible
        if(!isShowing()) return;

        //Configure click background
        v.setBackgroundResource(R.drawable.bg_item_pressed);

        //Disable view click
        v.setEnabled(false);

        // One runnable is queued to the view straight away and another after 100 ms, which also
        // bounds how soon a second tap can register after the view was disabled.
        v.post(new PressedReset(this, v));

        v.postDelayed(new ReEnableClick(this, v), 100L);
    }

    /**
     * Dismisses only while showing; the dismiss listener then does the state reset.
     */
    public void dismissDialog() {
        if(isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Zeroing failedAttempts here means each new display starts the attempt count again.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        mode = userId = failedAttempts = 0;

        busy = false;
    }

    /**
     * Uses the shorter screen side. For example, a 1080 by 2340 screen gives 1080 in either
     * orientation.
     */
    public void updateWidth() {

        dialogWidth = Math.min(displayHelper.getScreenWidth(), displayHelper.getScreenHeight());

        if(isShowing()) {
            // An open sheet gets the new width through its existing layout params.
            contentView.getLayoutParams().width = dialogWidth;
        }
    }

    /**
     * The database read and the comparison run on a new thread. The outcome comes back through
     * VerifyResultHandler on the main looper.
     */
    public void startVerification(final int uid, final String username, final String cleartext, final ShopDatabase db) {
        new Thread(new PasswordCheckTask(this, uid, username, db, cleartext)).start();
    }

    /**
     * The item view must be an AppCompatCheckBox, and onCreateViewHolder supplies exactly that.
     */
    public static class CheckViewHolder extends RecyclerView.ViewHolder {

        //The check box instance
        public final AppCompatCheckBox checkBox;

        /**
         * Constructor.
         * */
        public CheckViewHolder(final View itemView) {

            super(itemView);

            checkBox = (AppCompatCheckBox) itemView;
        }
    }

    /**
     * Holds one entry per checkbox id, in checkboxIds order. The adapter binds it to a checkbox,
     * and buildPermissionMask reads its checked flag.
     */
    public static class PermissionItem {

        //Whether to allow checkbox click of not
        public boolean clickable;

        //Whether to allow checkbox isEnabled or not
        public boolean enabled;

        //Whether to allow checkbox isChecked or not
        public boolean checked;

        //String resource id
        public int permissionId;
    }

    /**
     * A two-column vertical grid that refuses to scroll either way, so the grid lays out at full
     * height and the outer NestedScrollView handles scrolling. Predictive item animations are
     * turned off.
     */
    public static class GridLayoutManagerCompat extends GridLayoutManager {

        /**
         * Constructor.
         * */
        public GridLayoutManagerCompat(final Main context) {
            super(context, 2, RecyclerView.VERTICAL, false);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public boolean canScrollHorizontally() {
           return false;
        }

        @Override
        public boolean canScrollVertically() {
           return false;
        }
    }

    /**
     * Returns the trimmed text, or null when the field is null.
     */
    public static String readText(LoginDialog instance, final AppCompatEditText field) {
        return field != null ? String.valueOf(field.getText()).trim():null;
    }

    /**
     * Returns false until all three fields exist. After that, every text must pass isValidText,
     * the username needs at least 3 characters, the password at least 4, and the confirmation must
     * match exactly.
     */
    public static boolean isFormValid(LoginDialog instance) {

        if(instance.usernameField == null || instance.passwordField == null || instance.confirmField == null) {
            return false;
        }

        final String password = String.valueOf(instance.passwordField.getText());

        final String confirmation = String.valueOf(instance.confirmField.getText());

        final String username = String.valueOf(instance.usernameField.getText());

        // For example, "bob" with "1234" and "1234" passes. "ab" fails the length rule. "1234"
        // against "12345" fails the match. Lengths count the untrimmed text.
        return instance.isValidText(username) &&
                instance.isValidText(password) &&
                 instance.isValidText(confirmation) &&
                  username.length() >= 3 &&
                    password.length() >= 4 &&
                      password.equals(confirmation);
    }

    /**
     * Dims the view to half opacity when disabled, matching setEnabledWithAlpha.
     */
    public static void applyEnabledState(LoginDialog instance, final View view, final boolean enabledInput) {
        view.setAlpha(enabledInput? 1 : 0.5f);
        view.setEnabled(enabledInput);
    }

    /**
     * Watches the password field. In login mode it checks only the password; in the other modes it
     * checks the whole form.
     */
    public class PasswordWatcher implements TextWatcher {

        public final View view;

        public final boolean enabledOnValid;

        /**
         * Constructor.
         * */
        PasswordWatcher(final View view, final boolean enabledOnValid) {

            this.view = view;

            this.enabledOnValid = enabledOnValid;

            // The constructor registers the watcher on passwordField itself.
            passwordField.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence fieldText, int start, int before, int count) {

            // fieldText is the full current password text, not the changed part.
            final String confirmText = String.valueOf(fieldText);

            final boolean enabledInput = isValidText(confirmText) &&
                    confirmText.length() >= 4;

            // For example, in login mode "abc" keeps OK off and "abcd" turns it on; in other modes
            // the result of isFormValid decides.
            applyEnabledState(mDialog, view, enabledOnValid ?
                    enabledInput: isFormValid(mDialog));
        }
    }

    /**
     * Re-checks the whole form whenever the confirmation changes. The constructor registers the
     * watcher on confirmField.
     */
    public class ConfirmPasswordWatcher implements TextWatcher {

        public final View view;

        /**
         * Constructor.
         * */
        ConfirmPasswordWatcher(final View view) {

            this.view = view;

            confirmField.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence fieldText, int start, int before, int count) {

            applyEnabledState(mDialog, view, isFormValid(mDialog));
        }
    }

    /**
     * Re-checks the whole form whenever the username changes. The constructor registers the
     * watcher on usernameField.
     */
    public class UsernameWatcher implements TextWatcher {

        public final View view;

        /**
         * Constructor.
         * */
        UsernameWatcher(final View view) {

            this.view = view;

            usernameField.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence fieldText, int start, int before, int count) {

            applyEnabledState(mDialog, view, isFormValid(mDialog));
        }
    }

    /**
     * Runs on a worker thread. It reads the stored record for uid, compares it with the typed name
     * and password, and posts the outcome to the main thread.
     */
    public static class PasswordCheckTask implements Runnable {

        //Username
        private final String username;

        //Password
        private final String password;

        //Permission string read from the record
        private String permission;

        //User id
        private final int uid;

        //LoginDialog instance
        private final LoginDialog dialog;

        //Database access
        private final ShopDatabase mDb;

        /**
         * Constructor.
         * */
        protected PasswordCheckTask(
                final LoginDialog instance,
                final int id,
                final String name,
                final ShopDatabase db,
                final String clearText) {

            dialog = instance;

            uid = id;

            username = name;

            mDb = db;

            password = clearText;
        }

            @Override
            public void run() {

                // The handler is bound to the main looper, so handleMessage runs on the UI thread
                // even though it is created on this worker thread.
                final VerifyResultHandler handler = new VerifyResultHandler(this, dialog.mLooper);

                // The returned columns are matched to UserColumns.columns by position, so both
                // arrays must be in the same order and of the same length.
                final String[] rows = mDb.getAdminRecord(uid);

                boolean result = false;

                int index = 0;

                // The uid case assigns result while the username and password cases only AND into
                // it. The uid column must therefore come before the other two, or their checks
                // would be overwritten.
                for (String column : UserColumns.columns) {

                    switch (column) {

                        case "permission":

                            permission = rows[index];

                            break;

                        case "uid":

                            // A uid column that is not numeric throws here, ending the thread
                            // before any message is sent.
                            result = uid == Integer.parseInt(rows[index]);

                            break;

                        case "username":

                            result = result && username.equals(rows[index]);

                            break;

                        case "password":

                            // The stored password is Base64-encoded. It is decoded and then
                            // compared exactly, case included, with the typed text.
                            result = result && password.equals(dialog.cipher.decodeBase64(rows[index]));

                            break;
                    }

                    ++index;
                }

                final Message msg = handler.obtainMessage();

                final Bundle bundle = new Bundle();

                // The permission string is sent even when the check fails; the handler uses it
                // only on success.
                bundle.putString("permission", permission);

                bundle.putBoolean("password", result);

                msg.setData(bundle);

                handler.sendMessage(msg);
            }

        /**
         * Applies the check result on the main thread: on success it sets the login state, and on
         * failure it counts the attempts.
         */
        public class VerifyResultHandler extends Handler {

            //PasswordCheckTask object
            private final PasswordCheckTask task;

            /**
             * Constructor.
             * */
            public VerifyResultHandler(final PasswordCheckTask task, Looper looper) {

                super(looper);

                this.task = task;
            }

            @Override
            public void handleMessage(final Message msg) {

                // The remember choice is read at result time, so a change made while the check was
                // running still counts.
                final boolean remember = task.dialog.rememberCheck != null
                        && task.dialog.rememberCheck.isChecked();

                final Bundle bundle = msg.getData();

                final boolean verified = bundle.getBoolean("password", false);

                if (verified) {

                    // The verified record's mask becomes the activity's active permissions before
                    // the screen checks below use it.
                    task.dialog.context.permissionFlags = bundle.getString("permission");

                    // For the screens listed, the current screen falls back to 0 when the new
                    // flags lack the permission paired with it. Other screen values are left as
                    // they are.
                    switch (AdminSession.currentScreen) {

                        default:break;

                        case 5:

                            if(!task.dialog.context.permissionGranted(R.string.perm_administrator)) {
                                AdminSession.currentScreen = 0;
                            }

                            break;

                        case 1:

                            if(!task.dialog.context.permissionGranted(R.string.perm_report)) {
                                AdminSession.currentScreen = 0;
                            }

                            break;

                        case 2:

                            if(!task.dialog.context.permissionGranted(R.string.perm_restore)) {
                                AdminSession.currentScreen = 0;
                            }

                            break;

                        case 3:

                            if(!task.dialog.context.permissionGranted(R.string.perm_setting)) {
                                AdminSession.currentScreen = 0;
                            }

                            break;
                    }

                    AdminSession.selectAdmin(task.uid);

                    AdminSession.currentAdminName = task.username;

                    // A successful login can only turn the saved-login setting on; it never clears
                    // it here.
                    if(remember) {
                        task.dialog.settings.setSavedLogin(true);
                    }

                    task.dialog.settings.setLastAdminId(task.uid);

                    new Thread(new SettingsSync(task.dialog.context)).start();

                } else {

                    // A failed check clears the active permissions to all zeros.
                    task.dialog.context.permissionFlags = "0000000";

                    // For example, the first and second failures show an alert and raise the count
                    // from 0 to 1 and then to 2. The third failure reaches the else branch.
                    if(task.dialog.failedAttempts < 2) {

                        if(remember) {
                            task.dialog.rememberCheck.setChecked(false);

                            task.dialog.settings.setSavedLogin(false);
                        }

                        task.dialog.alertPanel.showAlert(R.drawable.ic_action_error,
                                R.string.action_error,
                                task.dialog.context.getString(R.string.msg_invalid_password),
                                true);

                        // The early return keeps the sheet open, so the count carries over to the
                        // next try.
                        task.dialog.failedAttempts++;

                        //Keep the dialog open for another attempt
                        return;

                    } else {

                        // Once the attempt limit is reached, an error dialog appears and the code
                        // falls through to dismiss, and onDismiss resets the count.
                        task.dialog.editDialog.showDialog(R.drawable.ic_action_error,
                                R.string.action_error,
                                task.dialog.context.getString(R.string.msg_invalid_password_attempt),
                                null,
                                null,
                                null,
                                null);
                    }
                }

                // Reached after a success or the final failure.
                task.dialog.dismissDialog();
            }
        }
    }

    /**
     * Builds mPermissions from a mask string and keeps it in step with checkbox clicks. The
     * administrator box checks or clears all the others.
     */
    public class PermissionAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        /**
         * Constructor.
         * */
        PermissionAdapter(String permission, final boolean enabled, final boolean clickable) {

            mPermissions = new ArrayList<>(totalCheckboxes);

            // When the logged-in admin is user 1 and the dialog shows user 1, every box is
            // disabled.
            final boolean isCurrentMainAdmin = AdminSession.currentAdminId == userId && userId == 1;

            // A leading '1' marks an administrator, whose boxes all show as checked.
            final boolean admin = permission.startsWith("1");

            PermissionItem checkbox;

            int index = 0;

            for (int id : checkboxIds) {

                checkbox = new PermissionItem();

                // With the administrator bit set, only the administrator box stays enabled. For
                // example, "1000000" shows all seven checked with only the first one active.
                checkbox.enabled = enabled && !isCurrentMainAdmin && (!admin || id == R.string.perm_administrator);

                // The mask must have at least one character per checkbox. charAt is reached for
                // every box unless the mask starts with '1'.
                checkbox.checked = admin || "1".equals(String.valueOf(permission.charAt(index)));

                checkbox.clickable = clickable;

                checkbox.permissionId = id;

                mPermissions.add(checkbox);

                index++;
            }
        }

        @Override
        public int getItemCount() {
            return mPermissions.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int index) {

            final PermissionItem entry = mPermissions.get(index);

            final int id = entry.permissionId;

            final AppCompatCheckBox checkBox = ((CheckViewHolder) holder).checkBox;

            // The listener is re-attached on each bind, and setId stores the string id that
            // onClick uses to find the entry.
            checkBox.setOnClickListener(this);

            checkBox.setClickable(entry.clickable);

            checkBox.setChecked(entry.checked);

            checkBox.setEnabled(entry.enabled);

            checkBox.setText(id);

            checkBox.setId(id);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {

            final AppCompatCheckBox checkBox = new AppCompatCheckBox(context, null);

            return new CheckViewHolder(checkBox);
        }

        /**
         * Reads the state the checkbox already toggled to, writes it into mPermissions, then
         * rebinds every row.
         */
        @Override
        public void onClick(View view) {

            final AppCompatCheckBox checkBox = (AppCompatCheckBox) view;

            final int id = checkBox.getId();

            final boolean checked = checkBox.isChecked();

            // The administrator box is recognised by comparing resource strings, not ids.
            if(getStringRes(mDialog, id).equals(getStringRes(mDialog, R.string.perm_administrator))) {

                for (final PermissionItem entry : mPermissions) {

                    // Checking administrator checks every box and disables all but itself.
                    // Clearing it clears and re-enables every box.
                    entry.enabled = entry.permissionId == id || !checked;

                    entry.checked = checked;
                }

            } else {

                // Any other box updates only its own entry and leaves the rest unchanged.
                for (PermissionItem entry : mPermissions) {

                    if (entry.permissionId == id) {
                        entry.checked = checked;

                        break;
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Supplies username suggestions from arrays that it manages itself rather than from
     * ArrayAdapter's own list. getCount, getItem and the filter all read filteredNames.
     */
    public class UsernameAdapter extends ArrayAdapter implements Filterable, View.OnClickListener, AdapterView.OnItemClickListener {

        //User ids, each at the position of its name in sourceNames
        public String[] uids;

        /**
         * The full list of names that filtering searches and that item clicks are mapped back to.
         */
        public String[] sourceNames;

        public final UsernameAdapter mAdapter;

        public final LoginDialog loginDialog = LoginDialog.this;

        //The view this adapter was created for
        public final View anchor;

        //Filtered stringified array of usernames
        public String[] filteredNames;

        //The auto suggest field
        public AppCompatAutoCompleteTextView dropdown;

        /**
         * Constructor.
         * */
        UsernameAdapter(final View view) {

            super(context, R.layout.main_hint);

            mAdapter = this;

            anchor = view;

            // All three arrays start as the same empty array, so counts, filtering and clicks work
            // before loading finishes.
            uids = sourceNames = filteredNames = new String[]{};

            // Loading runs on a new thread started from the constructor.
            new Thread(new LoadSuggestionsTask(this)).start();
        }

        @Override
        public int getCount() {
            return filteredNames.length;
        }

        /**
         * ArrayAdapter's getView takes its text from the overridden getItem, so rows show
         * filteredNames. The main_hint layout's root must be a TextView for the cast to hold.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            //Configure auto drop-down ui
            parent.setBackgroundResource(R.drawable.bg_alert_dialog);

            final TextView textView = (AppCompatTextView) (super.getView(position, view, parent));

            textView.setPadding(displayHelper.dpToPx(10), displayHelper.dpToPx(5), displayHelper.dpToPx(10), displayHelper.dpToPx(5));

            textView.setGravity(Gravity.CENTER_VERTICAL);

            textView.setTextSize(textSize);

            textView.setTextColor(textColor);

            return textView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

            // The clicked position refers to filteredNames. It is mapped back to an index in
            // sourceNames to find the matching uid. If the name is not found, indexOf returns -1
            // and nothing happens.
            index = java.util.Arrays.asList(sourceNames).indexOf(String.valueOf(getItem(index)));

            if (index >= 0 && uids.length > index) {

                final int uid = displayHelper.parseIntSafe(uids[index]);

                // A uid above zero becomes the dialog's userId, and that user's permissions are
                // loaded on a new thread.
                if(uid > 0) {
                    userId = uid;

                    new Thread(new SelectPermissionTask(this, uid)).start();
                }

                // Choosing a different user clears any password already typed.
                if(passwordField != null) {
                    passwordField.setText(null);
                }
            }
        }

        /**
         * Returns a new Filter on each call. Filtering happens on the filter's worker thread and
         * publishing on the UI thread.
         */
        @Override
        public Filter getFilter() {

            return new Filter() {

                @Override
                public FilterResults performFiltering(CharSequence key) {

                    final FilterResults result = new FilterResults();

                    final String name = String.valueOf(key);

                    // A key that fails isValidText, such as an empty field or the text "null" from
                    // a null key, returns a result with count 0.
                    if(isValidText(name)) {

                        final ArrayList<String> usernames = new ArrayList<>();

                        for (String input : sourceNames) {

                            // Matches are case-insensitive substrings. For example, "an" matches
                            // "Anna" and "Dan".
                            if(isValidText(input)
                                    && input.toLowerCase().contains(name.toLowerCase())) {

                                usernames.add(input.trim());
                            }
                        }

                        final String[] matches = usernames.toArray(new String[0]);

                        result.values = matches;
                        result.count = matches.length;

                        usernames.clear();
                    }
                    return result;
                }

                // For example, with names "Anna" and "Ben": the key "an" leaves "Anna", the key
                // "x" leaves nothing, and an empty key shows both.
                @Override
                public void publishResults(CharSequence key, FilterResults result) {

                    // No match empties the list; a cleared field offers every name again.
                    mAdapter.filteredNames = result != null && result.count > 0 ? (String[]) result.values
                            : isValidText(String.valueOf(key)) ? new String[0] : sourceNames;

                    mAdapter.notifyDataSetChanged();
                }
            };
        }

        /**
         * Positions past the filtered list return null instead of throwing.
         */
        @Override
        public Object getItem(int position) {
            return position < filteredNames.length ? filteredNames[position] : null;
        }

        /**
         * Opens the suggestion list when a dropdown view has been assigned.
         */
        @Override
        public void onClick(View v) {
            if (dropdown != null) {
                dropdown.showDropDown();
            }
        }
    }

    /**
     * All three checks are needed: the sheet exists, it is on screen, and content was attached to
     * it.
     */
    public final boolean isShowing() {
        return dialog != null && dialog.isShowing() && contentView != null;
    }

    /**
     * The record layout is uid, username, Base64 password, permission at indexes 0 to 3. A null
     * record or an unknown key gives an empty string.
     */
    public final String getField(final String key) {

        if(dialogElements == null) return "";

        String value = "";

        switch (key) {

            case "uid":

                value = dialogElements[0];

                break;

            case "username":

                value = dialogElements[1];

                break;

            case "password":

                // The password is returned decoded, so callers see the clear text.
                value = cipher.decodeBase64(dialogElements[2]);

                break;

            case "permission":

                value = dialogElements[3];

                break;
        }

        return value;
    }

    public static String getStringRes(LoginDialog instance, final int resId) {
        return instance.context.getString(resId);
    }

    /**
     * Uppercases with the default locale. A non-positive id returns null.
     */
    public final String getUpperString(final int resId) {
        return resId > 0 ? context.getString(resId).toUpperCase() : null;
    }

    public final String getResString(final int resId) {
        return context.getString(resId);
    }

    /**
     * Makes a 48 dp high clickable row for a button label. Clicks go to this dialog, and the id
     * distinguishes the buttons.
     */
    public final LinearLayout createButton(final int id) {

        final LinearLayout layout = new LinearLayout(context);

        layout.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, displayHelper.dpToPx(48)));

        layout.setPadding(displayHelper.dpToPx(10), 0, displayHelper.dpToPx(10), 0);

        layout.setGravity(Gravity.CENTER);

        layout.setOnClickListener(mDialog);

        layout.setId(id);

        return layout;
    }

    /**
     * Styles a bold 14-unit label in the text colour for the action buttons.
     */
    public final AppCompatTextView createStyledTextView() {

        final AppCompatTextView themedView = new AppCompatTextView(context, null);

        themedView.setPadding(displayHelper.dpToPx(10), 0, displayHelper.dpToPx(10), 0);

        themedView.setTypeface(Typeface.DEFAULT_BOLD);

        themedView.setTextSize(14);

        themedView.setTextColor(textColor);

        return themedView;
    }

    /**
     * Wraps a non-scrolling two-column checkbox grid under an optional heading. Creating the
     * adapter replaces mPermissions.
     */
    public final View createPermissionSection(final String permission, final boolean title, final boolean enabled, final boolean clickable) {

        final PermissionAdapter adapter = new PermissionAdapter(permission, enabled, clickable);

        final GridLayoutManagerCompat layoutManager = new GridLayoutManagerCompat(context);

        final RecyclerView recyclerView = new RecyclerView(context, null);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // Keeps one offscreen item view cached.
        recyclerView.setItemViewCacheSize(1);

        final TextView titleView = new AppCompatTextView(context, null);

        titleView.setPadding(displayHelper.dpToPx(5), 0, 0, 0);

        titleView.setVisibility(title ? View.VISIBLE : View.GONE);

        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        titleView.setTextSize(16);

        titleView.setTextColor(accentColor);

        titleView.setText(R.string.perm_title);

        final LinearLayout container = new LinearLayout(context);

        container.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        container.setOrientation(LinearLayout.VERTICAL);

        container.addView(titleView);

        container.addView(recyclerView);

        return container;
    }

    /**
     * Rejects null, text starting with a space, empty or blank text, and the literal "null" that
     * String.valueOf gives for a null value. For example, "bob " passes but " bob" does not.
     */
    public final boolean isValidText(final String value) {

        if(value != null && !value.startsWith(" ")) {

            final String trimmed = value.trim();

            return !trimmed.isEmpty() && !trimmed.equals("null");

        } else return false;
    }

    public final void setEnabledWithAlpha(final View view, final boolean isEnabled) {
        view.setAlpha(isEnabled ? 1.0f:0.5f);
        view.setEnabled(isEnabled);
    }

    /**
     * Builds the mask in checkboxIds order, one digit per box. A missing or wrongly sized list
     * gives "0000000".
     */
    public static String buildPermissionMask(LoginDialog instance) {

        if(instance.mPermissions == null || instance.mPermissions.size() != instance.totalCheckboxes) {
            return "0000000";
        }

        final StringBuilder mask = new StringBuilder();

        for (PermissionItem item : instance.mPermissions) {
            mask.append(item != null && item.checked ? "1" : "0");
        }

        final String base = mask.toString();

        // For example, [0,1,0,0,1,0,1] gives "0100101", and any mask with the administrator bit
        // set becomes all ones.
        return base.startsWith("1") ? "1111111":base;
    }

    /**
     * Needs a database and a record whose length equals the column count. Otherwise the sheet
     * closes and a retry runs on the main looper after 100 ms.
     */
    public static void login(LoginDialog instance, final int uid, final String username, final String clearText, final String base64Text, final boolean remember) {

        final int size = UserColumns.columns.length;

        if(instance.shopDb == null || instance.dialogElements == null || instance.dialogElements.length != size) {

            instance.dismissDialog();

            new Handler(instance.mLooper).postDelayed(new ShowDialogRetry(instance), 100L);

            return;
        }

        // With the preconditions met, the login work runs on a new thread.
        new Thread(new LoginTask(
                instance,
                uid,
                username,
                base64Text,
                size,
                clearText,
                remember
        )).start();
    }
}
