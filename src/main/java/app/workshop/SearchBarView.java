package app.workshop;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import app.report.calendar.OptionsFragment;
import app.report.calendar.ScannerFragment;
import app.report.calendar.UserListFragment;
import app.util.CapitalizeWatcher;
import app.viewmodel.FormViewModel;
import app.viewmodel.ListViewModel;
import app.viewmodel.ToolbarViewModel;

import java.util.ArrayList;

/**
 * Toolbar search bar. It listens to its own text box for text and focus changes and to its toolbar
 * buttons for clicks. The setters keep at most one of home and scanner set.
 */
@SuppressLint("ViewConstructor")
public class SearchBarView extends LinearLayout implements TextWatcher, View.OnFocusChangeListener, View.OnClickListener {

    public final int disabledColor;

    public final int hintColor;

    public final int[] buttonIds;

    public final androidx.appcompat.widget.AppCompatEditText searchText;

    /**
     * Kept so the constructor and the posted click actions can pass this bar as a listener or to
     * the filter dialog.
     */
    public final SearchBarView self = this;

    public final View searchLayout;

    /**
     * Null until results arrive; getResult and the sort action treat null the same as an empty
     * array.
     */
    public int[] results;

    public final Main activity;

    public final Looper looper;

    public final LicenseValidator featureGate;

    public final ShopDatabase database;

    public final EditDialog editDialog;

    public final AlertPanel dialogHelper;

    public final FilterDialog filterDialog;

    public final AppPrefs config;

    public final ToolbarViewModel searchState;

    public final ListViewModel recordListModel;

    public final DrawerLayout drawer;

    public boolean focused;

    public boolean menuOpen;

    public boolean hasText;

    public boolean scanEnabled;

    public final FormViewModel recordCountModel;

    public final DeviceInfo deviceInfo;

    public UserListFragment home;

    public ScannerFragment scanner;

    public OptionsFragment floating;

    public String label;

    /**
     * Length of the text before the latest edit, or 0 when that text was not a valid query.
     * afterTextChanged uses it to accept deletions.
     */
    public int lastQueryLength;

    public SearchBarView(final Main activity, final AppPrefs config, final LicenseValidator featureGate, final AlertPanel dialogHelper, final EditDialog editDialog, final FilterDialog filterDialog, final ShopDatabase database, final FormViewModel recordCountModel, final ListViewModel recordListModel, final ToolbarViewModel searchState, final DrawerLayout drawer) {

        super(activity);

        // Assign the values
        this.activity = activity;
        this.looper = activity.getMainLooper();
        this.config = config;
        this.deviceInfo = config.deviceInfo;
        this.featureGate = featureGate;
        this.dialogHelper = dialogHelper;
        this.editDialog = editDialog;
        this.filterDialog = filterDialog;
        this.database = database;
        this.recordCountModel = recordCountModel;
        this.recordListModel = recordListModel;
        this.searchState = searchState;
        this.drawer = drawer;

        // Set the default button ids
        if (config.searchButtonIds == null) {
            // The default is written back into config, so buttonIds and config.searchButtonIds are the
            // same array from here on.
            config.searchButtonIds = new int[]{R.id.button_menu, R.id.button_filter, R.id.button_scan, R.id.button_sort};
        }

        // Get the toolbar button ids
        this.buttonIds = config.searchButtonIds;

        // Inflate main layout
        this.searchLayout = inflate(this.activity, R.layout.main_search, null);
        this.searchLayout.setBackgroundResource(config.isReadThemeEnabled() ? R.drawable.bg_search_red : R.drawable.bg_search_green);

        // Set the hint text color
        this.hintColor = this.deviceInfo.getThemeColor(this.activity, R.color.white);

        // Set the disabled text color
        this.disabledColor = this.deviceInfo.getThemeColor(this.activity, R.color.disable);

        // Find the edit layout
        this.searchText = this.searchLayout.findViewById(R.id.search_text);
        this.searchText.setImeOptions(301989894);
        this.searchText.setInputType(524433);

        // Set the hint color and listeners
        this.searchText.setHintTextColor(this.hintColor);
        this.searchText.addTextChangedListener(this);
        this.searchText.setOnFocusChangeListener(this);
        this.searchText.setTypeface(Typeface.DEFAULT);
        this.searchText.setMaxLines(1);

        // Set scanner toggle
        this.scanEnabled = this.config.isShowScanner();

        // Add the full layout view
        this.addView(this.searchLayout);

        // Get the application buttons
        for (final int buttonId : this.buttonIds) {
            // Every id in buttonIds must exist in main_search as a LinearLayout. Otherwise
            // findViewById returns null and this line throws.
            final LinearLayout buttonLayout = this.searchLayout.findViewById(buttonId);
            buttonLayout.setOnClickListener(this.self);
        }

        // Update user interface stuff
        this.updateEditState();
        this.label = this.config.getInitials();
        this.updateButtons();
    }

