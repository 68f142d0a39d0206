/*
 * Shows one extended floating action button at the bottom end of the screen and routes its taps by
 * the current admin screen. The bind methods set the label, icon and view id, and keep exactly one
 * target for the click: a user list, a file selection or an account item. onClick first checks the
 * busy flag and the click lock. It then runs the action on the next main-loop turn, starting a
 * worker thread where the database must be read. The worker puts its results in a Bundle, and a
 * handler on the main looper uses them to pick a dialog or an alert. A 1000 ms delayed runnable
 * then releases the lock.
 */
package app.report.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import app.db.columns.UserColumns;
import androidx.fragment.app.Fragment;
import app.util.DateFormatter;
import app.viewmodel.ToolbarViewModel;
import app.workshop.AlertPanel;
import app.workshop.AppPrefs;
import app.workshop.EditDialog;
import app.workshop.EntryDialog;
import app.workshop.LicenseValidator;
import app.workshop.LoginDialog;
import app.workshop.ProgressController;
import app.workshop.SearchBarView;
import app.workshop.ShopDatabase;
import app.core.session.AdminSession;

/**
 * Floating action button whose label, icon and target depend on the flag value AdminSession.currentScreen. The button id is
 * set to the label's string resource id, and onClick dispatches on that id, so the label and the
 * action always match.
 */
