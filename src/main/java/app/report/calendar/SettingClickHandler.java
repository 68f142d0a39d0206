/*
 * Applies one tap on a settings row, chosen by the row's view id, which matches a setting's string
 * resource id. It first pulls the value label and optional switch out of a fixed nesting of
 * LinearLayouts. Then it either flips a boolean preference and updates the label, switch and the
 * matching SettingsFragment field, or opens the shared edit dialog with the row's current text.
 * Features gated on database.isActivated fall back to an upgrade dialog when isInAppBilling is
 * true, else to a sorry alert. Some toggles post follow-up work 100 ms later, and only when the
 * row has a switch.
 */
package app.report.calendar;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import app.workshop.AppPrefs;
import app.workshop.SearchBarView;

import encryptedprefs.EncryptedEditor;

public class SettingClickHandler implements Runnable {
    public final View view;
    public final SettingsFragment owner;

    public SettingClickHandler(SettingsFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        // The cast assumes the row is a LinearLayout and throws ClassCastException otherwise.
        LinearLayout row = (LinearLayout) this.view;
        int childCount = row.getChildCount();
        SwitchMaterial switchView = null;
        View textColumn = null;
        androidx.appcompat.widget.AppCompatTextView valueView;
        // The second child holds the value label; a third child, if present, holds the switch.
        if (childCount >= 2) {
            // Expected nesting: child 1 is a LinearLayout whose child 1 is the value text. Child
            // 2, when present, wraps two nested LinearLayouts whose first child is the
            // SwitchMaterial. A two-child row has no switch, so switch updates are skipped.
            LinearLayout column = (LinearLayout) row.getChildAt(1);
            valueView = (androidx.appcompat.widget.AppCompatTextView) column.getChildAt(1);
            if (row.getChildCount() == 3) {
                switchView = (SwitchMaterial) ((LinearLayout) ((LinearLayout) row.getChildAt(2)).getChildAt(0))
                        .getChildAt(0);
            }
            textColumn = column;
        } else {
            valueView = null;
        }
        // Ends without changes when the row has fewer than two children or the text column has no
        // second child.
        if (textColumn == null || valueView == null) {
            return;
        }
        // The id is compared with string resource ids, so each settings row must carry its
        // setting's string id as its view id.
        int id = row.getId();
        switch (id) {
            case R.string.setting_app_barcode:
                // Writes the flipped flag through settings, then reads it back. barcodeEnabled and
                // the label therefore show what settings reports, not just the requested value.
                owner.settings.setShowScanner(!owner.barcodeEnabled);
                owner.barcodeEnabled = owner.settings.isShowScanner();
                owner.barcodeView.setVisibility(!owner.barcodeEnabled ? View.GONE : View.VISIBLE);
                valueView.setText(!owner.barcodeEnabled ? R.string.switch_disabled : R.string.switch_enabled);
                if (switchView != null) {
                    switchView.setChecked(owner.barcodeEnabled);
                    // After 100 ms the search bar's scanEnabled is copied from barcodeEnabled,
                    // then its buttons are redrawn and it is reset.
                    switchView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SettingsFragment fragment = SettingClickHandler.this.owner;
                            SearchBarView searchBar = fragment.searchBar;
                            searchBar.scanEnabled = fragment.barcodeEnabled;
                            searchBar.updateButtons();
                            searchBar.reset();
                        }
                    }, 100L);
                }
                return;
            case R.string.setting_app_cost_as_price: {
                // The new value is the inverse of the cached costAsPriceEnabled field, not of a
                // fresh read.
                boolean costAsPrice = !owner.costAsPriceEnabled;
                EncryptedEditor editor = owner.settings.prefsEditor.edit();
                editor.putBoolean("aXNDb3N0QXNQcmljZQ", costAsPrice);
                try {
                    // Any exception from apply is dropped. What is shown next comes from the
                    // isPriceMode re-read below.
                    editor.rawEditor.apply();
                } catch (Exception ignored) {
                    // Saving the preference is best effort.
                }
                owner.costAsPriceEnabled = owner.settings.isPriceMode();
                valueView.setText(!owner.costAsPriceEnabled ? R.string.switch_disabled : R.string.switch_enabled);
                if (switchView != null) {
                    switchView.setChecked(owner.costAsPriceEnabled);
                    switchView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Main activity = SettingClickHandler.this.owner.activity;
                            AppPrefs prefs = activity.prefs;
                            // The cache is cleared before getPriceColumns is called. The one
                            // resulting array is then shared by the activity, its entry dialog and
                            // its preview dialog.
                            prefs.priceColumnCache = null;
                            int[] columns = prefs.getPriceColumns();
                            activity.fieldIds = columns;
                            activity.entryDialog.fieldIds = columns;
                            activity.previewDialog.ids = columns;
                        }
                    }, 100L);
                }
                return;
            }
            case R.string.setting_app_currency:
                // Text settings open editDialog with the row's icon, the row id, the label's
                // current text and the label itself as the target. The last argument is null here,
                // unlike rows that pass workshopViews.
                owner.editDialog.showDialog(R.drawable.ic_setting_app_currency, id, owner.deviceInfo.getTextOrNull(valueView),
                        valueView, null, owner.dialogDatabase, null);
                return;
            case R.string.setting_app_font:
                // The font dialog starts from msg_font plus the second fontOptions entry, not from
                // the label text.
                owner.editDialog.showDialog(R.drawable.ic_setting_app_font, id,
                        owner.getString(R.string.msg_font) + " : " + owner.fontOptions[1], valueView, null, owner.dialogDatabase,
                        null);
                return;
            case R.string.setting_app_language:
                owner.editDialog.showDialog(R.drawable.ic_setting_app_language, id, owner.deviceInfo.getTextOrNull(valueView),
                        valueView, null, owner.dialogDatabase, null);
                return;
            case R.string.setting_app_red_theme: {
                // Same flip, write and re-read steps as the cost-as-price toggle, checked through
                // isReadThemeEnabled.
                boolean redTheme = !owner.redThemeEnabled;
                EncryptedEditor editor = owner.settings.prefsEditor.edit();
                editor.putBoolean("aXNSZWRUaGVtZQ", redTheme);
                try {
                    editor.rawEditor.apply();
                } catch (Exception ignored) {
                    // Saving the preference is best effort.
                }
                owner.redThemeEnabled = owner.settings.isReadThemeEnabled();
                valueView.setText(!owner.redThemeEnabled ? R.string.switch_disabled : R.string.switch_enabled);
                if (switchView != null) {
                    switchView.setChecked(owner.redThemeEnabled);
                    switchView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Recreates the activity 100 ms after the switch updates, so the new
                            // theme takes effect. Nothing is posted when the row has no switch.
                            SettingClickHandler.this.owner.activity.recreate();
                        }
                    }, 100L);
                }
                return;
            }
            case R.string.setting_database_start_uid:
                // Gated: an activated database opens the editor with workshopViews. Otherwise an
                // upgrade offer appears if isInAppBilling is true, else a sorry alert.
                if (owner.database.isActivated()) {
                    owner.editDialog.showDialog(R.drawable.ic_setting_database_start, id,
                            owner.deviceInfo.getTextOrNull(valueView), valueView, null, owner.dialogDatabase, owner.workshopViews);
                    return;
                }
                if (owner.settings.isInAppBilling()) {
                    owner.editDialog.showDialog(R.drawable.ic_alert_upgrade, R.string.action_upgrade,
                            owner.getString(R.string.msg_upgrade), null, null, owner.dialogDatabase, null);
                    return;
                }
                owner.alertPanel.showAlert(R.drawable.ic_action_info, R.string.action_sorry,
                        owner.getString(R.string.app_feature), false);
                return;
            case R.string.setting_database_version:
                owner.editDialog.showDialog(R.drawable.ic_setting_database_version, id,
                        owner.deviceInfo.getTextOrNull(valueView), valueView, null, owner.dialogDatabase, null);
                return;
            case R.string.setting_printer_address:
                owner.editDialog.showDialog(R.drawable.ic_setting_printer_address, id,
                        owner.deviceInfo.getTextOrNull(valueView), valueView, null, owner.dialogDatabase, null);
                return;
            case R.string.setting_printer_cut: {
                // Same flip, write and re-read steps as the other toggles, with no delayed
                // follow-up.
                boolean paperCut = !owner.cutEnabled;
                EncryptedEditor editor = owner.settings.prefsEditor.edit();
                editor.putBoolean("aXNQYXBlckN1dA", paperCut);
                try {
                    editor.rawEditor.apply();
                } catch (Exception ignored) {
                    // Saving the preference is best effort.
                }
                owner.cutEnabled = owner.settings.isPaperCut();
                valueView.setText(!owner.cutEnabled ? R.string.switch_disabled : R.string.switch_enabled);
                if (switchView != null) {
                    switchView.setChecked(owner.cutEnabled);
                }
                return;
            }
            case R.string.setting_printer_encoding:
                owner.editDialog.showDialog(R.drawable.ic_setting_printer_encoding, id,
                        owner.deviceInfo.getTextOrNull(valueView), valueView, null, owner.dialogDatabase, null);
                return;
            case R.string.setting_printer_logo:
                if (owner.database.isActivated()) {
                    // The info dialog opens only when the logo is being turned on, and the flag is
                    // flipped either way. Example: logoEnabled false shows the dialog, then calls
                    // setLogoFlag(true), and the label reads enabled once isLogoEnabled agrees.
                    if (!owner.logoEnabled) {
                        owner.editDialog.showDialog(R.drawable.ic_setting_printer_logo, id,
                                owner.getString(R.string.msg_setting_printer_logo), valueView, null, owner.dialogDatabase, null);
                    }
                    owner.settings.setLogoFlag(!owner.logoEnabled);
                    owner.logoEnabled = owner.settings.isLogoEnabled();
                    valueView.setText(!owner.logoEnabled ? R.string.switch_disabled : R.string.switch_enabled);
                    if (switchView != null) {
                        switchView.setChecked(owner.logoEnabled);
                    }
                    return;
                }
                // Not activated: the logo flag is forced off and the switch unchecked before the
                // upgrade dialog or alert. logoEnabled and the label are left as they were.
                if (owner.settings.isInAppBilling()) {
                    owner.settings.setLogoFlag(false);
                    if (switchView != null) {
                        switchView.setChecked(false);
                    }
                    owner.editDialog.showDialog(R.drawable.ic_alert_upgrade, R.string.action_upgrade,
                            owner.getString(R.string.msg_upgrade), null, null, owner.dialogDatabase, null);
                    return;
                }
                owner.settings.setLogoFlag(false);
                if (switchView != null) {
                    switchView.setChecked(false);
                }
                owner.alertPanel.showAlert(R.drawable.ic_action_info, R.string.action_sorry,
                        owner.getString(R.string.app_feature), false);
                return;
            case R.string.setting_printer_pos: {
                // Same flip, write and re-read steps, with isPosBarcode deciding the shown state
                // and no delayed follow-up.
                boolean posBarcode = !owner.posEnabled;
                EncryptedEditor editor = owner.settings.prefsEditor.edit();
                editor.putBoolean("aXNQb3NCYXJjb2Rl", posBarcode);
                try {
                    editor.rawEditor.apply();
                } catch (Exception ignored) {
                    // Saving the preference is best effort.
                }
                owner.posEnabled = owner.settings.isPosBarcode();
                valueView.setText(!owner.posEnabled ? R.string.switch_disabled : R.string.switch_enabled);
                if (switchView != null) {
                    switchView.setChecked(owner.posEnabled);
                }
                return;
            }
            case R.string.setting_printer_wrap: {
                // Same flip, write and re-read steps, with isWrapText deciding the shown state.
                boolean wrapText = !owner.wrapEnabled;
                EncryptedEditor editor = owner.settings.prefsEditor.edit();
                editor.putBoolean("aXNXcmFwVGV4dA", wrapText);
                try {
                    editor.rawEditor.apply();
                } catch (Exception ignored) {
                    // Saving the preference is best effort.
                }
                owner.wrapEnabled = owner.settings.isWrapText();
                valueView.setText(!owner.wrapEnabled ? R.string.switch_disabled : R.string.switch_enabled);
                if (switchView != null) {
                    switchView.setChecked(owner.wrapEnabled);
                }
                return;
            }
            // These four rows open the editor directly, with no activation check, and pass
            // workshopViews.
            case R.string.setting_workshop_address:
            case R.string.setting_workshop_contact:
            case R.string.setting_workshop_country_code:
            case R.string.setting_workshop_note:
                owner.editDialog.showDialog(R.drawable.ic_setting_workshop_edit, id, owner.deviceInfo.getTextOrNull(valueView),
                        valueView, null, owner.dialogDatabase, owner.workshopViews);
                return;
            case R.string.setting_workshop_company:
            case R.string.setting_workshop_name:
                if (owner.database.isActivated()) {
                    owner.editDialog.showDialog(R.drawable.ic_setting_workshop_edit, id,
                            owner.deviceInfo.getTextOrNull(valueView), valueView, null, owner.dialogDatabase, owner.workshopViews);
                    // Only company and name rows hand searchBar to the dialog, and they do it
                    // after showDialog returns.
                    owner.editDialog.searchBar = owner.searchBar;
                    return;
                }
                if (owner.settings.isInAppBilling()) {
                    owner.editDialog.showDialog(R.drawable.ic_alert_upgrade, R.string.action_upgrade,
                            owner.getString(R.string.msg_upgrade), null, null, owner.dialogDatabase, null);
                    return;
                }
                owner.alertPanel.showAlert(R.drawable.ic_action_info, R.string.action_sorry,
                        owner.getString(R.string.app_feature), false);
                return;
            // Ids not listed above do nothing.
            default:
                return;
        }
    }
}