    /**
     *
     * Passes the query results to the home list, using an empty
     * array when there are none, and refreshes the buttons.
     *
     */
    public static void applyResults(final SearchBarView bar, final int[] results) {

        // Null and empty results are treated alike, so the home list is never given null.
        final boolean valid = results != null && results.length > 0;

        // While a scanner is active there is no home, so the results are dropped and the buttons
        // are not refreshed.
        if (bar.hasHome()) {
            final int[] finalResults = valid ? results : new int[0];
            bar.home.reloadUsers(finalResults, false);
            bar.updateButtons();
        }

    }

    /**
     *
     * Hides the keyboard and updates the search edit text box
     * for user interaction depending on the app state.
     *
     */
    public final void updateEditState() {

        final InputMethodManager inputManager = (InputMethodManager) this.activity.getSystemService(Main.INPUT_METHOD_SERVICE);

        // Check the method manager
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView().getWindowToken(), 0);
        }

        // Disable all
        this.setHintTextColor(this.disabledColor);
        this.setFocusableEditText(false);

        // When searchState.scanning is set, the box stays unfocusable but keeps the normal hint
        // colour.
        if (!this.searchState.scanning) {

            // Test for valid items
            if (this.getUserSize() > 0) {

                // Enable the edit box
                this.setHintTextColor(this.hintColor);
                this.setFocusableEditText(true);
            } else {

                // Disable the edit box
                this.setHintTextColor(this.disabledColor);
                this.setFocusableEditText(false);
            }

        } else {
            this.setHintTextColor(this.hintColor);
        }

    }

    /**
     *
     * Returns true if the search box contains text or a scanner is active.
     *
     * @return true if the user is searching, otherwise false
     */
    public boolean isSearching() {
        return this.hasText || this.hasScanner();
    }

    /**
     *
     * Returns true if the search state holds selected options.
     *
     * @return true if there are selected options, otherwise false
     */
    public final boolean hasSelectedItems() {
        // A null or empty options array both count as no selection.
        return this.searchState.getOptions() != null && this.searchState.getOptions().length > 0;
    }

    /**
     *
     * Returns true if there is an active home.
     *
     * @return true if the home is active, otherwise false
     */
    public final boolean hasHome() {
        return this.home != null;
    }

    /**
     *
     * Returns true if there is an active scanner.
     *
     * @return true if the scanner is active, otherwise false
     */
    public final boolean hasScanner() {
        return this.scanner != null;
    }

    /**
     *
     * Updates all the buttons and their states in the app user interface
     * toolbar layout, as well as the alpha and enabled values.
     *
     */
    public void updateButtons() {

        // Get the counters
        final int userSize = this.getUserSize();
        final int result = this.getResult();

        // Prepare for loops
        final boolean valid = this.searchState.isValidQuery();
        // A single result is not "found": it needs at least two results and a valid query.
        final boolean found = result > 1 && valid;
        final boolean active = this.hasScanner();

        // Set the alpha levels
        this.searchText.setAlpha(this.searchText.isEnabled() ? 1.0f : 0.5f);

        // Loop the buttons
        for (final int buttonId : this.buttonIds) {
            final LinearLayout buttonLayout = this.searchLayout.findViewById(buttonId);

            switch (buttonId) {
                case R.id.button_menu:

                    // Back mode while focused, scanning or querying
                    this.menuOpen = this.focused || active || valid;

                    // Get the menu button or back button
                    final androidx.appcompat.widget.AppCompatImageView menuIcon = (androidx.appcompat.widget.AppCompatImageView) buttonLayout.getChildAt(0);
                    menuIcon.setImageResource(this.menuOpen ? R.drawable.ic_action_back : R.drawable.ic_action_menu);
                    break;

                case R.id.button_scan:

                    // Toggle the scan options
                    if (userSize > 0 && this.scanEnabled) {
                        // found is only true with a valid query, so scan is enabled while scanning
                        // or whenever the query is invalid.
                        buttonLayout.setEnabled(active || (!found && !valid));
                    } else {
                        buttonLayout.setEnabled(false);
                    }

                    // Set the visibility
                    buttonLayout.setVisibility(buttonLayout.isEnabled() ? View.VISIBLE : View.GONE);
                    break;

                case R.id.button_filter:

                    // Enable the filter button
                    buttonLayout.setEnabled(this.hasSelectedItems() || (userSize > 1 && result <= 1000 && valid && found));

                    // Set the visibility
                    buttonLayout.setVisibility(buttonLayout.isEnabled() ? View.VISIBLE : View.GONE);
                    break;

                case R.id.button_sort:

                    // Sort the results
                    if (userSize > 1 && !active) {
                        final View sortLayout = buttonLayout.getChildAt(0);
                        // searchState.ascending holds the sort direction here. The icon is flipped
                        // 180 degrees while it is set.
                        sortLayout.setRotationX(this.searchState.ascending  ? 180.0f : 0.0f);
                        // Sorting is offered for two or more results of a valid query, or for the
                        // whole list when no valid query is set. It is hidden while scanning.
                        buttonLayout.setEnabled(found || !valid);
                    } else {
                        buttonLayout.setEnabled(false);
                    }

                    // Set the visibility
                    buttonLayout.setVisibility(buttonLayout.isEnabled() ? View.VISIBLE : View.GONE);
                    break;
            }

        }

    }

    /**
     *
     * Undos the text focus and hides the user interface, i.e., the
     * keyboard typically.
     *
     */
    public void unfocusSearch() {

        // Is not focused
        if (!this.focused) {
            return;
        }

        // Hide the keyboard
        final InputMethodManager inputManager = (InputMethodManager) this.activity.getSystemService(Main.INPUT_METHOD_SERVICE);

        // Check the method manager
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(this.activity.getWindow().getDecorView().getWindowToken(), 0);
        }

        // Clear the search box focus
        this.searchText.clearFocus();
    }

    /**
     *
     * Reset the search panel to defaults
     *
     */
    public void reset() {

        // Reset all the values
        this.menuOpen = false;
        // focused is cleared before setText below. That makes afterTextChanged return early, so
        // emptying the box starts no query load.
        this.focused = false;
        this.hasText = false;
        this.results = null;
        this.scanner = null;
        // This also resets the sort direction.
        this.searchState.ascending = false;

        // Reset the edit search
        this.searchText.setText(null);
        this.searchText.setHint(R.string.search_hint);

        // Clear the stored filter values
        for (int i = 0; i < this.filterDialog.count; i++) {
            // filterDialog.hintLabels must hold at least count entries.
            this.filterDialog.hintLabels[i] = null;
        }

        // Update user interface stuff
        this.updateEditState();
        this.updateButtons();
    }

    /**
     *
     * Click listener for the toolbar buttons: menu, filter, scan and sort.
     *
     * @param buttonView the button view object
     */
    @Override
    public void onClick(final View buttonView) {

        // Prevent unexpected user usage
        if (this.activity.isBusy()) {
            return;
        }

        // Check for active scanner
        if (this.hasScanner() || (this.hasHome() && !this.home.busy)) {

            final int userSize = this.getUserSize();
            final int buttonId = buttonView.getId();

            // The menu always works, sorting needs two users and the rest one
            if (buttonId != R.id.button_menu) {
                if (buttonId != R.id.button_sort) {
                    if (userSize < 1) {
                        return;
                    }
                } else if (userSize < 2) {
                    return;
                }
            }

            // Perform the click
            this.setOnClickBackground(buttonView);
        }

    }

    /**
     *
     * Dims the clicked toolbar button, runs its action for the menu drawer,
     * scanner, filter dialog or sorting, and restores the button shortly after.
     *
     * @param anchorView the clicked button view
     */
    private void setOnClickBackground(final View anchorView) {

        // Set the on click event
        anchorView.setAlpha(0.5f);
        // The button is disabled at once so a second tap is ignored until the restore runs 100 ms
        // later.
        anchorView.setEnabled(false);
        // The action runs on a later pass of the main thread, after this click handler has
        // returned.
        anchorView.post(new Runnable() {
            @Override
            public void run() {

                // Switch the button ids
                switch (anchorView.getId()) {

                    case R.id.button_menu:

                        // Test for opening the drawer or going back
                        if (!SearchBarView.this.menuOpen) {
                            SearchBarView.this.drawer.openDrawer(GravityCompat.START);
                        } else {
                            SearchBarView.this.activity.onBackPressed();
                        }
                        break;

                    case R.id.button_scan:

                        // Open the scanner
                        if (SearchBarView.this.featureGate.isActivated()) {
                            SearchBarView.this.activity.requestCameraPermission();
                        } else if (SearchBarView.this.config.isInAppBilling()) {

                            // Show request message
                            SearchBarView.this.editDialog.showDialog(
                                R.drawable.ic_action_upgrade,
                                R.string.action_upgrade,
                                SearchBarView.this.getStringById(R.string.msg_upgrade),
                                null,
                                null,
                                null,
                                null
                            );
                        } else {
                            SearchBarView.this.dialogHelper.showAlert(
                                R.drawable.ic_action_info,
                                R.string.action_sorry,
                                SearchBarView.this.getStringById(R.string.app_feature),
                                false
                            );
                        }
                        break;

                    case R.id.button_filter: {

                        // Check for filter mode types
                        final int[] results = SearchBarView.this.hasSelectedItems() ? SearchBarView.this.searchState.selection == null ? new int[0] : SearchBarView.this.searchState.selection : SearchBarView.this.results;

                        // Build the filter dialog for two up to 1000 results
                        final FilterDialog filter = SearchBarView.this.filterDialog;
                        // For example, one result or 1001 results open no dialog, but the search
                        // state is still refreshed below.
                        if (!filter.activity.isFinishing() && !filter.isShowing() && !filter.dismissing && results != null && results.length >= 2 && results.length <= 1000) {

                            // Clear the previous dialog state
                            filter.userList = null;
                            filter.db = null;
                            filter.searchBar = null;
                            filter.ids = null;
                            filter.dialog = null;
                            filter.inputs = null;
                            filter.contentView = null;

                            // Store the new dialog state
                            filter.dismissing = true;
                            filter.userList = SearchBarView.this.home;
                            filter.db = SearchBarView.this.database;
                            filter.searchBar = SearchBarView.this.self;
                            filter.ids = results;
                            // One slot per field. The field loop below fills every slot.
                            filter.inputs = new androidx.appcompat.widget.AppCompatAutoCompleteTextView[filter.count];
                            filter.filterType = filter.toolbarViewModel.getIconResId();
                            // The dialog starts with the bar's current sort direction.
                            filter.ascending = SearchBarView.this.searchState.ascending;
                            filter.hasHintBeenTriggered = false;

                            // Title icon and text
                            final androidx.appcompat.widget.AppCompatImageView titleIcon = new androidx.appcompat.widget.AppCompatImageView(filter.activity);
                            titleIcon.setPadding(filter.deviceInfo.dpToPx(10.0f), filter.deviceInfo.dpToPx(10.0f), filter.deviceInfo.dpToPx(10.0f), filter.deviceInfo.dpToPx(10.0f));
                            titleIcon.setImageResource(R.drawable.ic_action_filters);
                            final TextView titleText = filter.createLabel(filter.getLabel(R.string.action_filter));
                            titleText.setPadding(filter.deviceInfo.dpToPx(5.0f), 0, 0, 0);
                            titleText.append(filter.getLabel(R.string.app_confirm));
                            titleText.setTextSize(18.0f);
                            titleText.setTextColor(filter.accentColor);
                            final LinearLayout titleLayout = new LinearLayout(filter.activity);
                            titleLayout.setGravity(8388627);
                            titleLayout.addView(titleIcon);
                            titleLayout.addView(titleText);

                            // One row per filter field
                            final LinearLayout fieldsLayout = new LinearLayout(filter.activity);
                            fieldsLayout.setPadding(filter.deviceInfo.dpToPx(10.0f), filter.deviceInfo.dpToPx(5.0f), filter.deviceInfo.dpToPx(10.0f), filter.deviceInfo.dpToPx(5.0f));
                            fieldsLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                            fieldsLayout.setOrientation(LinearLayout.VERTICAL);
                            // filter.labelIds must hold at least filter.count entries.
                            for (int i = 0; i < filter.count; i++) {
                                final int labelId = filter.labelIds[i];
                                final LinearLayout row = new LinearLayout(filter.activity);
                                row.setGravity(8388627);
                                final TextView fieldLabel = filter.createLabel(filter.getLabel(labelId));
                                fieldLabel.setLayoutParams(new LinearLayout.LayoutParams(filter.labelWidth, -1));
                                final androidx.appcompat.widget.AppCompatTextView colon = filter.createLabel(":");
                                colon.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
                                final androidx.appcompat.widget.AppCompatAutoCompleteTextView input = (androidx.appcompat.widget.AppCompatAutoCompleteTextView) View.inflate(filter.activity, R.layout.edit_auto, null);
                                input.setImeOptions(301989888);
                                input.setInputType(540817);
                                input.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                                input.setPadding(filter.deviceInfo.dpToPx(5.0f), 0, filter.deviceInfo.dpToPx(5.0f), filter.deviceInfo.dpToPx(10.0f));
                                input.setGravity(8388659);
                                input.setThreshold(2);
                                input.setTextSize(filter.textSize);
                                input.setTextColor(filter.textColor);
                                // The label string id doubles as the view id. The apply-button
                                // loop switches on input.getId() to pick a watcher, so the two
                                // must match.
                                input.setId(labelId);

                                // Suggestions, input type and line count per field
                                switch (labelId) {
                                    case R.string.user_address:
                                        input.setInputType(671889);
                                        input.setAdapter(filter.new HintAdapter(row, "address", i, null));
                                        input.addTextChangedListener(new CapitalizeWatcher(input, false));
                                        break;
                                    case R.string.user_complaints:
                                        input.setInputType(671889);
                                        input.setAdapter(filter.new HintAdapter(row, "complaints", i, null));
                                        input.addTextChangedListener(new CapitalizeWatcher(input, false));
                                        break;
                                    case R.string.user_contact:
                                        input.setInputType(3);
                                        input.setAdapter(filter.new HintAdapter(row, "contact", i, null));
                                        input.setMaxLines(1);
                                        break;
                                    case R.string.user_contents:
                                        input.setInputType(671889);
                                        input.setAdapter(filter.new HintAdapter(row, "contents", i, null));
                                        input.addTextChangedListener(new CapitalizeWatcher(input, false));
                                        break;
                                    case R.string.user_damaged:
                                        input.setInputType(671889);
                                        input.setAdapter(filter.new HintAdapter(row, "damaged", i, null));
                                        input.addTextChangedListener(new CapitalizeWatcher(input, false));
                                        break;
                                    case R.string.user_device:
                                        input.addTextChangedListener(new CapitalizeWatcher(input, false));
                                        input.setAdapter(filter.new HintAdapter(row, "device", i, null));
                                        input.setMaxLines(1);
                                        break;
                                    case R.string.user_name:
                                        input.setInputType(528529);
                                        input.setAdapter(filter.new HintAdapter(row, "name", i, null));
                                        input.addTextChangedListener(new CapitalizeWatcher(input, true));
                                        input.setMaxLines(1);
                                        break;
                                    case R.string.user_serial:
                                        input.setInputType(528529);
                                        input.setAdapter(filter.new HintAdapter(row, "serial", i, null));
                                        input.addTextChangedListener(new CapitalizeWatcher(input, true));
                                        input.setMaxLines(1);
                                        break;
                                    case R.string.user_warranty:
                                        input.setAdapter(filter.new HintAdapter(row, "warranty", i, null));
                                        input.addTextChangedListener(new CapitalizeWatcher(input, false));
                                        input.setMaxLines(1);
                                        break;
                                    default:
                                        break;
                                }

                                input.setTypeface(Typeface.DEFAULT);
                                input.dismissDropDown();
                                filter.inputs[i] = input;
                                row.addView(fieldLabel);
                                row.addView(colon);
                                row.addView(input);
                                fieldsLayout.addView(row);
                            }

                            // Cancel and apply buttons
                            final LinearLayout actionsLayout = new LinearLayout(filter.activity);
                            actionsLayout.setPadding(filter.deviceInfo.dpToPx(10.0f), filter.deviceInfo.dpToPx(5.0f), filter.deviceInfo.dpToPx(10.0f), filter.deviceInfo.dpToPx(5.0f));
                            actionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                            actionsLayout.setGravity(8388629);
                            // The first entry labels cancel and the second apply below. Both
                            // become the ids of the action layouts.
                            final int[] actionIds = {0, 4};
                            for (int i = 0; i < 2; i++) {
                                final int actionId = actionIds[i];
                                final TextView actionText = new androidx.appcompat.widget.AppCompatTextView(filter.activity, null);
                                actionText.setPadding(filter.deviceInfo.dpToPx(10.0f), 0, filter.deviceInfo.dpToPx(10.0f), 0);
                                actionText.setTypeface(Typeface.DEFAULT_BOLD);
                                actionText.setTextSize(14.0f);
                                actionText.setTextColor(filter.textColor);
                                final LinearLayout actionLayout = new LinearLayout(filter.activity);
                                actionLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, filter.deviceInfo.dpToPx(48.0f)));
                                actionLayout.setPadding(filter.deviceInfo.dpToPx(10.0f), 0, filter.deviceInfo.dpToPx(10.0f), 0);
                                actionLayout.setGravity(Gravity.CENTER);
                                actionLayout.setOnClickListener(filter.owner);
                                actionLayout.addView(actionText);
                                actionLayout.setId(actionId);
                                if (actionId != 0) {
                                    if (actionId == 4) {

                                        // Apply stays disabled until a field is edited
                                        actionText.setText(filter.getLabel(R.string.action_apply).toUpperCase());
                                        actionLayout.setAlpha(0.5f);
                                        actionLayout.setEnabled(false);
                                        // This relies on the field loop above having already
                                        // filled filter.inputs.
                                        final androidx.appcompat.widget.AppCompatAutoCompleteTextView[] inputs = filter.inputs;
                                        if (inputs != null && inputs.length > 0) {
                                            for (final androidx.appcompat.widget.AppCompatAutoCompleteTextView input : inputs) {
                                                final TextWatcher watcher;
                                                switch (input.getId()) {
                                                    case R.string.user_address:
                                                    case R.string.user_complaints:
                                                    case R.string.user_contents:
                                                    case R.string.user_damaged:
                                                    case R.string.user_device:
                                                    case R.string.user_name:
                                                    case R.string.user_serial:
                                                    case R.string.user_warranty:
                                                        watcher = filter.new EnableWatcher(input, actionLayout, null);
                                                        break;
                                                    case R.string.user_contact:
                                                        watcher = filter.new PlaceholderWatcher(input, actionLayout, null);
                                                        break;
                                                    default:
                                                        // A field with an unlisted id gets no watcher, so
                                                        // editing it never enables apply.
                                                        continue;
                                                }
                                                input.addTextChangedListener(watcher);
                                            }
                                        }
                                    }
                                } else {
                                    actionText.setText(filter.getLabel(R.string.action_cancel).toUpperCase());
                                }
                                actionsLayout.addView(actionLayout);
                                // A spacer follows every action, so the loop leaves cancel,
                                // spacer, apply, spacer.
                                final LinearLayout spacer = new LinearLayout(filter.activity);
                                spacer.setLayoutParams(new LinearLayout.LayoutParams(filter.deviceInfo.dpToPx(5.0f), -1));
                                actionsLayout.addView(spacer);
                            }

                            // Drop the trailing spacer
                            actionsLayout.removeView(actionsLayout.getChildAt(actionsLayout.getChildCount() - 1));

                            // Put the dialog content together
                            final LinearLayout contentLayout = new LinearLayout(filter.activity);
                            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                            contentLayout.setBackgroundResource(R.drawable.bg_alert_dialog);
                            contentLayout.setOrientation(LinearLayout.VERTICAL);
                            contentLayout.addView(titleLayout);
                            contentLayout.addView(fieldsLayout);
                            contentLayout.addView(actionsLayout);
                            final NestedScrollView scrollView = new NestedScrollView(filter.activity, null);
                            scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                            scrollView.setPadding(filter.deviceInfo.dpToPx(10.0f), filter.deviceInfo.dpToPx(10.0f), filter.deviceInfo.dpToPx(10.0f), filter.deviceInfo.dpToPx(10.0f));
                            scrollView.addView(contentLayout);

                            // Show the bottom sheet
                            try {
                                filter.contentView = scrollView;
                                // The dialog width replaces the scroll view's layout params before
                                // it becomes the sheet content.
                                scrollView.setLayoutParams(new LinearLayout.LayoutParams(filter.dialogWidth, -2));
                                filter.dialog = new BottomSheetDialog(filter.activity, R.style.AppTheme_BottomSheetDialog, true);
                                filter.dialog.setContentView(filter.contentView);
                                // The filter dialog object receives the show and dismiss events
                                // itself.
                                filter.dialog.setOnShowListener(filter.owner);
                                filter.dialog.setOnDismissListener(filter.owner);
                                filter.dialog.setCanceledOnTouchOutside(true);
                                filter.dialog.setCancelable(true);
                                filter.dialog.show();
                            } catch (final Exception exception) {
                                // Any failure while creating or showing the sheet closes the
                                // filter and frees it for the next click.
                                filter.dismissDialog();
                                filter.dismissing = false;
                            }
                        }

                        // Refresh the search state
                        SearchBarView.this.updateEditState();
                        SearchBarView.this.updateButtons();
                        break;
                    }

                    case R.id.button_sort:

                        // Flip the sort direction
                        SearchBarView.this.searchState.ascending = !SearchBarView.this.searchState.ascending;

                        // Sort the current results, or reload them in the new direction
                        if (SearchBarView.this.results != null && SearchBarView.this.results.length > 0) {
                            // An empty list sized for the results, filled by the background task.
                            final ArrayList<String> sorted = new ArrayList<>(SearchBarView.this.results.length);
                            final LinearLayout sortLayout = (LinearLayout) anchorView;
                            final androidx.appcompat.widget.AppCompatImageView sortIcon = (androidx.appcompat.widget.AppCompatImageView) sortLayout.getChildAt(0);
                            sortIcon.setRotationX(SearchBarView.this.searchState.ascending  ? 180.0f : 0.0f);
                            // The results are sorted on a background thread. The icon is already
                            // flipped here, before that work finishes.
                            new Thread(new ReverseIdsTask(SearchBarView.this, sorted, SearchBarView.this.results)).start();
                        } else {
                            new Thread(new IntArrayLoader(SearchBarView.this, !SearchBarView.this.searchState.ascending)).start();
                        }

                        // Update the buttons
                        SearchBarView.this.updateEditState();
                        SearchBarView.this.updateButtons();
                        break;
                }

            }
        });

        // Restore the button
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                anchorView.setEnabled(true);
                anchorView.setAlpha(1.0f);
            }
        }, 100L);
    }

    /**
     *
     * Gets the user interface string from the string's
     * resource id.
     *
     * @param stringId The id of the string
     * @return The label text
     */
    public final String getStringById(final int stringId) {
        return this.activity.getString(stringId);
    }

    /**
     *
     * Stores the focus state, toggles the floating view when the
     * search box is idle, and refreshes the buttons.
     *
     * @param view The current view
     * @param hasFocus  If it has focus or not
     */
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {

        // Set the focus
        this.focused = hasFocus;

        // The floating view is only toggled once setFloating has supplied one.
        if (this.floating != null) {

            // Toggle the floating view without a query
            if (this.searchState.getIconResId() == R.drawable.ic_toolbar_all && !this.searchState.isValidQuery() && !this.searchState.scanning) {
                if (!this.focused) {
                    this.floating.updateVisibility();
                } else {
                    this.floating.hideContent();
                }
            }
        }

        // Toggle the buttons
        this.updateButtons();
    }

    /**
     *
     * Remembers the length of a valid query before the text changes,
     * so that {@link #afterTextChanged(Editable)} can tell deletions apart.
     *
     * @param charSequence The current character sequence
     * @param start The start position
     * @param count The current changes
     * @param after how many characters after
     */
    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        final String query = String.valueOf(charSequence);
        // Invalid text, such as a leading space, records 0, so the next edit can only be accepted
        // by being valid itself.
        this.lastQueryLength = this.isValidQuery(query) ? query.length() : 0;
    }

    /**
     *
     * Stores a valid query and loads its results on a background
     * thread, or clears an invalid one.
     *
     * @param editable The current editable interface
     */
    @Override
    public void afterTextChanged(final Editable editable) {

        // Text set while unfocused, as in reset and setQuery, and typing during a scan start no
        // search here.
        if (!this.focused || this.hasScanner()) {
            return;
        }

        // Create a query string
        final String query = String.valueOf(editable);

        // A shorter text than the last valid query is accepted even when invalid. For example,
        // deleting "ab" to "" gives 0 < 2, so the empty query is stored and loaded.
        if ((this.isValidQuery(query) || this.lastQueryLength > query.length())) {

            this.searchState.query = query;

            // Load the results in the background
            new Thread(new IdListLoader(this, query)).start();
            this.updateButtons();

        } else {
            this.searchState.query = null;
            // Rejected text, such as a leading space typed into an empty box, is removed and the
            // stored query is cleared.
            editable.clear();
        }

    }

    /**
     *
     * Sets the query text, updates the hint and loads the
     * results of the query on a background thread.
     *
     * @param query the query to show
     */
    public void setQuery(final String query) {

        final ToolbarViewModel state = this.searchState;
        // Setting a query resets the sort direction.
        state.ascending = false;
        state.query = query;

        // Show the query in the edit box
        if (state.isValidQuery()) {
            // Only valid queries are shown in the box. The hint still follows searchState.scanning.
            this.searchText.setText(query);
        }
        this.searchText.setHint(this.searchState.scanning ? R.string.scan_hint : R.string.search_hint);

        // Load the results in the background
        final String current = this.searchState.query;
        // Only a null query skips loading; any other query is loaded.
        if (current != null) {
            new Thread(new IdListLoader(this, current)).start();
        }

        // Update user interface stuff
        this.updateEditState();
        this.updateButtons();
    }

    /**
     *
     * Marks whether the search box contains text.
     *
     * @param charSequence The current character sequence
     * @param start The start position
     * @param before The before value
     * @param count The current changes
     */
    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // Any character counts, including spaces that isValidQuery would reject.
        this.hasText = String.valueOf(charSequence).length() > 0;
    }

    /**
     *
     * Gets the edit text for the home search toolbar parameter.
     *
     * @return the home search edit text
     */
    public EditText getEditText() {
        return this.searchText;
    }

    /**
     *
     * Get the current result list size.
     *
     * @return the result list size
     */
    private int getResult() {
        return this.results != null ? this.results.length : 0;
    }

    /**
     *
     * Returns the number of users for the current toolbar icon.
     *
     * @return the number of users in view
     */
    private int getUserSize() {
        // getItemIds must not return null for the current icon.
        return this.activity.getItemIds(this.searchState.getIconResId()).length;
    }

    /**
     *
     * Verify the query text: not null, not starting with a space,
     * not blank and not the text "null".
     *
     * @return true if the string is valid, otherwise false
     */
    public final boolean isValidQuery(final String query) {
        // For example, " abc" and "   " are rejected, "abc " is accepted, and "null" is rejected
        // but "NULL" is accepted because the comparison is case-sensitive.
        return query != null && !query.startsWith(" ") && !query.trim().isEmpty() && !query.trim().equals("null");
    }

    /**
     *
     * Sets whether the search edit text is focusable and shows a cursor.
     *
     * @param focusable The focusable state
     */
    public void setFocusableEditText(final boolean focusable) {
        // All three are toggled together, so an unfocusable box also hides its cursor.
        this.searchText.setFocusable(focusable);
        this.searchText.setFocusableInTouchMode(focusable);
        this.searchText.setCursorVisible(focusable);
    }

    /**
     *
     * Sets the hint text color for the edit toolbar view
     *
     * @param color the color to show
     */
    public void setHintTextColor(final int color) {
        this.searchText.setHintTextColor(color);
    }

    /**
     *
     * Sets the floating view toggled by the search focus.
     *
     * @param floating the current view
     */
    public void setFloating(final OptionsFragment floating) {
        this.floating = floating;
    }

    /**
     *
     * Sets the array of results and refreshes the buttons.
     *
     * @param results the array of id results
     */
    public void setResults(final int[] results) {
        // Unlike applyResults, this stores the array, and the buttons count it right away.
        this.results = results;
        this.updateButtons();
    }

    /**
     *
     * Sets the active home and clears the scanner.
     *
     * @param home the current home object
     */
    public void setHome(final UserListFragment home) {
        this.home = home;
        // Setting a home drops any scanner, so hasScanner and isSearching turn false.
        this.scanner = null;
    }

    /**
     *
     * Sets the active scanner and clears the home.
     *
     * @param scanner the current scanner object
     */
    public void setScanner(ScannerFragment scanner) {
        // Setting a scanner drops the home, so applyResults and clicks that need a home do
        // nothing.
        this.home = null;
        this.scanner = scanner;
    }

}