public class OptionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Self reference used as the click listener and passed to the search bar and the entry dialog.
     */
    public final OptionsFragment fragment = this;
    public final Main mainActivity;
    /**
     * Taken from the activity in the constructor; every result handler in onClick is built on it,
     * so dialogs open on the main thread.
     */
    public final Looper mainLooper;
    public final AppPrefs settings;
    public final DateFormatter dateSource;
    public final LicenseValidator license;
    public final ProgressController loadingIndicator;
    public final AlertPanel notifier;
    public final EditDialog upgradeDialog;
    public final EntryDialog entryDialog;
    public final LoginDialog loginDialog;
    public final SearchBarView searchBar;
    public final ShopDatabase database;
    public final ToolbarViewModel filterState;
    public final LinearLayout rootLayout;
    public final LinearLayout buttonContainer;
    public final ExtendedFloatingActionButton actionButton;
    /**
     * Themed icons loaded once; the bind methods swap between them on the same button.
     */
    public final Drawable addIcon;
    public final Drawable backupIcon;
    public final Drawable deleteIcon;
    public final ColorStateList tintList;
    /**
     * Padding of 20 dp in pixels, applied to all four sides of the button container.
     */
    public final int padding;
    /**
     * Click target for screen 2, set only by bindSelection; onClick does nothing on that screen
     * while it is null.
     */
    public FileListFragment pendingSelection;
    /**
     * Click target for screen 5; both bind methods set it to null, and onClick does nothing on
     * that screen while it is null.
     */
    public AccountListFragment pendingItem;
    /**
     * Click target for screen 0, set by bindListener and cleared by bindSelection.
     */
    public UserListFragment actionHandler;
    /**
     * Set on every click that passes the lock check and finds its mode's target. The per-mode
     * delayed runnables clear it after 1000 ms, so repeated taps can't start a second worker thread.
     */
    public boolean clickBlocked;

    /**
     * The layouts and the button are built once here and reused across view recreations;
     * onDestroyView empties them so they can be attached again.
     */
    public OptionsFragment(
            final Main mainActivity,
            final AppPrefs settings,
            final DateFormatter dateSource,
            final LicenseValidator license,
            final ProgressController loadingIndicator,
            final AlertPanel notifier,
            final EditDialog upgradeDialog,
            final EntryDialog entryDialog,
            final LoginDialog loginDialog,
            final SearchBarView searchBar,
            final ShopDatabase database,
            final ToolbarViewModel filterState
    ) {

        // Inject the dependencies.
        this.mainActivity = mainActivity;
        this.mainLooper = mainActivity.getMainLooper();
        this.settings = settings;
        this.dateSource = dateSource;
        this.license = license;
        this.loadingIndicator = loadingIndicator;
        this.notifier = notifier;
        this.upgradeDialog = upgradeDialog;
        this.entryDialog = entryDialog;
        this.loginDialog = loginDialog;
        this.searchBar = searchBar;
        this.database = database;
        this.filterState = filterState;

        // Initialize the local data.
        rootLayout = new LinearLayout(mainActivity);
        buttonContainer = new LinearLayout(mainActivity);
        actionButton = new ExtendedFloatingActionButton(mainActivity);
        addIcon = settings.deviceInfo.getThemeDrawable(mainActivity, R.drawable.ic_action_add);
        backupIcon = settings.deviceInfo.getThemeDrawable(mainActivity, R.drawable.ic_action_backup);
        deleteIcon = settings.deviceInfo.getThemeDrawable(mainActivity, R.drawable.ic_action_delete);
        final int iconColor;

        // The button tint depends on the theme: red when the read theme is enabled, green
        // otherwise.
        if (settings.isReadThemeEnabled()) {
            iconColor = R.color.red;
        }

        else {
            iconColor = R.color.green;
        }

        tintList = settings.deviceInfo.getThemeTint(mainActivity, iconColor);
        padding = settings.deviceInfo.dpToPx(20.0F);
    }

    /**
     * Decides from the current screen whether the button may show: screen 5 needs the
     * administrator permission, screen 2 always allows it, and screen 0 needs the reception
     * permission and the toolbar filter icon set to the all-items icon. Any other screen returns
     * false.
     */
    public final boolean hasAnyPermission() {
        switch (AdminSession.currentScreen) {
            case 5:
                return mainActivity.permissionGranted(R.string.perm_administrator);
            case 2:
                return true;
            case 0:
                return mainActivity.permissionGranted(R.string.perm_reception) && filterState.getIconResId() == R.drawable.ic_toolbar_all;
        }
        return false;
    }

    /**
     * Prepares the button for the user list. The label is only changed when hasAnyPermission
     * passes, but the handler is stored in both cases and the other two targets are always
     * cleared.
     */
    public void bindListener(final UserListFragment actionHandler, final boolean hasData) {
        if (hasAnyPermission()) {
            final int[] optionButton = {R.string.action_create, R.string.action_add};
            // Index 1 (add) is chosen when the item count is positive or hasData is set, and index
            // 0 (create) otherwise. A count of 0 without data gives create, and a count of 3 gives
            // add. Math.max treats a negative count as 0.
            final int actionRef = optionButton[(Math.max(mainActivity.getItemCount(), 0) > 0 || hasData) ? 1 : 0];
            final String actionText = getString(actionRef);
            actionButton.setContentDescription(actionText);
            actionButton.setIcon(addIcon);
            actionButton.setText(actionText);
            // The view id becomes the label's string resource id; onClick compares against it,
            // which keeps the label and the action in step.
            actionButton.setId(actionRef);
        }
        pendingItem = null;
        pendingSelection = null;
        this.actionHandler = actionHandler;
    }

    /**
     * Returns the activity whatever the fragment's attach state, so this method never gives null.
     */
    @Override
    public Context getContext() {
        return mainActivity;
    }

    @Override
    public void onAttach(final Context context) {
        // A language index above 0 selects that entry from the language options; 0 or below uses
        // the session's default language.
        final int languageIndex = settings.getLanguageIndex();
        super.onAttach(AdminSession.wrapContext(context, (languageIndex > 0) ? settings.getLanguageOptions()[languageIndex] : AdminSession.getDefaultLanguage()));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Registers this fragment with the search bar. Passing null to super means any saved state
        // is not restored.
        searchBar.setFloating(fragment);
        setHasOptionsMenu(false);
        super.onCreate(null);
    }

    @Override
    public void onDestroyView() {
        // The views are built once in the constructor and reused. The root and the container are
        // emptied here so they can be given their children again without these already having a
        // parent.
        rootLayout.removeAllViews();
        buttonContainer.removeAllViews();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Set up the action button.
        actionButton.setOnClickListener(fragment);
        actionButton.setBackgroundTintList(tintList);

        // Set up the button container.
        buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        buttonContainer.setPadding(padding, padding, padding, padding);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.addView(actionButton);

        // Set up the root layout.
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        rootLayout.setGravity(Gravity.BOTTOM | Gravity.END);
        // The root starts hidden; updateVisibility shows it once hasAnyPermission passes.
        rootLayout.setVisibility(View.GONE);
        rootLayout.addView(buttonContainer);

        // Return the view.
        return rootLayout;
    }

    @Override
    public void onClick(final View view) {
        // Taps are ignored while the activity is busy or while an earlier tap's 1000 ms lock is
        // still set.
        if (!mainActivity.isBusy() && !clickBlocked) {
            // Captured now because the posted runnables read it after this method returns.
            final int clickedId = view.getId();

            switch (AdminSession.currentScreen) {
                // The lock is set only when this screen's target exists, so a tap with no target
                // neither blocks later taps nor shows the overlay.
                case 0:
                    if (actionHandler != null) {
                        clickBlocked = true;
                        // Posting runs the action on the next turn of the main loop, after this
                        // click has finished.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only the add and create ids start the worker; any other id does
                                // nothing here, but the lock is still released by the delayed
                                // runnable.
                                if (clickedId == R.string.action_add || clickedId == R.string.action_create) {
                                    final Thread task = new Thread(new Runnable() {
                                        @SuppressLint("HandlerLeak")
                                        @Override
                                        public void run() {
                                            // Receives the current stamp, the last enter time and
                                            // the highest uid from the worker, and chooses the
                                            // dialog on the main thread.
                                            final Handler handler = new Handler(mainLooper) {
                                                @Override
                                                public void handleMessage(final Message message) {
                                                    final Bundle data = message.getData();
                                                    final long currentDay = data.getLong("bm936", 0);
                                                    // A stamp of 0, either missing or unparsed, ends in
                                                    // the date error alert.
                                                    if (currentDay > 0) {
                                                        final long lastEnter = data.getLong("ZW5Xk", 0);
                                                        final int maxUid = data.getInt("dWRzn", 0);
                                                        // A new entry is allowed only when the current stamp
                                                        // is later than the last enter time; an equal or
                                                        // earlier stamp also gets the date error.
                                                        if (currentDay > lastEnter) {
                                                            // Without activation the limit is 100 uids: a
                                                            // highest uid of 100 still opens the entry dialog
                                                            // with uid 101, while 101 shows the upgrade dialog
                                                            // or, without in-app billing, the feature alert.
                                                            if (!license.isActivated() && maxUid > 100) {
                                                                if (settings.isInAppBilling()) {
                                                                    upgradeDialog.showDialog(
                                                                            R.drawable.ic_alert_upgrade,
                                                                            R.string.action_upgrade,
                                                                            getString(R.string.msg_upgrade),
                                                                            null,
                                                                            null,
                                                                            null,
                                                                            null
                                                                    );
                                                                }

                                                                else {
                                                                    notifier.showAlert(R.drawable.ic_action_info, R.string.action_sorry, getString(R.string.app_feature), false);
                                                                }
                                                            }

                                                            else {
                                                                // The new entry takes the next uid after the current
                                                                // highest one.
                                                                entryDialog.open(maxUid + 1, database, fragment, actionHandler, null, null, null, null, null, false, false);
                                                            }
                                                        }

                                                        else {
                                                            notifier.showAlert(R.drawable.ic_action_error, R.string.action_error, getString(R.string.msg_date), false);
                                                        }
                                                    }

                                                    else {
                                                        notifier.showAlert(R.drawable.ic_action_error, R.string.action_error, getString(R.string.msg_date), false);
                                                    }
                                                }
                                            };
                                            final Message message = handler.obtainMessage();
                                            final Bundle data = new Bundle();
                                            // The worker reads everything the handler needs into
                                            // one Bundle; the compact stamp is parsed as a long so
                                            // it can be compared with the last enter time.
                                            data.putLong("bm936", Long.parseLong(dateSource.formatCompactStamp()));
                                            data.putLong("ZW5Xk", database.getLastEnterTime());
                                            data.putInt("dWRzn", database.getMaxUid());
                                            message.setData(data);
                                            handler.sendMessage(message);
                                        }
                                    });
                                    // The overlay is shown before the thread starts and is
                                    // dismissed by the 1000 ms runnable, whether or not the worker
                                    // has finished.
                                    loadingIndicator.showOverlay(false);
                                    task.start();
                                }
                            }
                        });

                        // Runs 1000 ms after the tap whatever the id was; it is the only place
                        // that clears the lock for this screen.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickBlocked = false;
                                loadingIndicator.dismissOverlay();
                            }
                        }, 1000);
                    }

                    break;
                // The backup or delete id comes from bindSelection; the action runs on the main
                // thread and no overlay is shown.
                case 2:
                    if (pendingSelection != null) {
                        clickBlocked = true;
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (clickedId == R.string.action_backup) {
                                    mainActivity.startBackup(pendingSelection);
                                }

                                else if (clickedId == R.string.action_delete) {
                                    mainActivity.confirmFileDelete();
                                }
                            }
                        });

                        // Only the lock is cleared here, since this screen shows no overlay.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickBlocked = false;
                            }
                        }, 1000);
                    }

                    break;
                // The lock and the account flow start only while pendingItem is set; both bind
                // methods clear it.
                case 5:
                    if (pendingItem != null) {
                        clickBlocked = true;
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                if (clickedId == R.string.action_account) {
                                    final Thread task = new Thread(new Runnable() {
                                        @SuppressLint("HandlerLeak")
                                        @Override
                                        public void run() {
                                            final Handler handler = new Handler(mainLooper) {
                                                @Override
                                                public void handleMessage(final Message message) {
                                                    final Bundle data = message.getData();
                                                    final int maxUid = data.getInt("dWRzn", 0);
                                                    // A highest admin uid of 0 counts as invalid account
                                                    // data and opens no dialog.
                                                    if (maxUid > 0) {
                                                        // Adding an account needs activation; without it the
                                                        // same upgrade or feature alert as screen 0 is
                                                        // shown.
                                                        if (license.isActivated()) {
                                                            // The default row lines up with UserColumns.columns
                                                            // by position. The uid column gets the next uid, so
                                                            // a highest uid of 4 gives "5". The permission
                                                            // column gets "1111111", and every other column
                                                            // stays null.
                                                            final String[] defaultData = new String[UserColumns.columns.length];
                                                            int number = 0;

                                                            for (final String column : UserColumns.columns) {
                                                                switch (column) {
                                                                    case "uid":
                                                                        defaultData[number] = String.valueOf(maxUid + 1);
                                                                        break;
                                                                    case "permission":
                                                                        defaultData[number] = "1111111";
                                                                        break;
                                                                    default:
                                                                        defaultData[number] = null;
                                                                }
                                                                ++number;
                                                            }
                                                            loginDialog.showDialog(
                                                                    R.drawable.ic_user_login,
                                                                    R.string.add_account,
                                                                    defaultData,
                                                                    database
                                                            );
                                                        }

                                                        else {
                                                            if (settings.isInAppBilling()) {
                                                                upgradeDialog.showDialog(
                                                                        R.drawable.ic_alert_upgrade,
                                                                        R.string.action_upgrade,
                                                                        getString(R.string.msg_upgrade),
                                                                        null,
                                                                        null,
                                                                        null,
                                                                        null
                                                                );
                                                            }

                                                            else {
                                                                notifier.showAlert(R.drawable.ic_action_info, R.string.action_sorry, getString(R.string.app_feature), false);
                                                            }
                                                        }
                                                    }

                                                    else {
                                                        notifier.showAlert(R.drawable.ic_action_error, R.string.action_error, getString(R.string.invalid_account_data), false);
                                                    }
                                                }
                                            };
                                            final Message message = handler.obtainMessage();
                                            final Bundle data = new Bundle();
                                            final SQLiteDatabase shopData = database.getReadableDatabase();
                                            // NULL uids are excluded, so the maximum comes only
                                            // from admin rows that have a uid.
                                            final String query = "SELECT MAX(uid) FROM admin WHERE uid IS NOT NULL;";
                                            final Cursor cursor = shopData.rawQuery(query, null);
                                            int maxUid = 0;

                                            // The cursor must be moved to its first row before
                                            // getInt; with no row, maxUid stays 0 and the handler
                                            // shows the invalid data alert.
                                            if (cursor.getCount() > 0) {
                                                cursor.moveToFirst();
                                                maxUid = cursor.getInt(0);
                                            }
                                            cursor.close();
                                            data.putInt("dWRzn", maxUid);
                                            message.setData(data);
                                            handler.sendMessage(message);
                                        }
                                    });
                                    loadingIndicator.showOverlay(false);
                                    task.start();
                                }
                            }
                        });

                        // As on screen 0, this releases the lock and dismisses the overlay after
                        // 1000 ms, even if the worker has not finished.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickBlocked = false;
                                loadingIndicator.dismissOverlay();
                            }
                        }, 1000);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only hides the root; the bound target and label are left as they are.
     */
    public void hideContent() {
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * Prepares the button for a file selection: a running read version turns it into delete with
     * the delete icon, and otherwise it is backup with the backup icon. The selection becomes the
     * only click target.
     */
    public void bindSelection(final FileListFragment selection, final boolean isReadVersionRunning) {
        final int[] optionButton = {R.string.action_backup, R.string.action_delete};
        final int actionRef = optionButton[isReadVersionRunning ? 1 : 0];
        final String actionText = getString(actionRef);
        actionButton.setIcon(isReadVersionRunning ? deleteIcon : backupIcon);
        actionButton.setContentDescription(actionText);
        actionButton.setText(actionText);
        actionButton.setId(actionRef);
        pendingItem = null;
        pendingSelection = selection;
        actionHandler = null;
    }

    /**
     * Recomputes visibility from the current screen's permission check each time it is called.
     */
    public void updateVisibility() {
        rootLayout.setVisibility(hasAnyPermission() ? View.VISIBLE : View.GONE);
    }
}
