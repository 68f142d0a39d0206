/*
 * Builds and runs a bottom-sheet form for adding, editing or cloning a workshop entry. open uses
 * isOpening to refuse a second call, stores the caller's views and database, and then either
 * starts UserDataLoader or shows an empty form. showEditDialog lays out one labelled auto-complete
 * editor per fieldIds entry, and readOnly chooses which rows show and accept input.
 * SuggestionAdapter loads suggestions per column on worker threads, and tapping one starts the
 * LookupTask chain that prefills name, address and contact. The device and complaints watchers
 * gate the save button, and onDismiss clears isOpening so the next open can proceed.
 */
package app.workshop;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import app.core.Constants;
import app.model.ListenerSource;
import app.report.calendar.OptionsFragment;
import app.report.calendar.UserListFragment;
import app.util.CapitalizeWatcher;
import app.util.CurrencyFormatter;
import app.util.DateFormatter;
import app.viewmodel.FormViewModel;
import app.viewmodel.ToolbarViewModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Acts as its own show, dismiss, click and item-click listener, so one instance serves one sheet
 * at a time; its fields are rebound by each open rather than kept per dialog.
 */
public class EntryDialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Alias of this, passed wherever the dialog registers itself as a listener on editors, buttons
     * and the sheet.
     */
    public final EntryDialog       self              = this;
    public final AlertPanel        alertPanel;
    public       ListenerSource    listenerSource;
    public final DateFormatter     dateFormatter;
    /**
     * Supplies getIdOffset for the shown id, and uidIndex and enterIndex for validating edits and
     * clones.
     */
    public final FormViewModel     recordCountModel;
    public final ToolbarViewModel  toolbarModel;
    /**
     * fieldWidth is the fixed label column width, derived from textSize. fieldCount is the number
     * of label ids and the length every fields array must have.
     */
    public final int               fieldWidth,
                                   statusColor,
                                   accentColor,
                                   fieldCount,
                                   cancelColor;
    public       BottomSheetDialog       dialog;
    /**
     * inputFields holds one editor per fieldIds entry at the same index and is reallocated by each
     * open. prefillFields is set by LookupResultHandler to the name, address and contact editors,
     * in that order.
     */
    public       AppCompatAutoCompleteTextView[] inputFields, prefillFields;
    public       int[] fieldIds;
    public final Looper      looper;
    public final DeviceInfo       deviceInfo;
    public       LinearLayout[] layoutRows;
    public       OptionsFragment   options;
    public final IdGenerator idGenerator;
    public       ShopDatabase      database;
    public final AppPrefs    prefs;
    public final CurrencyFormatter currencyFormatter;
    /**
     * deviceValid and complaintsValid together gate the save button. isOpening is true from open
     * until the sheet is dismissed or fails to show, and while it is set a second open is refused.
     */
    public       boolean     deviceValid,
            complaintsValid,
            isOpening,
            hasSource,
            isEdit,
            isClone;
    public       AppCompatImageView statusIcon;           public View[] actionViews;
    public final Main   context;           public UserListFragment userList;
    /**
     * recordId is added to getIdOffset to form the shown id. dialogWidth is recomputed by
     * updateWidth.
     */
    public       int     recordId, dialogWidth;
    public final int     textSize, textColor;
    public       BottomSheetController bottomSheetController;
    public       View        contentView;

    /**
     * Captures the main looper for handlers that worker threads create, and resolves the colors
     * and field list once. All of these are final, so they cannot change for this instance.
     */
    public EntryDialog(Main context,
                AppPrefs prefs,
                DateFormatter dateFormatter,
                IdGenerator idGenerator,
                CurrencyFormatter currencyFormatter,
                AlertPanel alertPanel,
                FormViewModel recordCountModel,
                ToolbarViewModel toolbarModel,
                int textSize,
                int textColor) {
        this.context = context;
        looper = context.getMainLooper();
        this.prefs = prefs;
        deviceInfo = prefs.deviceInfo;
        this.dateFormatter = dateFormatter;
        this.idGenerator = idGenerator;
        this.currencyFormatter = currencyFormatter;
        this.alertPanel = alertPanel;
        this.recordCountModel = recordCountModel;
        this.toolbarModel = toolbarModel;
        this.textSize = textSize;
        this.textColor = textColor;
        // cancelColor also marks contact suggestions that have a pending entry.
        cancelColor = deviceInfo.getThemeColor(context, R.color.cancel);
        fieldWidth = prefs.computeTextSize(textSize);
        // The red palette is used when the read theme is enabled and green otherwise. It is chosen
        // only here, so toggling the theme later does not recolor an existing instance.
        statusColor = deviceInfo.getThemeColor(context, prefs.isReadThemeEnabled() ?
                R.color.reds : R.color.greens);
        accentColor = deviceInfo.getThemeColor(context, prefs.isReadThemeEnabled() ?
                R.color.red : R.color.green);
        // This order defines the layout of every fields array and of inputFields.
        fieldIds = prefs.getUserLabelIds();
        fieldCount = fieldIds.length;
        // Sets dialogWidth before any sheet is built; dialog is still null here, so only the width
        // is computed.
        updateWidth();
    }

    /**
     * When isInputValid accepts fields, the write runs on a worker thread through DatabaseUpdater,
     * with action passed unchanged. Otherwise a no-data error alert is shown and the sheet closes
     * without saving.
     */
    public static void saveRecord(EntryDialog entryDialog, int action, String[] fields) {
        if (entryDialog.isInputValid(fields)) {
            new Thread(new DatabaseUpdater(entryDialog, fields, action)).start();
        } else {
            entryDialog.alertPanel.showAlert(R.drawable.ic_action_error,
                    R.string.action_error,
                    entryDialog.resString(R.string.no_data),
                    false);
            entryDialog.dismissDialog();
        }
    }

    /**
     * Greys out and disables saveButton, the save button that the two watchers pass in.
     * The hint is set on disable, and enabling leaves it in place.
     */
    public static void updateFieldState(EntryDialog entryDialog,
                                         AppCompatAutoCompleteTextView editor,
                                         View saveButton,
                                         boolean enabled) {
        if (!enabled) {editor.setHint(R.string.hint_editor);}
        saveButton.setAlpha(enabled ? 1.f : .5f);
        saveButton.setEnabled(enabled);
    }

    /**
     * Returns true only when amount is filled and the text from trimDecimal parses as a
     * BigDecimal. A parsed value rounded with setScale(2, HALF_UP) always gives non-blank digits,
     * so parsing decides the result. If trimDecimal yields 12.345, the check sees 12.35 and
     * passes; abc throws and gives false, as does any other exception.
     */
    public static boolean isValidAmount(EntryDialog entryDialog, String amount) {
        if (entryDialog.isFilled(amount)) {
            try {
                return entryDialog.isFilled(
                        new BigDecimal(
                                entryDialog.deviceInfo.trimDecimal(amount.trim())
                        ).setScale(2, RoundingMode.HALF_UP).toPlainString());
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Builds the form from fields, which needs at least fieldCount entries in fieldIds order. A
     * null entry shows as empty. readOnly swaps which rows appear and which editors accept input.
     * isReadOnly locks the rows that readOnly would open. The result is shown as a BottomSheetDialog.
     */
    public final void showEditDialog(String[] fields,
                                boolean readOnly,
                                boolean setFocus,
                                boolean isReadOnly) {
        AppCompatImageView titleIcon = new AppCompatImageView(context);
        titleIcon.setPadding(
                deviceInfo.dpToPx(10), deviceInfo.dpToPx(10),
                deviceInfo.dpToPx(10), deviceInfo.dpToPx(10)
        );
        // Clone takes precedence over edit, and edit over add, for both the icon and the title.
        titleIcon.setImageResource(isClone ? R.drawable.ic_action_clone :
                isEdit ? R.drawable.ic_action_edit :
                        R.drawable.ic_action_add);
        AppCompatTextView titleText = createLabel(
                resString(isClone ? R.string.action_clone :
                        isEdit ? R.string.action_edit : R.string.action_add));
        titleText.setPadding(deviceInfo.dpToPx(5), 0, 0, 0);
        // The confirm text is appended to the action title inside the same label.
        titleText.append(resString(R.string.app_confirm));
        titleText.setTextSize(18);
        titleText.setTextColor(statusColor);
        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        headerRow.addView(titleIcon);
        headerRow.addView(titleText);
        LinearLayout inputContainer = new LinearLayout(context);
        inputContainer.setPadding(
                deviceInfo.dpToPx(10), deviceInfo.dpToPx(5),
                deviceInfo.dpToPx(10), deviceInfo.dpToPx(5));
        inputContainer.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        inputContainer.setOrientation(LinearLayout.VERTICAL);
        // Formatted once, before the loop, for use by the enter field when its stored value is
        // unfilled.
        String currentTime = dateFormatter.formatDateTime();
        // fields is read in step with fieldIds, so fields[i] is the stored value of the field
        // labelled fieldIds[i].
        for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
            int fieldId = fieldIds[fieldIndex];
            LinearLayout fieldRow = new LinearLayout(context);
            fieldRow.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            AppCompatTextView fieldLabel = createLabel(resString(fieldId));
            fieldLabel.setLayoutParams(
                    new LinearLayout.LayoutParams(fieldWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            AppCompatTextView colonLabel = createLabel(":");
            colonLabel.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
            // Each editor is inflated fresh from edit_auto, and the cast requires that layout's
            // root to be an AppCompatAutoCompleteTextView.
            AppCompatAutoCompleteTextView inputEditor =
                    (AppCompatAutoCompleteTextView) View.inflate(context, R.layout.edit_auto, null);
            inputEditor.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            inputEditor.setPadding(deviceInfo.dpToPx(5), 0, deviceInfo.dpToPx(5), deviceInfo.dpToPx(10));
            inputEditor.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Default input type for fields that no case below overrides. The text cases replace
            // it, for example with multi-line input for long text or character caps for name and
            // serial.
            inputEditor.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Picking a suggestion starts the prefill lookup only when adding. Edit and clone
            // editors get no item listener, so no lookup runs for them.
            inputEditor.setOnItemClickListener(isClone || isEdit ? null : self);
            inputEditor.setGravity(Gravity.START | Gravity.TOP);
            // Suggestions appear after two typed characters; the amount fields lower this to one.
            inputEditor.setThreshold(2);
            inputEditor.setTextSize(textSize);
            inputEditor.setTextColor(textColor);
            // The enter and id cases below may replace this text.
            inputEditor.setText(fields[fieldIndex]);
            // The label's string resource id also serves as the view id. The save-button loop and
            // LookupResultHandler read it back with getId to recognise fields.
            inputEditor.setId(fieldId);
            // Two groups mirror each other. Address, complaints, contents, device, name and serial
            // are editable only when readOnly is false. Commission, cost, price, damaged, modal,
            // notes and warranty are editable only when readOnly is true and isReadOnly is false.
            // Contact is editable in every mode.
            switch (fieldId) {
                case R.string.user_address: {
                    inputEditor.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // The fourth argument decides whether a SuggestionLoader thread fills this
                    // adapter, so address suggestions load only when the row is editable.
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "address",
                                    false,
                                    !readOnly));
                    inputEditor.addTextChangedListener(
                            new CapitalizeWatcher(inputEditor, false));
                    inputEditor.setEnabled(!readOnly);
                    break;
                }
                // Amount fields use the phone keypad and a threshold of one, and show
                // currency-formatted suggestions (third argument true).
                case R.string.user_commission: {
                    inputEditor.setThreshold(1);
                    inputEditor.setInputType(InputType.TYPE_CLASS_PHONE);
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "commission",
                                    true,
                                    readOnly));
                    // Editable when readOnly is true and isReadOnly is false; when both are true
                    // the field is shown but locked.
                    inputEditor.setEnabled(readOnly && !isReadOnly);
                    inputEditor.setMaxLines(1);
                    break;
                }
                case R.string.user_complaints: {
                    inputEditor.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "complaints",
                                    false,
                                    !readOnly));
                    inputEditor.addTextChangedListener(
                            new CapitalizeWatcher(inputEditor, false));
                    inputEditor.setEnabled(!readOnly);
                    break;
                }
                // Contact is editable and loads suggestions in every mode, and its adapter is the
                // only one that colors matches by pending entries.
                case R.string.user_contact: {
                    inputEditor.setInputType(InputType.TYPE_CLASS_PHONE);
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "contact",
                                    false,
                                    true
                            ));
                    inputEditor.setEnabled(true);
                    inputEditor.setMaxLines(1);
                    break;
                }
                case R.string.user_contents: {
                    inputEditor.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "contents",
                                    false,
                                    !readOnly));
                    inputEditor.addTextChangedListener(
                            new CapitalizeWatcher(inputEditor, false));
                    inputEditor.setEnabled(!readOnly);
                    break;
                }
                // Cost and price share the suggestions from the cost column.
                case R.string.user_cost:
                case R.string.user_price: {
                    inputEditor.setThreshold(1);
                    inputEditor.setInputType(InputType.TYPE_CLASS_PHONE);
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "cost",
                                    true,
                                    readOnly));
                    inputEditor.setEnabled(readOnly && !isReadOnly);
                    inputEditor.setMaxLines(1);
                    break;
                }
                case R.string.user_damaged: {
                    inputEditor.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "damaged",
                                    false,
                                    readOnly));
                    inputEditor.addTextChangedListener(
                            new CapitalizeWatcher(inputEditor, false));
                    inputEditor.setEnabled(readOnly && !isReadOnly);
                    // Damaged takes focus in the editable readOnly mode, mirroring what name does
                    // in the other mode.
                    if (readOnly && !isReadOnly) {
                        inputEditor.requestFocus();
                    }
                    break;
                }
                // Deposit never calls setEnabled, so it keeps the state that edit_auto gives it
                // and always loads suggestions. When setFocus and isReadOnly are both true, it
                // takes focus, where damaged would not.
                case R.string.user_deposit: {
                    inputEditor.setThreshold(1);
                    inputEditor.setInputType(InputType.TYPE_CLASS_PHONE);
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "deposit",
                                    true,
                                    true
                            ));
                    inputEditor.setMaxLines(1);
                    if (setFocus && isReadOnly) {
                        inputEditor.requestFocus();
                    }
                    break;
                }
                case R.string.user_device: {
                    inputEditor.addTextChangedListener(new CapitalizeWatcher(inputEditor, false));
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "device",
                                    false,
                                    !readOnly));
                    inputEditor.setEnabled(!readOnly);
                    inputEditor.setMaxLines(1);
                    break;
                }
                // A new entry gets the time of this build, while a stored enter time is kept. The
                // field is never editable.
                case R.string.user_enter: {
                    if (!isFilled(fields[fieldIndex])) {
                        inputEditor.setText(currentTime);
                    }
                    inputEditor.setEnabled(false);
                    inputEditor.setMaxLines(1);
                    break;
                }
                // Exit and finished are locked. They have no case in the layout switch below, so
                // they are never shown, but their editors still carry the values in inputFields.
                case R.string.user_exit:
                case R.string.user_finished: {
                    inputEditor.setEnabled(false);
                    inputEditor.setMaxLines(1);
                    break;
                }
                case R.string.user_id: {
                    // The shown id is always getIdOffset() plus recordId, replacing whatever
                    // fields held.
                    inputEditor.setText(
                            idGenerator.formatId(
                                    this.recordCountModel.getIdOffset() + recordId
                            ));
                    inputEditor.setEnabled(false);
                    inputEditor.setMaxLines(1);
                    break;
                }
                case R.string.user_modal: {
                    inputEditor.setThreshold(1);
                    inputEditor.setInputType(InputType.TYPE_CLASS_PHONE);
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "modal",
                                    true,
                                    readOnly));
                    inputEditor.setEnabled(readOnly && !isReadOnly);
                    inputEditor.setMaxLines(1);
                    break;
                }
                // Name uses all-caps input and takes focus whenever the form is in its editable
                // mode, that is, when readOnly is false.
                case R.string.user_name: {
                    inputEditor.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "name",
                                    false,
                                    !readOnly));
                    inputEditor.addTextChangedListener(
                            new CapitalizeWatcher(inputEditor, true));
                    inputEditor.setEnabled(!readOnly);
                    inputEditor.setMaxLines(1);
                    if (!readOnly) {
                        inputEditor.requestFocus();
                    }
                    break;
                }
                case R.string.user_notes: {
                    inputEditor.addTextChangedListener(
                            new CapitalizeWatcher(inputEditor, false));
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "notes",
                                    false,
                                    readOnly));
                    inputEditor.setEnabled(readOnly && !isReadOnly);
                    inputEditor.setMaxLines(1);
                    break;
                }
                case R.string.user_serial: {
                    inputEditor.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "serial",
                                    false,
                                    !readOnly));
                    inputEditor.addTextChangedListener(
                            new CapitalizeWatcher(inputEditor, true));
                    inputEditor.setEnabled(!readOnly);
                    inputEditor.setMaxLines(1);
                    break;
                }
                case R.string.user_warranty: {
                    inputEditor.addTextChangedListener(new CapitalizeWatcher(inputEditor, false));
                    inputEditor.setAdapter(
                            new SuggestionAdapter(
                                    fieldRow,
                                    "warranty",
                                    false,
                                    readOnly));
                    inputEditor.setEnabled(readOnly && !isReadOnly);
                    inputEditor.setMaxLines(1);
                    break;
                }
            }
            // setInputType with a visible-password variation switches a TextView to a monospace
            // face, so the default face is restored after the cases.
            inputEditor.setTypeface(Typeface.DEFAULT);
            // Closes any dropdown that setting the text may have opened.
            inputEditor.dismissDropDown();
            // Stored even when the row below stays empty, so inputFields always holds fieldCount
            // editors in fieldIds order.
            inputFields[fieldIndex] = inputEditor;
            // Address, contents and serial show only when readOnly is false, and the seven amount
            // and repair fields only when it is true; the rest show in both modes. Ids with no
            // case here, such as enter, exit and finished, leave their row empty.
            switch (fieldId) {
                case R.string.user_address:
                case R.string.user_contents:
                case R.string.user_serial: {
                    if (!readOnly) {
                        fieldRow.addView(fieldLabel);
                        fieldRow.addView(colonLabel);
                        fieldRow.addView(inputEditor);
                    }
                    break;
                }
                case R.string.user_commission:
                case R.string.user_cost:
                case R.string.user_damaged:
                case R.string.user_modal:
                case R.string.user_notes:
                case R.string.user_price:
                case R.string.user_warranty: {
                    if (readOnly) {
                        fieldRow.addView(fieldLabel);
                        fieldRow.addView(colonLabel);
                        fieldRow.addView(inputEditor);
                    }
                    break;
                }
                case R.string.user_complaints:
                case R.string.user_contact:
                case R.string.user_deposit:
                case R.string.user_device:
                case R.string.user_id:
                case R.string.user_name: {
                    fieldRow.addView(fieldLabel);
                    fieldRow.addView(colonLabel);
                    fieldRow.addView(inputEditor);
                    break;
                }
            }
            inputContainer.addView(fieldRow);
        }
        LinearLayout actionButtonContainer = new LinearLayout(context);
        actionButtonContainer.setPadding(
                deviceInfo.dpToPx(10), deviceInfo.dpToPx(5),
                deviceInfo.dpToPx(10), deviceInfo.dpToPx(5));
        actionButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        actionButtonContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // 0 cancels; 2 saves a new entry, 3 saves an edited one
        int[] actionIds = {0, isEdit ? 3 : 2};
        // Builds cancel and then save, adding a spacer after each.
        for (int actionId : actionIds) {
            AppCompatTextView buttonLabel = new AppCompatTextView(context, null);
            buttonLabel.setPadding(
                    deviceInfo.dpToPx(10), 0,
                    deviceInfo.dpToPx(10), 0
            );
            buttonLabel.setTypeface(Typeface.DEFAULT_BOLD);
            buttonLabel.setTextSize(14);
            buttonLabel.setTextColor(textColor);
            LinearLayout actionButton = new LinearLayout(context);
            actionButton.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            deviceInfo.dpToPx(48)));
            actionButton.setPadding(
                    deviceInfo.dpToPx(10), 0,
                    deviceInfo.dpToPx(10), 0
            );
            actionButton.setGravity(Gravity.CENTER);
            // Both buttons route to onClick, and the id set below carries the action code into the
            // work that onClick posts.
            actionButton.setOnClickListener(self);
            actionButton.addView(buttonLabel);
            actionButton.setId(actionId);
            switch (actionId) {
                case 2:
                case 3: {
                    // The validation loop below wires onto the editors already in inputFields, so
                    // it must run after the field loop has created them all.
                    buttonLabel.setText(resString(R.string.action_save).toUpperCase());
                    if (inputFields != null && inputFields.length > 0) {
                        for (AppCompatAutoCompleteTextView inputField : inputFields) {
                            int inputId = inputField.getId();
                            switch (inputId) {
                                case R.string.user_commission:
                                case R.string.user_cost:
                                case R.string.user_deposit:
                                case R.string.user_modal: {
                                    // Commission, cost, deposit and modal accept only amount text
                                    // with up to two decimals. The continue skips the hint below.
                                    inputField.setFilters(
                                            new InputFilter[]{new AmountFilter()});
                                    continue;
                                }
                                case R.string.user_complaints: {
                                    // Seeded from the current text, so an edit that already has
                                    // complaints starts out valid.
                                    complaintsValid = isFilled(String.valueOf(inputField.getText()));
                                    inputField.addTextChangedListener(
                                            new ComplaintsWatcher(inputField, actionButton));
                                    break;
                                }
                                case R.string.user_contact: {
                                    // Contact text is cleared when it begins with a forbidden
                                    // prefix, and no hint is set for it.
                                    inputField.addTextChangedListener(
                                            new ForbiddenTextWatcher(inputField));
                                    continue;
                                }
                                case R.string.user_device: {
                                    deviceValid = isFilled(String.valueOf(inputField.getText()));
                                    inputField.addTextChangedListener(
                                            new DeviceWatcher(inputField, actionButton));
                                    break;
                                }
                                default: {
                                    continue;
                                }
                            }
                            // Reached only from the complaints and device cases, which break
                            // rather than continue.
                            inputField.setHint(R.string.hint_editor);
                        }
                        // Sets the initial state. For example, a blank new form with device and
                        // complaints fields has both flags false, so save starts half-transparent
                        // and disabled until both fields are filled.
                        boolean validFields = deviceValid && complaintsValid;
                        actionButton.setAlpha(validFields ? 1.f : .5f);
                        actionButton.setEnabled(validFields);
                    }
                    break;
                }
                // Cancel only gets its label here; onClick handles it through id 0.
                case 0: {
                    buttonLabel.setText(resString(R.string.action_cancel).toUpperCase());
                }
            }
            actionButtonContainer.addView(actionButton);
            LinearLayout blankView = new LinearLayout(context);
            blankView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            deviceInfo.dpToPx(5),
                            LinearLayout.LayoutParams.MATCH_PARENT));
            actionButtonContainer.addView(blankView);
        }
        // The children are cancel, spacer, save, spacer, so removing the last child leaves save
        // flush at the end.
        actionButtonContainer.removeView(
                actionButtonContainer.getChildAt(actionButtonContainer.getChildCount() - 1));
        LinearLayout editDialogView = new LinearLayout(context);
        editDialogView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        editDialogView.setBackgroundResource(R.drawable.bg_alert_dialog);
        editDialogView.setOrientation(LinearLayout.VERTICAL);
        editDialogView.addView(headerRow);
        editDialogView.addView(inputContainer);
        editDialogView.addView(actionButtonContainer);
        // Wraps the card so a long form scrolls inside the sheet.
        NestedScrollView scrollWrapper =
                new NestedScrollView(context, null);
        scrollWrapper.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        scrollWrapper.setPadding(
                deviceInfo.dpToPx(10), deviceInfo.dpToPx(10),
                deviceInfo.dpToPx(10), deviceInfo.dpToPx(10)
        );
        scrollWrapper.addView(editDialogView);
        try {
            // Set before show, because isDialogShowing also requires contentView to be non-null.
            contentView = scrollWrapper;
            // The width is capped at dialogWidth, the shorter screen side; updateWidth adjusts it
            // later while the sheet is showing.
            scrollWrapper.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            dialog = new BottomSheetDialog(context, R.style.AppTheme_BottomSheetDialog, true);
            dialog.setContentView(contentView);
            // onShow hides bottomSheetController; onDismiss restores it and clears isOpening.
            dialog.setOnShowListener(self);
            dialog.setOnDismissListener(self);
            // A tap outside or the back key dismisses the sheet, which also runs onDismiss.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception exception) {
            // If building or showing the sheet throws, this rolls back what onDismiss would:
            // bottomSheetController is made visible again and isOpening is cleared so open can run again.
            dismissDialog();
            if (bottomSheetController != null) {
                bottomSheetController.setVisible(true);
            }
            isOpening = false;
        }
    }

    public final AppCompatTextView createLabel(String labelText) {
        AppCompatTextView label = new AppCompatTextView(context, null);
        label.setPadding(0, 0, 0, 0);
        // Compared by text, so only a label that reads exactly the user_id string gets the extra
        // right and bottom padding.
        if (labelText.equals(resString(R.string.user_id))) {
            label.setPadding(0, 0, deviceInfo.dpToPx(5), deviceInfo.dpToPx(5));
        }
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextSize(textSize);
        label.setTextColor(textColor);
        label.setText(labelText);
        return label;
    }

    /**
     * Null, or a length other than fieldCount, is invalid. Edit and clone also need the entries at
     * positions recordCountModel.uidIndex and recordCountModel.enterIndex to be filled. A new entry needs only the
     * right length.
     */
    public final boolean isInputValid(String[] inputValues) {
        // Short-circuiting keeps the index reads behind lengthValid, so an array of the wrong
        // length returns false before uidIndex or enterIndex is read.
        boolean isValid = false;
        if (inputValues != null) {
            boolean lengthValid =
                    inputValues.length == fieldCount;
            if (isClone || isEdit) {
                isValid = lengthValid &&
                        isFilled(inputValues[recordCountModel.uidIndex])
                        && isFilled(inputValues[recordCountModel.enterIndex]);
            } else {
                isValid = lengthValid;
            }
        }
        return isValid;
    }

    /**
     * Starts one add, edit or clone session. The call is ignored while the activity is finishing,
     * while a sheet is showing, or while an earlier open is still pending.
     */
    public void open(int recordId,
                     ShopDatabase database,
                     OptionsFragment options,
                     UserListFragment userList,
                     BottomSheetController bottomSheetController,
                     ListenerSource listenerSource,
                     LinearLayout[] layoutRows,
                     View[] actionViews,
                     AppCompatImageView statusIcon,
                     boolean isEdit,
                     boolean isClone) {
        if (!context.isFinishing() && !isDialogShowing() && !isOpening) {
            // Clears every reference from the previous session before binding the new ones. With
            // contentView and dialog null, isDialogShowing stays false until showEditDialog shows
            // a sheet, and editors from an earlier lookup are dropped.
            contentView = null;
            this.database = null;
            this.options = null;
            this.userList = null;
            inputFields = null;
            prefillFields = null;
            this.layoutRows = null;
            this.actionViews = null;
            this.bottomSheetController = null;
            this.listenerSource = null;
            this.statusIcon = null;
            dialog = null;
            // Set before any work starts, so a second tap while the loader thread runs is refused
            // by the guard above.
            isOpening = true;
            this.recordId = recordId;
            this.database = database;
            this.options = options;
            this.userList = userList;
            this.bottomSheetController = bottomSheetController;
            this.listenerSource = listenerSource;
            this.layoutRows = layoutRows;
            this.actionViews = actionViews;
            this.statusIcon = statusIcon;
            // A fresh array; showEditDialog fills every slot, and the watchers and lookups read
            // it.
            inputFields = new AppCompatAutoCompleteTextView[fieldCount];
            this.isEdit = isEdit;
            this.isClone = isClone;
            hasSource = listenerSource != null;
            // When items are stored, UserDataLoader runs on a worker thread; otherwise an empty
            // form is shown at once.
            if (context.getItemCount() > 0) {
                new Thread(new UserDataLoader(this)).start();
            } else {
                // Empty form in editable mode. The fieldCount null entries show as empty editors,
                // enter gets the current time, and id shows getIdOffset plus recordId.
                showEditDialog(new String[fieldCount], false, false, false);
            }
        }
    }

    /**
     * Taps while no dialog is showing are dropped. The button is disabled at once so repeated taps
     * are not handled. Its action runs through post after this call returns, and ActionButtonEnabler is
     * posted 100 ms later.
     */
    @Override
    public void onClick(View actionButton) {
        if (!isDialogShowing()) {return;}
        actionButton.setBackgroundResource(R.drawable.bg_item_pressed);
        actionButton.setEnabled(false);
        actionButton.post(new FormSubmitRunnable(this, actionButton));
        actionButton.postDelayed(new ActionButtonEnabler(this, actionButton), 100);
    }

    /**
     * Clearing isOpening here is what lets the next open through. bottomSheetController was hidden in
     * onShow and is made visible again here.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (bottomSheetController != null) {
            bottomSheetController.setVisible(true);
        }
        isOpening = false;
    }

    /**
     * Hides the caller's bottom sheet while this one is up; onDismiss shows it again.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (bottomSheetController != null) {
            bottomSheetController.setVisible(false);
        }
    }

    /**
     * Does nothing when no sheet is showing, so callers need not check first. Dismissing runs
     * onDismiss.
     */
    public void dismissDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    public final String resString(int textId) {
        return context.getString(textId);
    }

    /**
     * Uses the shorter screen side, for example 1080 on a 1080 by 2340 screen in either
     * orientation, so the sheet keeps one width when the device rotates. A sheet that is showing
     * gets the new width on its content.
     */
    public void updateWidth() {
        dialogWidth = Math.min(
                deviceInfo.getScreenWidth(),
                deviceInfo.getScreenHeight()
        );
        if (isDialogShowing()) {
            contentView.getLayoutParams().width = dialogWidth;
        }
    }

    /**
     * All three conditions must hold, and contentView is null from open's reset until
     * showEditDialog builds the sheet.
     */
    public final boolean isDialogShowing() {
        return dialog != null && dialog.isShowing() && contentView != null;
    }

    /**
     * Rejects null, text that starts with a space, blank text and the literal null after trimming.
     * So " 5" and "null" count as unfilled, while "5 " counts as filled.
     */
    public final boolean isFilled(String text) {
        return text != null && !text.startsWith(" ") && !text.trim().isEmpty() &&
                !text.trim().equals("null");
    }

    /**
     * Registered only for new entries. The tap is ignored before a form exists; otherwise the
     * tapped text starts LookupTask on a worker thread, and its results fill the empty name,
     * address and contact editors.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (inputFields == null) {return;}
        // The row is the label built by SuggestionAdapter.getView, so this reads the shown text;
        // for amount adapters that is the currency-formatted form.
        String value = String.valueOf(((AppCompatTextView) view).getText());
        new Thread(new LookupTask(this, value)).start();
    }

    // Accepts amounts with at most two decimal places
    public static class AmountFilter implements InputFilter {
        /**
         * Accepts "", "0", "0.", "10.5" and ".25", and rejects "00", "01", "1.234" and "-1".
         */
        public final Pattern pattern = Pattern.compile("(0|[1-9]+[0-9]*)?(\\.[0-9]{0,2})?");

        public AmountFilter() {}

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Rebuilds the text as it would read after the edit: the kept prefix, the inserted
            // source, then the kept suffix.
            String result = "" + dest.subSequence(0, dstart) + source + dest.subSequence(dend, dest.length());
            if (!pattern.matcher(result).matches()) {
                // Returning the replaced span keeps the old text. For example, typing 5 at the end
                // of 12.34 builds 12.345, which fails, and the empty span returned means nothing
                // is inserted.
                return dest.subSequence(dstart, dend);
            }
            // Null accepts the edit as typed.
            return null;
        }
    }

    /**
     * An inner class, so it writes the dialog's complaintsValid and reads deviceValid. Each change
     * recomputes both and restyles the save button.
     */
    public class ComplaintsWatcher implements TextWatcher {
        public final AppCompatAutoCompleteTextView editor;
        public final View saveButton;

        public ComplaintsWatcher(AppCompatAutoCompleteTextView editor, View saveButton) {
            this.editor = editor;
            editor.addTextChangedListener(this);
            this.saveButton = saveButton;
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            complaintsValid = isFilled(String.valueOf(text));
            updateFieldState(EntryDialog.this, editor, saveButton, complaintsValid && deviceValid);
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
    }

    /**
     * Counterpart of ComplaintsWatcher for the device field. Because both flags are shared dialog
     * fields, each watcher sees the other's latest value.
     */
    public class DeviceWatcher implements TextWatcher {
        public final AppCompatAutoCompleteTextView editor;
        public final View saveButton;

        public DeviceWatcher(AppCompatAutoCompleteTextView editor, View saveButton) {
            this.editor = editor;
            editor.addTextChangedListener(this);
            this.saveButton = saveButton;
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            deviceValid = isFilled(String.valueOf(text));
            updateFieldState(EntryDialog.this, editor, saveButton, deviceValid && complaintsValid);
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
    }

    // Clears the contact field when it starts with one of the forbidden prefixes
    public static class ForbiddenTextWatcher implements TextWatcher {
        public ForbiddenTextWatcher(AppCompatAutoCompleteTextView editor) {
            editor.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            for (String prefix : Constants.FORBIDDEN_PREFIXES) {
                // The text is lowercased before comparison, so only prefixes written in lowercase
                // can match.
                if (String.valueOf(editable).toLowerCase().startsWith(prefix)) {
                    // Clearing edits the Editable and fires the watchers again with the new, empty
                    // text.
                    editable.clear();
                    break;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {}
    }

    /**
     * Backs each editor's dropdown. values holds every loaded suggestion for one column, matches
     * holds the subset the last non-empty filter found, and getItem and getCount both read
     * matches.
     */
    public class SuggestionAdapter extends ArrayAdapter implements Filterable, View.OnClickListener {
        public AppCompatAutoCompleteTextView editor;
        public final SuggestionAdapter self = this;
        public final EntryDialog owner = EntryDialog.this;
        public final View row;
        public String[] values;
        public String[] matches;
        public final boolean formatAmounts;
        public final boolean isContact;

        /**
         * column names the data source, and contact also turns on pending coloring. With load
         * false, nothing in this class fills values, so no suggestions appear.
         */
        public SuggestionAdapter(View row, String column, boolean formatAmounts, boolean load) {
            super(EntryDialog.this.context, R.layout.main_hint);
            this.row = row;
            values = new String[0];
            matches = new String[0];
            this.formatAmounts = formatAmounts;
            isContact = column.equals("contact");
            if (load) {
                new Thread(new SuggestionLoader(this, column)).start();
            }
        }

        @Override
        public Object getItem(int position) {
            String[] matches = this.matches;
            return position < matches.length ? matches[position] : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            parent.setBackgroundResource(R.drawable.bg_alert_dialog);
            // ArrayAdapter builds the row from main_hint and takes its text from the overridden
            // getItem, so text is matches[position].
            final AppCompatTextView label = (AppCompatTextView) super.getView(position, convertView, parent);
            final String text = String.valueOf(label.getText());
            label.setPadding(deviceInfo.dpToPx(10), deviceInfo.dpToPx(5),
                    deviceInfo.dpToPx(10), deviceInfo.dpToPx(5));
            String shown;
            // Amount suggestions pass through formatCurrency and fall back to the raw text when
            // the result is unfilled or contains a minus sign.
            if (formatAmounts) {
                shown = currencyFormatter.formatCurrency(text);
                if (!isFilled(shown) || shown.contains("-")) {
                    shown = text;
                }
            } else {
                shown = text;
            }
            label.setText(shown);
            label.setGravity(Gravity.CENTER_VERTICAL);
            // Two units larger than the form text.
            label.setTextSize(textSize + 2);
            if (isContact) {
                // Highlights contacts that still have an unfinished entry
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Created on the worker thread but bound to the main looper, so the color
                        // change runs on the UI thread.
                        Handler handler = new Handler(looper) {
                            @Override
                            public void handleMessage(Message message) {
                                label.setTextColor(message.getData().getBoolean("contact", false)
                                        ? cancelColor : textColor);
                            }
                        };
                        Message message = handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        boolean pending = false;
                        // The query runs only for filled text; otherwise pending stays false.
                        if (isFilled(text)) {
                            SQLiteOpenHelper helper = database;
                            // A contact is pending when a row with deleted = 0 has uid, enter and
                            // exit set but no finished value. The contact is bound as a parameter,
                            // not joined into the SQL text.
                            Cursor cursor = helper.getReadableDatabase()
                                    .rawQuery("SELECT DISTINCT(contact) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND contact IS NOT NULL AND contact = ? AND finished IS NULL AND exit IS NOT NULL AND deleted = 0;",
                                            new String[]{text});
                            // Any such row gives cancelColor; an unfilled label or no matching row
                            // gives the normal textColor.
                            pending = cursor.getCount() > 0;
                            cursor.close();
                        }
                        bundle.putBoolean("contact", pending);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }).start();
            } else {
                // Rows can be reused through convertView, so non-contact rows reset to textColor.
                label.setTextColor(textColor);
            }
            return label;
        }

        @Override
        public int getCount() {
            // Dropdown length follows matches rather than ArrayAdapter's own list, which this
            // adapter never fills.
            return matches.length;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                public Filter.FilterResults performFiltering(CharSequence constraint) {
                    Filter.FilterResults results = new Filter.FilterResults();
                    String query = String.valueOf(constraint);
                    if (isFilled(query)) {
                        ArrayList<String> list = new ArrayList<>();
                        for (String value : SuggestionAdapter.this.values) {
                            // Every adapter uses case-insensitive containment, and amount and
                            // contact adapters also require the trimmed value to start with the
                            // query exactly.
                            if (isFilled(value) && value.toLowerCase().contains(query.toLowerCase())) {
                                String trimmed = value.trim();
                                SuggestionAdapter adapter = SuggestionAdapter.this;
                                // Reads as (!formatAmounts && !isContact) || startsWith. For
                                // example, the query 12 over 112 and 120 keeps both for a text
                                // column, but only 120 for amounts or contacts.
                                if (!adapter.formatAmounts && !adapter.isContact || trimmed.startsWith(query)) {
                                    list.add(trimmed);
                                }
                            }
                        }
                        String[] found = list.toArray(new String[0]);
                        results.values = found;
                        results.count = found.length;
                        list.clear();
                    }
                    return results;
                }

                @Override
                public void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    // Zero results leave matches, and so the dropdown, showing the previous list.
                    if (results != null && results.count > 0) {
                        SuggestionAdapter adapter = SuggestionAdapter.this;
                        adapter.matches = (String[]) results.values;
                        adapter.notifyDataSetChanged();
                    }
                }
            };
        }

        @Override
        public void onClick(View view) {
            AutoCompleteTextView editor = this.editor;
            if (editor != null && editor.isFocused()) {
                this.editor.showDropDown();
            }
        }
    }
}
