/*
 * Applies the result of a settings or action dialog when one of its buttons is clicked, as a
 * Runnable built from the dialog and the clicked view. run reads the trimmed input and message
 * texts, tells the confirming button (id 1) from the others, and picks a branch by the id held on
 * the dialog's button bar. Confirmed branches save preferences through an EncryptedEditor, refresh
 * the setting's label, update shared formatters, or start a reload, delete, share or import
 * thread. Most branches fall through to the dismissDialog call at the end; the branches that
 * return early skip it.
 */
package app.workshop;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.util.CurrencyFormatter;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import encryptedprefs.EncryptedEditor;

import java.util.ArrayList;

public class ClickDispatcher implements Runnable {
    /**
     * The clicked button. Only its id is read, to tell the confirming button from the others.
     */
    public final View view;
    /**
     * Source of every value and helper the branches use: the entered text, selected indexes,
     * settings, database, activity, alert panel and label view.
     */
    public final EditDialog dialog;

    public ClickDispatcher(EditDialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void run() {

        // Both texts are trimmed once here. input comes from the edit field. message is the text
        // that the delete, share and restore branches hand to their background tasks.
        String input = String.valueOf(dialog.inputField.getText()).trim();
        String message = String.valueOf(dialog.messageView.getText()).trim();
        // The confirming button carries the id 1.
        boolean isPost = view.getId() == 1;

        // The button bar's id holds the string resource id of the setting or action the dialog was
        // opened for, so each case matches one kind of dialog. An id that matches no case only
        // leads to the dismissal at the end.
        switch (dialog.buttonBar.getId())
        {
            case R.string.setting_app_font:
                if (isPost) {
                    // The value is saved and the activity recreated only when the chosen index
                    // differs from the one the dialog started with. Confirming an unchanged font
                    // does nothing but dismiss.
                    if (dialog.fontIndex != dialog.fontProgress) {
                        EncryptedEditor editor = dialog.settings.prefsEditor.edit();
                        editor.putInt("Zm9udEluZGV4", dialog.fontProgress);
                        try {
                            // A failing apply is swallowed, so the activity is recreated even when
                            // the value may not have been written.
                            editor.rawEditor.apply();
                        } catch (Exception e) {}
                        // recreate rebuilds the activity with the saved preference already in
                        // place.
                        dialog.activity.recreate();
                    }
                }
                break;
            case R.string.setting_app_language:
                if (isPost) {
                    int languageIndex = dialog.languageIndex;
                    // The chosen index is compared with the index stored in settings, so only a
                    // real change is written.
                    if (dialog.settings.getLanguageIndex() != languageIndex) {
                        EncryptedEditor editor = dialog.settings.prefsEditor.edit();
                        editor.putInt("bGFuZ3VhZ2VJbmRleA", languageIndex);
                        try {
                            editor.rawEditor.apply();
                        } catch (Exception e) {}
                        // The recreate is scheduled only when a label view exists. Without one,
                        // the new index is saved but no recreate is scheduled.
                        if (dialog.labelView != null) {
                            dialog.labelView.setText(dialog.languageIds[dialog.languageIndex]);
                            // Posting defers recreate to the label's message queue. When run
                            // executes on that view's thread, this lets run finish, including the
                            // dismissal at its end, before the activity is rebuilt.
                            dialog.labelView.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.activity.recreate();
                                }
                            });
                        }
                    }
                }
                break;
            case R.string.setting_printer_encoding:
                if (isPost) {
                    // Unlike the font and language branches, the encoding is written on every
                    // confirm, with no comparison against the stored value, and nothing is
                    // recreated.
                    EncryptedEditor editor = dialog.settings.prefsEditor.edit();
                    editor.putInt("ZW5jb2RpbmdJbmRleA", dialog.encodingIndex);
                    try {
                        editor.rawEditor.apply();
                    } catch (Exception e) {}
                    if (dialog.labelView != null) {
                        dialog.labelView.setText(dialog.encodingIds[dialog.encodingIndex]);
                    }
                }
                break;
            case R.string.setting_app_currency:
                if (isPost) {
                    // The entered text is capitalized before it is shown, used as the symbol and
                    // stored, so all three hold the same string.
                    input = dialog.display.capitalize(input, false);
                    if (dialog.labelView != null) {
                        dialog.labelView.setText(input);
                    }
                    dialog.database.saveDeposit(null, true);
                    CurrencyFormatter formatter = dialog.currencyFormatter;
                    // A blank entry falls back to the app_currency resource for the formatter's
                    // symbol, while the stored code is still the blank text.
                    formatter.currencySymbol = formatter.isNotBlank(input) ? input
                            : formatter.context.getString(R.string.app_currency);
                    AppPrefs settings = dialog.settings;
                    String code = settings.isNotBlank(input) ? input.trim() : input;
                    EncryptedEditor editor = settings.prefsEditor.edit();
                    editor.putString("Y3VycmVuY3lDb2Rl", code);
                    try {
                        editor.rawEditor.apply();
                    } catch (Exception e) {}
                }
                break;
            // This branch passes true to applyWorkshopChanges, while the profile fields below pass
            // false. Both return, so the final dismissDialog is not reached from here.
            case R.string.setting_workshop_group: // ACTION GROUP
                if (isPost) {
                    EditDialog.applyWorkshopChanges(dialog, true);
                    return;
                }
                break;
            case R.string.setting_database_start_uid: // ACTION DATABASE UID
                if (isPost) {
                    // uid starts at 1 and isUid starts as hasText(input). The number check and the
                    // parse below can only clear isUid, never set it.
                    long uid = 1;
                    boolean isUid = dialog.hasText(input);
                    if (isUid) {
                        if (dialog.display.isNumber(input)) {
                            try {
                                uid = Long.parseLong(input);
                                // A value that parses to 0 or less is rejected as well.
                                isUid = uid > 0;
                            } catch (Exception e) {
                                isUid = false;
                            }
                        } else {
                            isUid = false;
                        }
                    }
                    // The length cap is the digit count of Integer.MAX_VALUE, which is ten. For
                    // example, "12345" passes and becomes uid 12345, while an eleven-digit entry
                    // gets the invalid alert below.
                    if (isUid && input.length() <= String.valueOf(Integer.MAX_VALUE).length()) {
                        uid = Long.parseLong(input);
                        if (dialog.labelView != null) {
                            dialog.labelView.setText(String.valueOf(uid));
                        }
                        if (dialog.database != null) {
                            // With a database, ReloadTask runs on its own thread and this method
                            // returns without dismissing. Without one the dialog is dismissed
                            // here, and the return prevents a second dismiss.
                            new Thread(new ReloadTask(dialog, uid)).start();
                        } else {
                            dialog.dismissDialog();
                        }
                        return;
                    } else {
                        // The alert text is msg_invalid followed by the dialog's title. The break
                        // that follows still leads to the final dismissDialog.
                        dialog.alertPanel.showAlert(R.drawable.ic_action_error, R.string
                            .action_error, EditDialog.stringOf(dialog, R.string.msg_invalid) + " "
                            + EditDialog.titleOf(dialog, dialog.titleId), true);
                    }
                }
                break;
            case R.string.action_upgrade: // ACTION UPGRADE
                if (isPost) {
                    // The purchase path needs a billing controller, a client on the activity and a
                    // client on the controller. Otherwise an app_feature notice is shown, from the
                    // activity's helper or from the controller's alert panel.
                    Main activity = dialog.activity;
                    BillingController flow = activity.billingController;
                    if (flow != null && activity.billingClient != null) {
                        if (flow.billingClient != null) {
                            // The request carries a single id, built by flow.ui.getPackageSuffix
                            // from flow.reporter, and that id is copied into skuList.
                            ArrayList<String> skuIds = new ArrayList<>();
                            skuIds.add(flow.ui.getPackageSuffix(flow.reporter));
                            ArrayList<String> skuList = new ArrayList<>(skuIds);
                            d.b.a.a.c_2 client = flow.billingClient;
                            PurchaseFlowListener listener = new PurchaseFlowListener(flow);
                            d.b.a.a.d_2 clientImpl = (d.b.a.a.d_2) client;
                            d.b.a.a.g_2 result;
                            if (!clientImpl.b()) {
                                result = d.b.a.a.p.l;
                            } else if (TextUtils.isEmpty("inapp")) {
                                d.d.a.a.d.c.a.f("BillingClient",
                                        "Please fix the input params. SKU type can't be empty.");
                                result = d.b.a.a.p.f;
                            } else {
                                ArrayList<d.b.a.a.q> skuParams = new ArrayList<>();
                                for (String skuId : skuList) {
                                    if (TextUtils.isEmpty(skuId)) {
                                        // An empty id throws out of run, so neither listener.a nor
                                        // the final dismissDialog is reached.
                                        throw new IllegalArgumentException("SKU must be set.");
                                    }
                                    skuParams.add(new d.b.a.a.q(skuId));
                                }
                                // When g returns non-null, break leaves the switch and listener.a
                                // is not called here. Otherwise the result from clientImpl.f() is
                                // passed to listener.a below, with a null second argument.
                                if (clientImpl.g(new d.b.a.a.w(clientImpl, "inapp", skuParams, listener), 30000L,
                                        new d.b.a.a.z(listener), clientImpl.d()) != null) {
                                    break;
                                }
                                result = clientImpl.f();
                            }
                            listener.a(result, null);
                        } else {
                            flow.alertPanel.showAlert(R.drawable.ic_action_info, R.string.action_sorry,
                                    flow.activity.getString(R.string.app_feature), false);
                        }
                    } else {
                        activity.dialogHelper.showAlert(R.drawable.ic_action_info, R.string
                                .action_sorry, activity.getString(R.string.app_feature),
                                                       false);
                    }
                }
                break;
            case R.string.action_update:
                if (isPost) {
                    DeviceInfo display = dialog.display;
                    // The store intent is built once and cached on the DeviceInfo for later clicks.
                    if (display.launchIntent == null) {
                        display.launchIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + display.getPackageName()));
                    }
                    Intent intent = display.launchIntent;
                    // If no activity can handle the view intent, startActivity throws and an error
                    // alert with no_activity is shown. The dialog is dismissed in either case.
                    try {
                        dialog.activity.startActivity(intent);
                    } catch (Exception e) {
                        dialog.alertPanel.showAlert(R.drawable.ic_action_error, R.string
                            .action_error, dialog.getString(R.string.no_activity), false);
                    }
                }
                break;
            case R.string.action_delete:
                // Runs only on confirm, with a bottom sheet callback and some message text. The
                // message holds one file name per line.
                if (isPost && dialog.callback != null && dialog.hasText(message)) {
                    String[] all = message.split("\n");
                    ArrayList<String> paths = new ArrayList<>();
                    // Blank lines are dropped and each name is trimmed. For example, the lines
                    // "a.db", "  " and " b.db " give a.db and b.db.
                    for (String path : all) {
                        if (dialog.hasText(path)) {
                            paths.add(path.trim());
                        }
                    }
                    Main activity = dialog.activity;
                    BottomSheetController callback = dialog.callback;
                    String[] files = paths.toArray(new String[0]);
                    // If no names are left, a no_file error is shown and no cleaner thread is
                    // started.
                    if (files.length > 0) {
                        Thread thread = new Thread(new DatabaseCleaner(activity, files));
                        // bottomSheetController is set before the thread starts, so the background task
                        // already sees the current sheet.
                        activity.bottomSheetController = callback;
                        thread.start();
                    } else {
                        activity.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, activity.getString(R.string.no_file), false);
                    }
                }
                break;
            case R.string.action_share:
                if (isPost && dialog.callback != null && dialog.hasText(message)) {
                    Main activity = dialog.activity;
                    BottomSheetController callback = dialog.callback;
                    // The bare ACTION_SEND intent is filled in by ShareDatabaseTask on its worker
                    // thread before the chooser is shown.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The message is passed as the database file name. The task's handler
                    // dismisses activity.bottomSheetController, so it must be set first.
                    Thread thread = new Thread(new ShareDatabaseTask(activity, shareIntent, message));
                    activity.bottomSheetController = callback;
                    thread.start();
                }
                break;
            case R.string.action_restore:
                if (isPost && dialog.callback != null && dialog.hasText(message)) {
                    Main activity = dialog.activity;
                    BottomSheetController callback = dialog.callback;
                    // The importer is created first but started last. Before it starts, the sheet
                    // is dismissed, connections are closed, and the database helper is closed and
                    // set to null, so the import runs while activity.database is null.
                    Thread thread = new Thread(new DatabaseImporter(activity, message));
                    activity.bottomSheetController = callback;
                    callback.dismissDialog();
                    activity.closeConnections();
                    SQLiteOpenHelper dbHelper = activity.database;
                    if (dbHelper != null) {
                        dbHelper.close();
                    }
                    activity.database = null;
                    thread.start();
                }
                break;
            case R.string.setting_workshop_name:
                if (isPost) {
                    // An empty entry is refused with the invalid alert, and nothing is saved or
                    // shown.
                    if (dialog.hasText(input)) {
                        input = dialog.display.capitalize(input, false);
                        if (dialog.labelView != null) {
                            dialog.labelView.setText(input);
                        }
                        // Slot 0 of the workshop profile holds the name. The later cases use slot
                        // 1 for the company, 2 for the address, 3 for the contact, 4 for the
                        // country code and 5 for the note.
                        dialog.settings.setWorkshopProfile(0, input);
                        // The cached initials are cleared before the searchBar label is read again from
                        // the config.
                        dialog.settings.initialsCache = null;
                        if (dialog.searchBar != null) {
                            dialog.searchBar.label = dialog.searchBar.config.getInitials();
                        }
                        EditDialog.applyWorkshopChanges(dialog, false);
                        return;
                    } else {
                        dialog.alertPanel.showAlert(R.drawable.ic_action_error, R.string
                            .action_error, EditDialog.stringOf(dialog, R.string.msg_invalid) + " "
                            + EditDialog.titleOf(dialog, dialog.titleId), true);
                    }
                }
                break;
            case R.string.setting_workshop_company:
                if (isPost) {
                    if (dialog.hasText(input)) {
                        input = dialog.display.capitalize(input, false);
                        if (dialog.labelView != null) {
                            dialog.labelView.setText(input);
                        }
                        dialog.settings.setWorkshopProfile(1, input);
                        EditDialog.applyWorkshopChanges(dialog, false);
                        return;
                    } else {
                        dialog.alertPanel.showAlert(R.drawable.ic_action_error, R.string
                            .action_error, EditDialog.stringOf(dialog, R.string.msg_invalid) + " "
                            + EditDialog.titleOf(dialog, dialog.titleId), true);
                    }
                }
                break;
            case R.string.setting_workshop_address:
                if (isPost) {
                    if (dialog.hasText(input)) {
                        input = dialog.display.capitalize(input, false);
                        if (dialog.labelView != null) {
                            dialog.labelView.setText(input);
                        }
                        dialog.settings.setWorkshopProfile(2, input);
                        EditDialog.applyWorkshopChanges(dialog, false);
                        return;
                    } else {
                        dialog.alertPanel.showAlert(R.drawable.ic_action_error, R.string
                            .action_error, EditDialog.stringOf(dialog, R.string.msg_invalid) + " "
                            + EditDialog.titleOf(dialog, dialog.titleId), true);
                    }
                }
                break;
            case R.string.setting_workshop_contact:
                if (isPost) {
                    if (dialog.hasText(input)) {
                        input = dialog.display.capitalize(input, false);
                        if (dialog.labelView != null) {
                            dialog.labelView.setText(input);
                        }
                        dialog.settings.setWorkshopProfile(3, input);
                        EditDialog.applyWorkshopChanges(dialog, false);
                        return;
                    } else {
                        dialog.alertPanel.showAlert(R.drawable.ic_action_error, R.string
                            .action_error, EditDialog.stringOf(dialog, R.string.msg_invalid) + " "
                            + EditDialog.titleOf(dialog, dialog.titleId), true);
                    }
                }
                break;
            case R.string.setting_workshop_country_code:
                if (isPost) {
                    if (dialog.hasText(input)) {
                        // The country code is not capitalized. A plus sign is added when it is
                        // missing, so "62" is stored and shown as "+62", while "+62" is kept as it
                        // is.
                        if (!input.startsWith("+")) {
                            input = "+" + input;
                        }

                        if (dialog.labelView != null) {
                            dialog.labelView.setText(input);
                        }
                        dialog.settings.setWorkshopProfile(4, input);
                        EditDialog.applyWorkshopChanges(dialog, false);
                        return;
                    } else {
                        dialog.alertPanel.showAlert(R.drawable.ic_action_error, R.string
                            .action_error, EditDialog.stringOf(dialog, R.string.msg_invalid) + " "
                            + EditDialog.titleOf(dialog, dialog.titleId), true);
                    }
                }
                break;
            case R.string.setting_workshop_note:
                if (isPost) {
                    if (dialog.hasText(input)) {
                        input = dialog.display.capitalize(input, false);
                        if (dialog.labelView != null) {
                            dialog.labelView.setText(input);
                        }
                        dialog.settings.setWorkshopProfile(5, input);
                        EditDialog.applyWorkshopChanges(dialog, false);
                        return;
                    } else {
                        dialog.alertPanel.showAlert(R.drawable.ic_action_error, R.string
                            .action_error, EditDialog.stringOf(dialog, R.string.msg_invalid) + " "
                            + EditDialog.titleOf(dialog, dialog.titleId), true);
                    }
                }
                break;
            // Exit and error act on any button, since there is no isPost check. The dialog is
            // dismissed now, and FinishActivityTask closes the activity about 100 ms later on
            // dialog.looper.
            case R.string.action_exit:
            case R.string.action_error:
                Handler handler = new Handler(dialog.looper);
                handler.postDelayed(new FinishActivityTask(dialog), 100);
                break;
        }
        // Reached by every branch that breaks, including clicks on the non-confirming button and
        // failed validation. Branches that return never get here.
        dialog.dismissDialog();
    }
}
