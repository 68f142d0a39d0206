/*
 * Shows one floating bottom sheet of options at a time for the main activity, either record
 * options or report options, and routes taps on its items to posted tasks. A show call passes only
 * when the activity is not finishing, no sheet is showing and opening is false; it then clears old
 * state, keeps the fragments and data the sheet's actions need, inflates the layout, wires each
 * option to this listener and calls showDialog. opening and clicked stay set until the dialog is
 * dismissed or fails to show. The view-id arrays are built once in AppPrefs and shared by every
 * controller made from the same prefs.
 */
package app.workshop;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.model.ListenerSource;
import app.model.Receipt;
import app.report.calendar.CalendarFragment;
import app.report.calendar.OptionsFragment;
import app.report.calendar.UserListFragment;
import app.util.DateFormatter;
import app.viewmodel.FormViewModel;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

public class BottomSheetController implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /**
     * Passed as the click, show and dismiss listener so the posted tasks can reach this
     * controller.
     */
    final BottomSheetController self = this;
    public final Main main;
    final Looper looper;
    final AppPrefs prefs;
    private final DeviceInfo deviceInfo;
    final DateFormatter dateFormatter;
    final LicenseValidator messageHelper;
    final AlertPanel alertPanel;
    final EditDialog dialogs;
    final EntryDialog entryDialog;
    final PreviewDialog previewDialog;
    final LoginDialog loginDialog;
    private final FormViewModel viewModel;

    /**
     * Replaced on every showDialog and dropped by resetState; isDialogShowing depends on it.
     */
    private BottomSheetDialog dialog;
    private View contentView;
    final View[] views;
    /**
     * Width in pixels applied to each sheet's content; set by updateLayoutWidth.
     */
    private int dialogWidth;

    /**
     * opening blocks a second sheet while one is being set up or shown; clicked admits one tap per
     * showing.
     */
    public boolean opening, clicked;
    public final int[] userIds, optionIds, accountIds, fileIds, reportIds;

    LinearLayout[] rows;
    public OptionsFragment options;
    UserListFragment userList;
    SearchBarView searchBar;
    CalendarFragment calendar;
    int[] years;
    public String text;

    public Receipt receipt;
    public ShopDatabase database;
    AppCompatImageView statusIcon;
    ListenerSource listenerSource;
    int pendingCount;

    public BottomSheetController(Main mainActivity, AppPrefs appPrefs, DateFormatter dateFormatter, LicenseValidator messageHelper, AlertPanel alertPanel, EditDialog dialogs, EntryDialog entryDialog, PreviewDialog previewDialog, LoginDialog loginDialog, FormViewModel viewModel) {

        main = mainActivity;
        looper = mainActivity.getMainLooper();
        prefs = appPrefs;
        deviceInfo = appPrefs.deviceInfo;
        this.dateFormatter = dateFormatter;
        this.messageHelper = messageHelper;
        this.alertPanel = alertPanel;
        this.dialogs = dialogs;
        this.entryDialog = entryDialog;
        this.previewDialog = previewDialog;
        this.loginDialog = loginDialog;
        this.viewModel = viewModel;

        if(appPrefs.userViewIds == null) {
            // Same order as AppPrefs.getUserLabelIds, so index 13 here, user_cost, lines up with
            // the price or cost label.
            appPrefs.userViewIds = new int[] { R.id.user_id, R.id.user_name, R.id.user_address, R.id.user_contact, R.id.user_device, R.id.user_serial, R.id.user_contents, R.id.user_complaints, R.id.user_enter, R.id.user_finished, R.id.user_damaged, R.id.user_warranty, R.id.user_notes, R.id.user_cost, R.id.user_deposit, R.id.user_modal, R.id.user_revenue, R.id.user_commission, R.id.user_total, R.id.user_balance, R.id.user_exit, R.id.user_oid, R.id.user_officer };
        }

        userIds = appPrefs.userViewIds;

        if(appPrefs.optionViewIds == null) {
            appPrefs.optionViewIds = new int[] { R.id.user_option_print, R.id.user_option_share, R.id.user_option_message, R.id.user_option_edit, R.id.user_option_clone, R.id.user_option_delete, R.id.user_option_finish, R.id.user_option_exit };
        }

        optionIds = appPrefs.optionViewIds;

        if(appPrefs.accountOptionIds == null) {
            appPrefs.accountOptionIds = new int[] { R.id.account_option_info, R.id.account_option_edit, R.id.account_option_delete };
        }

        accountIds = appPrefs.accountOptionIds;

        if(appPrefs.fileOptionIds == null) {
            appPrefs.fileOptionIds = new int[] { R.id.file_option_share, R.id.file_option_restore, R.id.file_option_delete };
        }

        fileIds = appPrefs.fileOptionIds;

        if(appPrefs.reportOptionIds == null) {
            appPrefs.reportOptionIds = new int[] { R.id.report_option_current, R.id.report_option_all };
        }

        reportIds = appPrefs.reportOptionIds;

        // One slot per record option, filled in optionIds order by showUserOptions.
        views = new View[optionIds.length];
        // The width must be known before the first sheet is shown.
        updateLayoutWidth();
    }

    static String getString(BottomSheetController controller, int resId) {
        return controller.main.getString(resId);
    }

    /**
     * Requires exactly one value per user field. The entries at viewModel.uidIndex and
     * viewModel.enterIndex must be non-blank.
     */
    boolean isValidValues(String[] values) {
        // viewModel.uidIndex and viewModel.enterIndex must both be below userIds.length, or the
        // array lookup throws.
        return values != null && values.length == userIds.length && isNotBlank(values[viewModel.uidIndex]) && isNotBlank(values[viewModel.enterIndex]);
    }

    public void showDialog(View view, boolean isCancellable) {

        try {
            contentView = view;
            // The width is fixed and the height follows the content.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(layoutParams);
            // A new dialog is made for each showing; the old one is not reused.
            dialog = new BottomSheetDialog(main, R.style.AppTheme_BottomSheetFloatingDialog, true);
            dialog.setContentView(contentView);
            dialog.setOnShowListener(self);
            dialog.setOnDismissListener(self);
            dialog.setCanceledOnTouchOutside(isCancellable);
            dialog.setCancelable(isCancellable);
            dialog.show();

        } catch (Exception ignored) {
            // A failed show dismisses any partly shown dialog and clears both flags so that a
            // later show call can pass the guard.
            dismissDialog();
            opening = clicked = false;
        }

    }

    @Override
    public void onClick(View view) {

        // clicked admits one click per showing and is cleared only on dismissal or a failed show.
        // The view is highlighted and disabled at once, the action is posted, and
        // ButtonResetTask follows 100 ms later.
        if (isDialogShowing() && !clicked) {
            clicked = true;
            int id = view.getId();
            view.setBackgroundResource(R.drawable.bg_item_pressed);
            view.setEnabled(false);
            // MenuOptionTask runs the action for this id on the view's next message-queue pass.
            view.post(new MenuOptionTask(this, id));
            view.postDelayed(new ButtonResetTask(this, view, id), 100);
        }

    }

    public void dismissDialog() {
        if (isDialogShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns the position of id in userIds, or userIds.length (23) when it is absent, so callers
     * must check the range.
     */
    int indexOfId(int id) {

        int index = 0;
        for (int viewId : userIds) {
            if (viewId == id) {
                return index;
            }
            ++index;
        }
        return index;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Clearing both flags here is what lets the next sheet open and the next tap register.
        opening = false;
        clicked = false;
    }

    public boolean isDialogShowing() {
        // Requires contentView too, so after resetState this returns false even if an old dialog
        // is still on screen.
        return dialog != null && dialog.isShowing() && contentView != null;
    }

    public void updateLayoutWidth() {
        // Using the smaller side keeps the sheet the same width in both orientations; 1080 by 2340
        // gives 1080.
        dialogWidth = Math.min(deviceInfo.getScreenWidth(), deviceInfo.getScreenHeight());
        if (isDialogShowing()) {
            // Only the width in the existing layout params is changed for a sheet already on
            // screen.
            contentView.getLayoutParams().width = dialogWidth;
        }
    }

    /**
     * Same blank rule as AppPrefs: null, a leading space, empty after trim, or "null".
     */
    boolean isNotBlank(String value) {

        boolean result = false;

        if (value != null && !value.startsWith(" ")) {

            value = value.trim();

            if (!value.isEmpty() && !value.equals("null")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Clears the previous sheet's data before a new one is set up; listenerSource, views and both
     * flags are left as they are.
     */
    public void resetState() {
        rows = null;
        options = null;
        userList = null;
        searchBar = null;
        calendar = null;
        years = null;
        text = null;
        database = null;
        statusIcon = null;
        dialog = null;
        contentView = null;
    }

    void setVisible(boolean isVisible) {
        // Hiding uses GONE, so the dialog keeps showing with no content.
        if (contentView != null && isDialogShowing()) {
            contentView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    /**
     * The record sheet: the same guard and order as the file and account sheets. The record's
     * card columns and status icon are kept, so the tasks can refresh them in place.
     */
    public void showUserOptions(OptionsFragment options, UserListFragment userList, SearchBarView searchBar, ShopDatabase database, ListenerSource listenerSource, LinearLayout[] rows, AppCompatImageView statusIcon) {
        // Each condition stops a sheet from opening over another or while the activity closes.
        if (!main.isFinishing() && !isDialogShowing() && !opening) {
            resetState();
            opening = true;
            this.options = options;
            this.userList = userList;
            this.searchBar = searchBar;
            this.database = database;
            this.listenerSource = listenerSource;
            this.rows = rows;
            this.statusIcon = statusIcon;
            View view = View.inflate(main, R.layout.user_option_scroll, null);
            int index = 0;
            for (int id : optionIds) {
                views[index] = view.findViewById(id);
                views[index++].setOnClickListener(self);
            }
            // The fragment adjusts the option buttons for this record after all listeners are set.
            userList.updateOptionButtons(listenerSource, views);
            showDialog(view, true);
        }
    }

    /**
     * The report sheet: years is newest first, so report_option_current loads years[0] and
     * report_option_all every year.
     */
    public void showReportOptions(OptionsFragment options, CalendarFragment calendar, int[] years) {
        if (!main.isFinishing() && !isDialogShowing() && !opening) {
            resetState();
            opening = true;
            this.options = options;
            this.calendar = calendar;
            this.years = years;
            View view = View.inflate(main, R.layout.report_option_scroll, null);
            // Report options are wired directly and are not kept in views.
            for (int id : reportIds) {
                view.findViewById(id).setOnClickListener(self);
            }
            showDialog(view, true);
        }
    }

}
