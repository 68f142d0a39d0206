/*
 * Builds the settings screen entirely in code. The constructor reads the stored switch values, the
 * workshop profiles and the font sizes from AppPrefs into fields. onCreateView shows the progress
 * overlay and hands the work to a LayoutBuilder thread. SettingsAdapter builds one holder per row,
 * and valueOf and isOn turn those fields into the row text and the switch state each time a row is
 * bound. A tap goes through onClick to SettingClickHandler, with BackgroundResetTask restoring the
 * row afterwards. Because rows read the boolean fields, startUid and dbVersion when they are
 * bound, changing one of them shows nothing until the row is bound again.
 */
package app.report.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import app.util.FileStorage;
import app.workshop.AlertPanel;
import app.workshop.AppPrefs;
import app.workshop.DeviceInfo;
import app.workshop.EditDialog;
import app.workshop.LicenseValidator;
import app.workshop.ProgressController;
import app.workshop.SearchBarView;
import app.workshop.ShopDatabase;
import app.core.session.AdminSession;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings screen: one row per setting. A row's view id is its title string id, which
 * SettingClickHandler switches on. Switch rows store their value at once; dialog rows open
 * EditDialog. The rows are attached by LayoutBuilder, and VersionChecker then loads the start
 * number and database version and compares the workshop profile with the database.
 */
public class SettingsFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    /**
     * Gives the inner classes and the posted tasks a plain handle on the fragment; it is the same
     * object as this.
     */
    public final SettingsFragment self = this;

    /**
     * getContext returns this activity, so views and strings reached through the fragment use it
     * rather than the context passed to onAttach.
     */
    public final Main activity;
    public final Looper mainLooper;
    public final AppPrefs settings;
    public final DeviceInfo deviceInfo;
    public final FileStorage storage;
    public final ProgressController progressHelper;
    public final LicenseValidator database;
    public final EditDialog editDialog;
    public final AlertPanel alertPanel;
    public final SearchBarView searchBar;
    public final ShopDatabase shopDatabase;
    /** The database the edit dialogs write to (the same ShopDatabase). */
    public final ShopDatabase dialogDatabase;

    /**
     * These views are made once in the constructor and kept for the fragment's life; onDestroyView
     * only detaches them so the next onCreateView can reuse them.
     */
    public final NestedScrollView scrollView;
    public final LinearLayout contentLayout;
    public final RecyclerView recyclerView;
    public final GridLayoutManager layoutManager;
    /** Row ids in screen order. */
    public final ArrayList<Integer> sections;
    /** Value labels of the workshop rows, in profile order: name, company, address, contact, country code, note. */
    public final AppCompatTextView[] workshopViews;
    /** Font sizes as text; index 1 is the default size. */
    public final String[] fontOptions;
    /**
     * Read once, here only to size workshopViews; the shown rows take their text from
     * settings.getWorkshopProfile at bind time.
     */
    public final String[] workshopValues;
    /** The POS barcode row, shown only while the scan button is on. */
    public View barcodeView;

    /**
     * textSize goes to setTextSize, which reads it as sp; titles use textSize + 2. iconColor is
     * fixed when the fragment is built.
     */
    public final int textSize, textColor, iconColor;

    /**
     * Cached copies of the stored switch values that isOn reads; a changed value shows only after
     * its row is bound again.
     */
    public boolean barcodeEnabled, costAsPriceEnabled, redThemeEnabled, cutEnabled, posEnabled, wrapEnabled;
    /** logoEnabled is the stored printer logo flag; logoChecked is whether logo/logo.bmp is readable. */
    public boolean logoEnabled, logoChecked;
    /** True until PendingListReset runs after the version check. */
    public boolean busy;

    /**
     * startUid of 0 or less gives the start-number row no value text. dbVersion stays null until
     * VersionChecker sets it.
     */
    public long startUid;
    public String dbVersion;

    /**
     * Everything comes in through the constructor, and the stored values are read here once, so
     * the fragment holds a snapshot of the settings from the time it was created.
     */
    public SettingsFragment(Main act, AppPrefs appPrefs, FileStorage storage, ProgressController progressHelper, LicenseValidator database, EditDialog editDialog, AlertPanel alertPanel, SearchBarView searchBar, ShopDatabase shopDatabase, int textSize, int textColor) {
        activity = act;
        mainLooper = act.getMainLooper();
        settings = appPrefs;
        deviceInfo = appPrefs.deviceInfo;
        this.storage = storage;
        this.progressHelper = progressHelper;
        this.database = database;
        this.editDialog = editDialog;
        this.alertPanel = alertPanel;
        this.searchBar = searchBar;
        this.shopDatabase = shopDatabase;
        // Both fields refer to the same ShopDatabase instance.
        this.dialogDatabase = shopDatabase;

        scrollView = new NestedScrollView(act, null);
        contentLayout = new LinearLayout(act);
        recyclerView = new RecyclerView(act, null);
        // With nested scrolling off, the list scrolls as part of the NestedScrollView and does not
        // scroll on its own.
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new GridLayoutManager(act, 1);

        // The order matters: valueOf and onBindViewHolder find a workshop row's profile index by
        // subtracting the position of setting_workshop_name. The six workshop rows must therefore
        // stay last, side by side, and in profile order.
        sections = new ArrayList<>(Arrays.asList(
                R.string.setting_app_font, R.string.setting_app_language, R.string.setting_app_currency,
                R.string.setting_app_red_theme, R.string.setting_app_barcode, R.string.setting_app_cost_as_price,
                R.string.setting_database_start_uid, R.string.setting_database_version,
                R.string.setting_printer_address, R.string.setting_printer_encoding, R.string.setting_printer_logo,
                R.string.setting_printer_cut, R.string.setting_printer_pos, R.string.setting_printer_wrap,
                R.string.setting_workshop_name, R.string.setting_workshop_company, R.string.setting_workshop_address,
                R.string.setting_workshop_contact, R.string.setting_workshop_country_code, R.string.setting_workshop_note));
        workshopValues = appPrefs.getAllProfiles();
        // One label slot per profile value; onBindViewHolder fills the slots as the workshop rows
        // are bound.
        workshopViews = new AppCompatTextView[workshopValues.length];
        // fontOptions[i] is the size at stored font index i, so valueOf can index it with
        // getFontIndex directly.
        final int[] sizes = appPrefs.buildFontSizes();
        fontOptions = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            fontOptions[i] = String.valueOf(sizes[i]);
        }

        this.textSize = textSize;
        this.textColor = textColor;
        // Chosen from the stored red-theme flag at construction; toggling the theme leaves the
        // icons of this instance unchanged.
        iconColor = deviceInfo.getThemeColor(act, appPrefs.isReadThemeEnabled() ? R.color.reds : R.color.greens);

        // Sets the span count before the list is first laid out.
        updateLayout();

        barcodeEnabled = appPrefs.isShowScanner();
        costAsPriceEnabled = appPrefs.isPriceMode();
        redThemeEnabled = appPrefs.isReadThemeEnabled();
        cutEnabled = appPrefs.isPaperCut();
        posEnabled = appPrefs.isPosBarcode();
        wrapEnabled = appPrefs.isWrapText();
        logoEnabled = appPrefs.isLogoEnabled();

        // Stays true until PendingListReset runs.
        busy = true;
    }

    @Override
    public void onAttach(Context context) {
        // Index 0 means the device language; any other index picks a code from getLanguageOptions,
        // and the context is wrapped with that locale before attaching.
        int index = settings.getLanguageIndex();
        String locale = index > 0 ? settings.getLanguageOptions()[index] : AdminSession.getDefaultLanguage();
        super.onAttach(AdminSession.wrapContext(context, locale));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers itself with the activity in the fifth of seven slots; the other six are passed
        // as null.
        activity.setFragments(null, null, null, null, self, null, null);
        setHasOptionsMenu(false);
        // The saved state is not passed on, so the screen is always rebuilt from the stored
        // settings rather than from any earlier instance.
        super.onCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, here and in the adapter.
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        scrollView.setFillViewport(true);
        // The kept scroll view gets the kept content layout again; onDestroyView emptied both,
        // which is why addView does not fail here for a child that already has a parent.
        scrollView.addView(contentLayout);

        // The overlay is shown before the builder thread starts, which then works on its own with
        // a new, empty view list.
        progressHelper.showOverlay(true);
        new Thread(new LayoutBuilder(this, new ArrayList<View>())).start();

        // Returned while still empty; the rows appear once LayoutBuilder attaches the list.
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        // LayoutBuilder puts the reused recycler view in a new layout on the next onCreateView.
        if (recyclerView.getParent() != null) {
            ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
        }
        // Both containers are emptied so that the same objects can be nested again on the next
        // onCreateView without an existing-parent error.
        contentLayout.removeAllViews();
        scrollView.removeAllViews();
        super.onDestroyView();
    }

    @Override
    public Context getContext() {
        // Returns the activity instead of the attached context, whether or not the fragment is
        // attached.
        return activity;
    }

    /**
     * One column in portrait, two otherwise, as on the other screens.
     */
    public void updateLayout() {
        // Reads the orientation each time it is called, so it has to be called again for a
        // rotation to take effect.
        layoutManager.setSpanCount(activity.isPortrait() ? 1 : 2);
    }

    @Override
    public void onClick(View view) {
        // The row is pressed and disabled at once; BackgroundResetTask restores it 100 ms later.
        view.setBackgroundResource(R.drawable.bg_item_pressed);
        view.setEnabled(false);
        // post defers the handler to a later message so the pressed background can be drawn first;
        // the disabled row ignores further taps until the reset 100 ms later.
        view.post(new SettingClickHandler(self, view));
        view.postDelayed(new BackgroundResetTask(self, view), 100L);
    }

    /**
     * Seven switch ids; these must be the same ids that isOn tells apart, because isOn answers
     * wrapEnabled for any id it does not list.
     */
    public static boolean isSwitchRow(int id) {
        return id == R.string.setting_app_red_theme || id == R.string.setting_app_barcode
                || id == R.string.setting_app_cost_as_price || id == R.string.setting_printer_logo
                || id == R.string.setting_printer_cut || id == R.string.setting_printer_pos
                || id == R.string.setting_printer_wrap;
    }

    /**
     * Some settings share an icon; any id not listed, including all six workshop rows, gets the
     * edit icon.
     */
    public static int iconOf(int id) {
        if (id == R.string.setting_app_font) return R.drawable.ic_setting_app_font;
        if (id == R.string.setting_app_language) return R.drawable.ic_setting_app_language;
        if (id == R.string.setting_app_currency || id == R.string.setting_app_cost_as_price) return R.drawable.ic_setting_app_currency;
        if (id == R.string.setting_app_barcode || id == R.string.setting_printer_pos) return R.drawable.ic_action_scan;
        if (id == R.string.setting_app_red_theme) return R.drawable.ic_action_setting;
        if (id == R.string.setting_database_start_uid) return R.drawable.ic_setting_database_start;
        if (id == R.string.setting_database_version) return R.drawable.ic_setting_database_version;
        if (id == R.string.setting_printer_address) return R.drawable.ic_setting_printer_address;
        if (id == R.string.setting_printer_encoding) return R.drawable.ic_setting_printer_encoding;
        if (id == R.string.setting_printer_logo) return R.drawable.ic_setting_printer_logo;
        if (id == R.string.setting_printer_cut || id == R.string.setting_printer_wrap) return R.drawable.ic_action_print;
        return R.drawable.ic_setting_workshop_edit;
    }

    /**
     * The text a row shows under its title.
     */
    public final String valueOf(int id) {
        // Indexed by the stored language and encoding indices, so the order of these arrays has to
        // match the order of those options.
        final int[] languages = {R.string.setting_app_language_default, R.string.setting_app_language_english, R.string.setting_app_language_indonesia};
        final int[] encodings = {R.string.setting_printer_encoding_default, R.string.setting_printer_encoding_IBM437, R.string.setting_printer_encoding_Windows_1252, R.string.setting_printer_encoding_ISO8859_15};
        // Example: setting_workshop_name is at position 14, so setting_workshop_contact at 17
        // gives 3, the contact profile; every row before the workshop block gives a negative
        // value.
        final int workshopIndex = sections.indexOf(id) - sections.indexOf(R.string.setting_workshop_name);
        // The specific rows are checked first, then the workshop block; only the switch rows reach
        // the last line.
        if (id == R.string.setting_app_font) return fontOptions[settings.getFontIndex()];
        if (id == R.string.setting_app_language) return getString(languages[settings.getLanguageIndex()]);
        // When no currency is stored, the app_currency string is shown.
        if (id == R.string.setting_app_currency) return settings.prefsEditor.getString("Y3VycmVuY3lDb2Rl", getString(R.string.app_currency));
        if (id == R.string.setting_database_start_uid) return startUid > 0 ? String.valueOf(startUid) : null;
        if (id == R.string.setting_database_version) return dbVersion;
        // With no printer address stored this is null, and the value line stays empty.
        if (id == R.string.setting_printer_address) return settings.prefsEditor.getString("cHJpbnRlckFkZHJz", null);
        if (id == R.string.setting_printer_encoding) return getString(encodings[settings.getEncodingIndex()]);
        if (workshopIndex >= 0) return settings.getWorkshopProfile(workshopIndex);
        return getString(isOn(id) ? R.string.switch_enabled : R.string.switch_disabled);
    }

    /**
     * The value of a switch row.
     */
    public final boolean isOn(int id) {
        // Any id not matched earlier, including one that is not a switch row, falls through to
        // wrapEnabled.
        return id == R.string.setting_app_red_theme ? redThemeEnabled : id == R.string.setting_app_barcode ? barcodeEnabled
                : id == R.string.setting_app_cost_as_price ? costAsPriceEnabled : id == R.string.setting_printer_logo ? logoEnabled
                : id == R.string.setting_printer_cut ? cutEnabled : id == R.string.setting_printer_pos ? posEnabled : wrapEnabled;
    }

    /**
     * rowView is the inner row, kept apart from itemView, the wrapper, so that the row can be
     * hidden while its wrapper stays in the list.
     */
    public class SettingHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final AppCompatTextView valueView;
        public final SwitchMaterial switchView;

        public SettingHolder(View item, View row, AppCompatTextView valueView, SwitchMaterial switchView) {
            super(item);
            this.rowView = row;
            this.valueView = valueView;
            this.switchView = switchView;
        }
    }

    public class SettingsAdapter extends RecyclerView.Adapter {
        public final ArrayList<Integer> rows;

        public SettingsAdapter(ArrayList<Integer> rows) {
            this.rows = rows;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        /** Each row has its own view type, so a holder always shows the same setting. */
        @Override
        public int getItemViewType(int position) {
            // With the position as the view type, onCreateViewHolder can find the row id from
            // viewType, and holders are never reused for another setting.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final int id = rows.get(viewType);
            // 10 dp of padding around each row and between the icon and the text.
            final int padding = deviceInfo.dpToPx(10);

            AppCompatImageView icon = new AppCompatImageView(activity);
            icon.setPadding(0, 0, padding, 0);
            icon.setImageResource(iconOf(id));
            icon.setColorFilter(iconColor);

            AppCompatTextView titleView = new AppCompatTextView(activity, null);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(textSize + 2);
            titleView.setTextColor(textColor);
            titleView.setText(id);

            AppCompatTextView valueView = new AppCompatTextView(activity, null);
            valueView.setTextSize(textSize);
            valueView.setTextColor(textColor);

            LinearLayout column = new LinearLayout(activity);
            // A width of 0 with weight 1 makes the text column fill the space between the icon and
            // an optional switch.
            column.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(titleView);
            column.addView(valueView);

            LinearLayout row = new LinearLayout(activity);
            row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundResource(R.color.transparent);
            // The title string id doubles as the view id; SettingClickHandler gets this view and
            // switches on its id.
            row.setId(id);
            row.setOnClickListener(self);
            row.addView(icon);
            row.addView(column);

            SwitchMaterial switchView = null;
            if (isSwitchRow(id)) {
                // The switch only shows the value; the row takes the taps.
                switchView = new SwitchMaterial(activity);
                // With the switch neither clickable nor focusable, taps pass through to the row,
                // so every change goes through onClick.
                switchView.setClickable(false);
                switchView.setFocusable(false);
                LinearLayout switchLayout = new LinearLayout(activity);
                switchLayout.addView(switchView);
                LinearLayout switchColumn = new LinearLayout(activity);
                switchColumn.setGravity(Gravity.CENTER);
                switchColumn.addView(switchLayout);
                row.addView(switchColumn);
            }
            // The row sits in a wrapper, so a hidden row takes no room in the list.
            LinearLayout item = new LinearLayout(activity);
            // The wrapper is the list's direct child, so it needs RecyclerView layout params.
            item.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            item.addView(row);
            if (id == R.string.setting_printer_pos) {
                // Kept so that the POS barcode row can be reached directly, outside of binding.
                barcodeView = row;
            }
            return new SettingHolder(item, row, valueView, switchView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SettingHolder holder = (SettingHolder) viewHolder;
            final int id = rows.get(position);
            // valueOf may return null, for example for an unset printer address or database
            // version, which leaves the value line empty.
            holder.valueView.setText(valueOf(id));
            if (holder.switchView != null) {
                holder.switchView.setChecked(isOn(id));
            }
            if (id == R.string.setting_printer_pos) {
                // The POS barcode row is visible only while barcodeEnabled is on, and it is
                // rechecked on every bind.
                holder.rowView.setVisibility(barcodeEnabled ? View.VISIBLE : View.GONE);
            }
            // Example: at position 19 the index is 5, the note slot. The bounds check leaves every
            // row before the workshop block without a slot.
            final int workshopIndex = position - rows.indexOf(R.string.setting_workshop_name);
            if (workshopIndex >= 0 && workshopIndex < workshopViews.length) {
                workshopViews[workshopIndex] = holder.valueView;
            }
        }
    }
}
