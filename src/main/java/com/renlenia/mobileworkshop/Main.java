package com.renlenia.mobileworkshop;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;

import app.workshop.AlertPanel;
import app.workshop.AppPrefs;
import app.workshop.BillingController;
import app.workshop.BluetoothDialog;
import app.workshop.BluetoothReaderThread;
import app.workshop.BottomSheetController;
import app.workshop.BottomSheetDialog;
import app.workshop.ClearBackgroundTask;
import app.workshop.DeviceInfo;
import app.workshop.DrawerOpenRunnable;
import app.workshop.EditDialog;
import app.workshop.EnableLayoutsRunnable;
import app.workshop.EntryDialog;
import app.workshop.FilterDialog;
import app.workshop.IdGenerator;
import app.workshop.ItemClickTask;
import app.workshop.SearchBarView;
import app.workshop.LicenseValidator;
import app.workshop.LoginDialog;
import app.workshop.SignInTask;
import app.workshop.MessageSender;
import app.workshop.NavigationDrawerToggle;
import app.workshop.FileOpenTask;
import app.workshop.PreviewDialog;
import app.workshop.ProgressController;
import app.workshop.RadioGroupClickListener;
import app.workshop.ResultHandler;
import app.workshop.ScreenNavigator;
import app.workshop.ShopDatabase;
import app.workshop.SummaryLoader;
import app.workshop.SummaryTask;
import app.workshop.TextCodec;
import app.workshop.ToolbarClickTask;
import app.workshop.UpdateChecker;
import app.workshop.WatchdogTask;
import app.report.calendar.AboutFragment;
import app.report.calendar.AccountListFragment;
import app.report.calendar.CalendarFragment;
import app.report.calendar.FileListFragment;
import app.report.calendar.OptionsFragment;
import app.report.calendar.ScannerFragment;
import app.report.calendar.SettingsFragment;
import app.report.calendar.UserListFragment;
import app.db.columns.UserColumns;
import app.model.ListenerSource;
import app.util.CurrencyFormatter;
import app.util.DateFormatter;
import app.util.FileStorage;
import app.util.WindowInsetsHelper;
import app.viewmodel.ChoiceViewModel;
import app.viewmodel.FormViewModel;
import app.viewmodel.ListViewModel;
import app.viewmodel.ToolbarViewModel;
import app.core.session.AdminSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class Main extends AppCompatActivity implements ComponentCallbacks2, NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener, View.OnClickListener,
        View.OnLayoutChangeListener {

    // Serial Port Profile UUID used for Bluetooth printers
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public AppPrefs prefs;
    public LinearLayout toolbarRow;
    public DeviceInfo deviceInfo;
    public LinearLayout drawerContentLayout;
    public FileStorage fileHelper;
    public LinearLayout drawerParentLayout;
    public TextCodec userStore;
    public FragmentManager fragmentManager;
    public DateFormatter dateFormatter;
    public ColorDrawable normalDrawable;
    public LicenseValidator licenseManager;
    public ColorDrawable pressedDrawable;
    public IdGenerator idGenerator;
    public BluetoothAdapter bluetoothAdapter;
    public CurrencyFormatter currencyFormatter;
    public BluetoothSocket bluetoothSocket;
    public MessageSender messageSender;
    public BluetoothDevice bluetoothDevice;
    public ShopDatabase database;
    public BluetoothReaderThread connectionThread;
    public ProgressController progressHelper;
    public Window window;
    public AlertPanel dialogHelper;
    public LinearLayout[] navIcons;
    public EditDialog editDialog;
    public AppCompatTextView[] navLabels;
    public LoginDialog loginDialog;
    public String[] countKeys;
    public EntryDialog entryDialog;
    public String[] extraKeys;
    public FilterDialog filterDialog;
    public String[] extraLabels;
    public PreviewDialog previewDialog;
    public String appName;
    public BottomSheetController bottomSheetController;
    public String permissionFlags;
    public BluetoothDialog bluetoothDialog;
    public String deviceCode;
    public UpdateChecker splashHelper;
    public int[] permissionIds;
    public ListenerSource printRecord;
    public int[] fieldIds;
    public SearchBarView searchBar;
    public int[] userIconIds;
    public UserListFragment userListFragment;
    public int[] userIconDescriptions;
    public ScannerFragment scannerFragment;
    public int[] extraIconIds;
    public CalendarFragment calendarFragment;
    public int[] extraLabelIds;
    public FileListFragment fileListFragment;
    public int fontSize;
    public SettingsFragment settingsFragment;
    public int textSize;
    public AccountListFragment accountListFragment;
    public int accentColor;
    public AboutFragment aboutFragment;
    public boolean loggedIn;
    public OptionsFragment homeFragment;
    public boolean redTheme;
    public ScreenNavigator screenNavigator;
    public boolean resumed;
    public NavigationDrawerToggle drawerToggle;
    public boolean autoPrint;
    public MaterialToolbar toolBar;
    public DrawerLayout drawerLayout;
    public ScrollView scrollView;
    public NavigationView navView;
    public FixedLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public BillingController billingController;
    public d.b.a.a.c_2 billingClient;
    public WindowInsetsHelper insetsHelper;
    public View logoView;
    public View splashView;
    public View backgroundView;
    public RoundCornerProgressBar progressBar;
    public Looper mainLooper;
    public CoordinatorLayout coordinatorLayout;
    public Main context;
    public LinearLayout backgroundLayout;
    public Display display;
    public LinearLayout floatingLayout;
    public ChoiceViewModel fileSelectionModel;
    public LinearLayout mainLayout;
    public FormViewModel recordCountModel;
    public LinearLayout logoLayout;
    public ToolbarViewModel toolbarModel;
    public LinearLayout aboutLayout;
    public ListViewModel recordListModel;
    public LinearLayout toolbarLayout;

    public static boolean validateRecordFields(Main context, String[] input) {
        if (input != null) {
            String[] columns = UserColumns.columns;
            int fieldIndex = 0;
            for (String field : columns) {
                boolean invalid;
                switch (field) {
                    case "permission":
                    case "username":
                    case "uid":
                        invalid = !context.isNonBlank(input[fieldIndex]);
                        break;
                    case "deleted":
                        invalid = "1".equals(input[fieldIndex]);
                        break;
                    default:
                        invalid = false;
                        break;
                }
                if (invalid) {
                    return false;
                }
                fieldIndex++;
            }
            return true;
        }
        return false;
    }

    public static void signIn(Main context, int accountId, String username, String password, String[] record) {
        AdminSession.selectAdmin(accountId);
        AdminSession.currentAdminName = username;
        if (context.prefs.isSavedLogin()) {
            context.loginDialog.startVerification(accountId, username, context.userStore.decodeBase64(password),
                    context.database);
        } else {
            context.loginDialog.showDialog(R.drawable.ic_user_login, R.string.account_login, record,
                    context.database);
        }
    }

    public static ShopDatabase openDatabase(Main context, String name) {
        return new ShopDatabase(context.context, context.deviceInfo, context.dateFormatter, context.fileHelper,
                context.fieldIds, context.deviceCode, name);
    }

    public static boolean isSqliteDatabase(Main context, File inputFile, String targetName) {
        boolean result = false;
        if (inputFile != null) {
            if (context.isNonBlank(targetName)) {
                if ((targetName.startsWith("MW") || targetName.startsWith("MU"))) {
                    if (targetName.endsWith(".db")) {
                        if (inputFile.isFile()) {
                            if (inputFile.exists()) {
                                if (inputFile.canRead()) {
                                    try {
                                        FileReader reader = new FileReader(inputFile);
                                        char[] chars = new char[16];
                                        if (reader.read(chars, 0, chars.length) > 0) {
                                            String header = String.valueOf(chars);
                                            reader.close();
                                            result = header.equals("SQLite format 3\u0000");
                                        } else reader.close();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public static boolean copyDatabaseFile(Main context, String sourceName, String targetName) {
        boolean result = false;
        try (InputStream sourceStream = new FileInputStream(new File(context.fileHelper.getExternalDir(), "database/" + sourceName));
            OutputStream targetStream = new FileOutputStream(new File(context.fileHelper.context.getDatabasePath(targetName).getAbsolutePath()))) {
            byte[] buffer = new byte[1024];
            int readCount;
            while ((readCount = sourceStream.read(buffer)) > 0) {
                targetStream.write(buffer, 0, readCount);
            }
            targetStream.flush();
            targetStream.close();
            sourceStream.close();
            result = true;
        } catch (Exception ignored) {}
        return result;
    }

    public final void resetContent() {
        mainLayout.removeAllViews();
        AdminSession.currentScreen = 0;
        updateToolbar();
    }

    public int getItemCount() {
        int[] ids = recordCountModel.allIds;
        return Math.max((ids != null ? ids.length : 0), 0);
    }

    public final ScreenNavigator getScreenNavigator() {
        if (screenNavigator == null) {
            OptionsFragment home = homeFragment;
            (screenNavigator = new ScreenNavigator(context, prefs, dateFormatter, fileHelper, licenseManager,
                    progressHelper, idGenerator, currencyFormatter, dialogHelper, editDialog, home, searchBar,
                    bottomSheetController, database, recordListModel, fileSelectionModel, toolbarModel,
                    recordCountModel, fragmentManager, fontSize, textSize, accentColor)).replaceScreen(home);
        }
        return screenNavigator;
    }

    public int[] getItemIds(int iconId) {
        int[] ids;
        switch (iconId) {
            case R.drawable.ic_toolbar_all:
                ids = recordCountModel.allIds;
                if (ids == null) ids = new int[0];
                break;
            case R.drawable.ic_toolbar_balance:
                ids = recordCountModel.balanceIds;
                if (ids == null) ids = new int[0];
                break;
            case R.drawable.ic_toolbar_exit:
                ids = recordCountModel.getExitIds();
                break;
            case R.drawable.ic_toolbar_finished:
                ids = recordCountModel.finishedIds;
                if (ids == null) ids = new int[0];
                break;
            case R.drawable.ic_toolbar_progress:
                ids = recordCountModel.progressIds;
                if (ids == null) ids = new int[0];
                break;
            default:
                ids = null;
        }
        return ids == null ? new int[0] : ids;
    }

    public final String getItemLabel(int iconId) {
        int[] ids;
        switch (iconId) {
            case R.drawable.ic_toolbar_all:
                ids = recordCountModel.allIds;
                if (ids == null) ids = new int[0];
                break;
            case R.drawable.ic_toolbar_balance:
                ids = recordCountModel.balanceIds;
                if (ids == null) ids = new int[0];
                break;
            case R.drawable.ic_toolbar_exit:
                ids = recordCountModel.getExitIds();
                break;
            case R.drawable.ic_toolbar_finished:
                ids = recordCountModel.finishedIds;
                if (ids == null) ids = new int[0];
                break;
            case R.drawable.ic_toolbar_progress:
                ids = recordCountModel.progressIds;
                if (ids == null) ids = new int[0];
                break;
            default:
                ids = null;
        }
        return shortenLabel(ids != null ? String.valueOf(ids.length) : "0");
    }

    public void showItems(int[] ids) {
        ScreenNavigator navigator = getScreenNavigator();
        AdminSession.currentScreen = 0;
        navigator.replaceScreen(new UserListFragment(navigator.activity, navigator.prefs, navigator.dateFormatter,
                navigator.progressHelper, navigator.dialogHelper, navigator.idGenerator,
                navigator.currencyFormatter, navigator.homeFragment, navigator.bottomSheetController,
                navigator.searchBar, navigator.database, navigator.recordListModel, navigator.toolbarModel,
                navigator.recordCountModel, navigator.fontSize, navigator.textSize, navigator.accentColor, ids));
    }

    public final void updateToolbar() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            switch (AdminSession.currentScreen) {
                case 0:
                case 4: {
                    boolean noItems = !hasItems();
                    actionBar.setTitle(noItems ? prefs.getWorkshopProfile(0) : null);
                    actionBar.setBackgroundDrawable(noItems ? pressedDrawable : normalDrawable);
                    break;
                }
                case 1:
                    actionBar.setTitle(R.string.action_report);
                    actionBar.setBackgroundDrawable(pressedDrawable);
                    break;
                case 2:
                    actionBar.setTitle(R.string.action_files);
                    actionBar.setBackgroundDrawable(pressedDrawable);
                    break;
                case 3:
                    actionBar.setTitle(R.string.action_settings);
                    actionBar.setBackgroundDrawable(pressedDrawable);
                    break;
                case 5:
                    actionBar.setTitle(R.string.action_account);
                    actionBar.setBackgroundDrawable(pressedDrawable);
                    break;
                case 6:
                    actionBar.setTitle(R.string.action_about);
                    actionBar.setBackgroundDrawable(pressedDrawable);
                    break;
                default:
                    break;
            }
        }
        if (AdminSession.currentScreen == 0) {
            boolean noItems = !hasItems();
            drawerLayout.setDrawerLockMode(noItems ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(noItems);
            drawerToggle.setHomeAsUpIndicator(null);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setHomeAsUpIndicator(drawerToggle.activity.getResources().getDrawable(R.drawable.ic_action_back));
        }

        switch (AdminSession.currentScreen) {
            case 0:
            case 4:
                if (toolbarRow == null) {
                    // "All" button sits on the left, the other filters scroll on the right
                    LinearLayout allRow = new LinearLayout(context);
                    allRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout iconRow = new LinearLayout(context);
                    iconRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    int index = 0;
                    for (int iconId : userIconIds) {
                        AppCompatImageView iconView = new AppCompatImageView(context);
                        iconView.setImageResource(iconId);
                        AppCompatTextView label = new AppCompatTextView(context, null);
                        label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        label.setGravity(Gravity.CENTER);
                        label.setText(getItemLabel(iconId));
                        label.setTypeface(Typeface.DEFAULT_BOLD);
                        label.setTextSize(12.0F);
                        label.setTextColor(accentColor);
                        label.setMaxLines(1);
                        LinearLayout iconLayout = new LinearLayout(context);
                        iconLayout.setPadding(0, deviceInfo.dpToPx(5.0F), 0, deviceInfo.dpToPx(5.0F));
                        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(deviceInfo.dpToPx(56.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                        iconLayout.setGravity(Gravity.CENTER);
                        iconLayout.addView(iconView);
                        LinearLayout labelLayout = new LinearLayout(context);
                        labelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        labelLayout.setBackgroundResource(iconId == toolbarModel.getIconResId()
                                ? redTheme ? R.drawable.bg_toolbar_pressed_red
                                : R.drawable.bg_toolbar_pressed_green
                                : R.drawable.bg_toolbar_unpressed);
                        labelLayout.addView(label);
                        LinearLayout spaceView = new LinearLayout(context);
                        spaceView.setLayoutParams(new LinearLayout.LayoutParams(deviceInfo.dpToPx(5.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                        LinearLayout buttonLayout = new LinearLayout(context);
                        buttonLayout.setContentDescription(getString(userIconDescriptions[index]));
                        buttonLayout.setOrientation(LinearLayout.VERTICAL);
                        buttonLayout.setOnClickListener(context);
                        buttonLayout.addView(iconLayout);
                        buttonLayout.addView(labelLayout);
                        buttonLayout.setId(iconId);
                        if (iconId == R.drawable.ic_toolbar_all) {
                            allRow.addView(buttonLayout);
                            allRow.addView(spaceView);
                        } else {
                            iconRow.addView(buttonLayout);
                            iconRow.addView(spaceView);
                        }
                        navIcons[index] = buttonLayout;
                        navLabels[index] = label;
                        index++;
                    }
                    // drop the trailing spacer
                    iconRow.removeView(iconRow.getChildAt(iconRow.getChildCount() - 1));
                    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
                    horizontalScrollView.setHorizontalScrollBarEnabled(false);
                    horizontalScrollView.addView(iconRow);
                    horizontalScrollView.setFillViewport(true);
                    LinearLayout scrollerLayout = new LinearLayout(context);
                    scrollerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    scrollerLayout.setGravity(Gravity.END);
                    scrollerLayout.addView(horizontalScrollView);
                    LinearLayout rowLayout = new LinearLayout(context);
                    rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    rowLayout.setPadding(0, deviceInfo.dpToPx(5.0F), 0, 0);
                    rowLayout.setGravity(Gravity.START);
                    rowLayout.addView(allRow);
                    rowLayout.addView(scrollerLayout);
                    toolbarRow = rowLayout;
                    toolbarLayout.addView(rowLayout);
                    toolBar.addView(toolbarLayout);
                }
                if (!hasItems()) {
                    toolbarModel.iconResId = R.drawable.ic_toolbar_all;
                    toolbarLayout.setVisibility(View.GONE);
                    homeFragment.updateVisibility();
                } else toolbarLayout.setVisibility(View.VISIBLE);
                refreshItems(toolbarModel.getIconResId());
                break;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                toolbarLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        Menu menu = toolBar.getMenu();
        menu.clear();
        int page = AdminSession.currentScreen;
        if (page != 0) {
            if (page == 1 || page == 2) {
                menu.add(0, page, 0, getString(R.string.action_refresh))
                        .setIcon(R.drawable.ic_action_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        } else {
            new Thread(new SummaryLoader(this, false)).start();
            new Thread(new SummaryTask(this, false)).start();
        }
        updateNavigationMenu();
    }

    public final void updateNavigationMenu() {
        Menu menu = navView.getMenu();
        if (menu.size() > 0) menu.clear();
        if (AdminSession.currentScreen == 0) {
            if (!AdminSession.activated) {
                AdminSession.activated = (licenseManager != null && licenseManager.isActivated());
            }
            if (prefs.isInAppBilling() && !AdminSession.activated) {
                menu.add(0, R.string.action_upgrade, 0, getString(R.string.action_upgrade))
                        .setIcon(R.drawable.ic_action_upgrade);
            }
            if (AdminSession.activated) {
                menu.add(0, R.string.action_account, 0, new StringBuilder()
                        .append(getString(R.string.action_account))
                        .append(" (")
                        .append(AdminSession.currentAdminName)
                        .append(")")
                        .toString()).setIcon(R.drawable.ic_user_account);
            }
            if (permissionGranted(R.string.perm_report) && hasItems() && (recordCountModel.getExitIds().length > 0)) {
                menu.add(0, R.string.action_report, 0, getString(R.string.action_report))
                        .setIcon(R.drawable.ic_action_report);
            }
            menu.add(0, R.string.action_files, 0, getString(R.string.action_files))
                    .setIcon(R.drawable.ic_action_folder);
            if (permissionGranted(R.string.perm_setting)) {
                menu.add(0, R.string.action_settings, 0, getString(R.string.action_settings))
                        .setIcon(R.drawable.ic_action_setting);
            }
            menu.add(0, R.string.action_about, 0, getString(R.string.action_about))
                    .setIcon(R.drawable.ic_action_info);
            menu.add(0, R.string.action_logout, 0, getString(R.string.action_logout))
                    .setIcon(R.drawable.ic_user_logout);
        }
    }

    public final void updateFloatingLayout() {
        if (backgroundView != null) {
            if ((toolBar != null) && (scrollView != null) && (drawerLayout != null) && (floatingLayout != null) && (mainLayout != null)) {

                if (backgroundView.getVisibility() == View.GONE) {
                    backgroundView.setVisibility(View.VISIBLE);
                }

                backgroundView.post(new Runnable() {
                    @Override
                    public void run() {
                        // the left inset is read before the helper refreshes its values
                        int left = insetsHelper.insetLeft;
                        insetsHelper.readLegacyInsets();
                        int top = insetsHelper.insetTop;
                        insetsHelper.readLegacyInsets();
                        int right = insetsHelper.insetRight;
                        insetsHelper.readLegacyInsets();
                        int bottom = insetsHelper.insetBottom;
                        DisplayMetrics displayMetrics = insetsHelper.getResources().getDisplayMetrics();
                        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, displayMetrics);
                        int sdk = Build.VERSION.SDK_INT;
                        int scrollTop;
                        if (sdk >= Build.VERSION_CODES.R && sdk < Build.VERSION_CODES.S) {
                            scrollTop = 0;
                        } else {
                            scrollTop = top;
                        }
                        int rotation = display.getRotation();
                        if (rotation != Surface.ROTATION_0) {
                            if (rotation == Surface.ROTATION_90) {
                                int end = margin + right;
                                toolBar.setPadding(margin, top, end, 0);
                                drawerLayout.setPadding(0, 0, right, 0);
                                scrollView.setPadding(0, scrollTop, 0, 0);
                                floatingLayout.setPadding(margin, 0, end, margin);
                                mainLayout.setPadding(margin, 0, end, margin);
                                return;
                            }
                            if (rotation != Surface.ROTATION_180) {
                                if (rotation != Surface.ROTATION_270) {
                                    return;
                                }
                                if (sdk >= Build.VERSION_CODES.O) {
                                    int start = margin + left;
                                    toolBar.setPadding(start, top, margin, 0);
                                    drawerLayout.setPadding(left, 0, 0, 0);
                                    scrollView.setPadding(left, scrollTop, 0, 0);
                                    floatingLayout.setPadding(start, 0, margin, margin);
                                    mainLayout.setPadding(start, 0, margin, margin);
                                    return;
                                }
                                int end = margin + right;
                                toolBar.setPadding(margin, top, end, 0);
                                drawerLayout.setPadding(0, 0, right, 0);
                                scrollView.setPadding(0, top, 0, 0);
                                floatingLayout.setPadding(margin, 0, end, margin);
                                mainLayout.setPadding(margin, 0, end, margin);
                                return;
                            }
                        }
                        toolBar.setPadding(margin, top, margin, 0);
                        drawerLayout.setPadding(0, 0, 0, 0);
                        scrollView.setPadding(0, scrollTop, 0, 0);
                        int bottomPadding = bottom + margin;
                        floatingLayout.setPadding(margin, 0, margin, bottomPadding);
                        int page = AdminSession.currentScreen;
                        mainLayout.setPadding(margin, 0, margin, (page == 0 || page == 6) ? margin : bottomPadding);
                    }
                });

                if (isDrawerOpen()) {
                    drawerLayout.post(new DrawerOpenRunnable(this));
                }
            }
        }
    }

    public void setSplashVisible(boolean isLoading) {
        if (!isLoading) {
            drawerLayout.setVisibility(View.VISIBLE);
            logoView.setPadding(-deviceInfo.dpToPx(30.0F), 0, 0, 0);
            logoView.setVisibility(View.VISIBLE);
            aboutLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
            backgroundLayout.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.GONE);
            toolBar.setVisibility(View.GONE);
            floatingLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);
            window.setBackgroundDrawableResource(redTheme ? R.color.red : R.color.green);
        } else {
            backgroundView.setVisibility(View.VISIBLE);
            backgroundLayout.setVisibility(View.VISIBLE);
            coordinatorLayout.setVisibility(View.VISIBLE);
            toolBar.setVisibility(View.VISIBLE);
            drawerLayout.setVisibility(View.VISIBLE);
            floatingLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            logoLayout.removeAllViews();
            aboutLayout.removeAllViews();
            window.setBackgroundDrawableResource(R.color.black);
            updateFloatingLayout();
        }
    }

    public boolean isBusy() {
        return (entryDialog != null && entryDialog.isOpening) || (bottomSheetController != null && bottomSheetController.opening) || (previewDialog != null && previewDialog.busy);
    }

    public void startPrinterConnection(ListenerSource source, PreviewDialog dialog, boolean transmit) {
        BluetoothReaderThread readerThread = connectionThread;
        if (!(readerThread != null && readerThread.running) && source.id > 0) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler(mainLooper) {
                        @Override
                        public void handleMessage(Message message) {
                            BluetoothAdapter btAdapter = bluetoothAdapter;
                            if (btAdapter == null) {
                                messageSender.sendResult(R.string.action_error, getString(R.string.no_bluetooth));
                                previewDialog.dismiss();
                                return;
                            }
                            if (btAdapter.isEnabled()) {
                                bluetoothDialog = new BluetoothDialog(context, prefs, progressHelper, dialogHelper, previewDialog, accentColor);
                                BluetoothDialog bluetooth = bluetoothDialog;
                                if (!bluetooth.activity.isFinishing() && !bluetooth.isShowing() && !bluetooth.pending) {
                                    bluetooth.dialog = null;
                                    bluetooth.container = null;
                                    bluetooth.pending = true;
                                    AppCompatImageView iconView = new AppCompatImageView(bluetooth.activity);
                                    iconView.setPadding(bluetooth.metrics.dpToPx(5.0F), bluetooth.metrics.dpToPx(5.0F), bluetooth.metrics.dpToPx(5.0F), bluetooth.metrics.dpToPx(5.0F));
                                    iconView.setContentDescription(bluetooth.getString(R.string.setting_printer_address));
                                    iconView.setImageResource(R.drawable.ic_setting_printer_address);
                                    LinearLayout iconLayout = new LinearLayout(bluetooth.activity);
                                    iconLayout.addView(iconView);
                                    TextView titleView = new AppCompatTextView(bluetooth.activity, null);
                                    titleView.setPadding(bluetooth.metrics.dpToPx(5.0F), 0, 0, 0);
                                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                                    titleView.setTextSize(18.0F);
                                    titleView.setTextColor(bluetooth.textColor);
                                    titleView.setText(R.string.paired_devices);
                                    LinearLayout titleLayout = new LinearLayout(bluetooth.activity);
                                    titleLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    titleLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                    titleLayout.addView(iconLayout);
                                    titleLayout.addView(titleView);
                                    ArrayList<String> labels = new ArrayList<>();
                                    ArrayList<LinearLayout> items = new ArrayList<>();
                                    LinearLayout itemsLayout = new LinearLayout(bluetooth.activity);
                                    itemsLayout.setOrientation(LinearLayout.VERTICAL);
                                    RadioGroupClickListener clickListener = new RadioGroupClickListener(bluetooth);
                                    String bluetoothLabel = bluetooth.getString(R.string.action_bluetooth);
                                    Set<BluetoothDevice> bondedDevices = bluetooth.bluetoothAdapter.getBondedDevices();
                                    LinearLayout bluetoothItem = bluetooth.createRow(bluetoothLabel, clickListener);
                                    labels.add(bluetoothLabel);
                                    itemsLayout.addView(bluetoothItem);
                                    items.add(bluetoothItem);
                                    if (bondedDevices.size() > 0) {
                                        for (BluetoothDevice device : bondedDevices) {
                                            String deviceLabel = device.getName() + "\n" + device.getAddress();
                                            LinearLayout spaceView = new LinearLayout(bluetooth.activity);
                                            spaceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bluetooth.metrics.dpToPx(5.0F)));
                                            LinearLayout deviceItem = bluetooth.createRow(deviceLabel, clickListener);
                                            labels.add(deviceLabel);
                                            itemsLayout.addView(spaceView);
                                            itemsLayout.addView(deviceItem);
                                            items.add(deviceItem);
                                        }
                                    }
                                    String savedAddress = bluetooth.prefs.prefsEditor.getString("cHJpbnRlckFkZHJz", null);
                                    Iterator<AppCompatRadioButton> iterator = bluetooth.items.iterator();
                                    int index = 0;
                                    boolean found = false;
                                    while (iterator.hasNext()) {
                                        RadioButton button = iterator.next();
                                        found = bluetooth.lastLine(labels.get(index)).equals(savedAddress);
                                        if (found) {
                                            button.setChecked(true);
                                            bluetooth.container = items.get(index);
                                            break;
                                        }
                                        index++;
                                    }
                                    if (!found) {
                                        bluetooth.items.get(0).setChecked(true);
                                        bluetooth.container = items.get(0);
                                    }
                                    LinearLayout contentLayout = new LinearLayout(bluetooth.activity);
                                    contentLayout.setPadding(bluetooth.metrics.dpToPx(10.0F), bluetooth.metrics.dpToPx(10.0F), bluetooth.metrics.dpToPx(10.0F), bluetooth.metrics.dpToPx(10.0F));
                                    contentLayout.setOrientation(LinearLayout.VERTICAL);
                                    contentLayout.addView(itemsLayout);
                                    LinearLayout cancelLayout = bluetooth.createItemLayout(R.string.action_cancel);
                                    cancelLayout.addView(bluetooth.createLabel(R.string.action_cancel));
                                    LinearLayout okLayout = bluetooth.createItemLayout(R.string.action_ok);
                                    okLayout.addView(bluetooth.createLabel(R.string.action_ok));
                                    LinearLayout buttonSpace = new LinearLayout(bluetooth.activity);
                                    buttonSpace.setLayoutParams(new LinearLayout.LayoutParams(bluetooth.metrics.dpToPx(5.0F), LinearLayout.LayoutParams.MATCH_PARENT));
                                    LinearLayout buttonsLayout = new LinearLayout(bluetooth.activity);
                                    buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    buttonsLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                                    buttonsLayout.addView(cancelLayout);
                                    buttonsLayout.addView(buttonSpace);
                                    buttonsLayout.addView(okLayout);
                                    LinearLayout dialogLayout = new LinearLayout(bluetooth.activity);
                                    dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    dialogLayout.setPadding(bluetooth.metrics.dpToPx(10.0F), bluetooth.metrics.dpToPx(10.0F), bluetooth.metrics.dpToPx(10.0F), bluetooth.metrics.dpToPx(10.0F));
                                    dialogLayout.setOrientation(LinearLayout.VERTICAL);
                                    dialogLayout.setBackgroundResource(R.drawable.bg_alert_dialog);
                                    dialogLayout.addView(titleLayout);
                                    dialogLayout.addView(contentLayout);
                                    dialogLayout.addView(buttonsLayout);
                                    NestedScrollView scroller = new NestedScrollView(bluetooth.activity, null);
                                    scroller.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    scroller.setPadding(bluetooth.metrics.dpToPx(10.0F), bluetooth.metrics.dpToPx(10.0F), bluetooth.metrics.dpToPx(10.0F), bluetooth.metrics.dpToPx(10.0F));
                                    scroller.addView(dialogLayout);
                                    try {
                                        bluetooth.contentView = scroller;
                                        scroller.setLayoutParams(new LinearLayout.LayoutParams(bluetooth.dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        (bluetooth.dialog = new BottomSheetDialog(bluetooth.activity,
                                                R.style.AppTheme_BottomSheetFloatingDialog, true)).setContentView(bluetooth.contentView);
                                        bluetooth.dialog.setOnShowListener(bluetooth.self);
                                        bluetooth.dialog.setOnDismissListener(bluetooth.self);
                                        bluetooth.dialog.setCanceledOnTouchOutside(false);
                                        bluetooth.dialog.setCancelable(false);
                                        bluetooth.dialog.show();
                                        return;
                                    } catch (Exception e) {
                                        bluetooth.dismissDialog();
                                        BluetoothAdapter dialogAdapter = bluetooth.bluetoothAdapter;
                                        if (dialogAdapter != null && dialogAdapter.isDiscovering()) {
                                            bluetooth.bluetoothAdapter.cancelDiscovery();
                                        }
                                        bluetooth.setPanelVisible(true);
                                        bluetooth.pending = false;
                                        return;
                                    }
                                }
                                return;
                            }
                            try {
                                startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
                            } catch (Exception e) {
                                messageSender.sendResult(R.string.action_error, getString(R.string.no_bluetooth_access));
                            }
                        }
                    };
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    handler.sendMessage(handler.obtainMessage());
                }
            });
            printRecord = source;
            previewDialog = dialog;
            autoPrint = transmit;
            thread.start();
            return;
        }
        dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, getString(R.string.no_printer), false);
    }

    public void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Main activity = context;
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            ActivityCompat.PermissionCompatDelegate delegate = ActivityCompat.getPermissionCompatDelegate();
            for (int i = 0; i < permissions.length; i++) {
                if (TextUtils.isEmpty(permissions[i])) {
                    throw new IllegalArgumentException("Permission request for permissions "
                            + Arrays.toString(permissions) + " must not contain null or empty values");
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
                    activity.validateRequestPermissionsRequestCode(2);
                }
                activity.requestPermissions(permissions, 2);
            } else if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                ActivityCompat.requestPermissions(activity, permissions, 2);
            }
            return;
        }
        getScreenNavigator().showScanner();
    }

    public final void clearSelection() {
        ToolbarViewModel model = toolbarModel;
        model.selection = null;
        model.query = null;
        model.options = null;
        model.scanning = false;
    }

    @Override
    public void onBackPressed() {
        if (loggedIn) {
            if (resumed && drawerLayout != null && homeFragment != null && searchBar != null) {
                if (!isDrawerOpen()) {
                    switch (AdminSession.currentScreen) {
                        case 0:
                            if (isListShown() && !userListFragment.busy) {
                                if (!searchBar.focused && !searchBar.isSearching()) {
                                    moveTaskToBack(true);
                                    return;
                                }
                                clearSelection();
                                if (searchBar.isSearching()) {
                                    searchBar.reset();
                                    refreshItems(toolbarModel.getIconResId());
                                    return;
                                }
                                searchBar.reset();
                            }
                            return;
                        case 1:
                            if (calendarFragment != null && !calendarFragment.busy) {
                                break;
                            }
                            return;
                        case 2:
                            if (fileListFragment != null && !fileListFragment.busy) {
                                if (!fileSelectionModel.getSelectedItems().isEmpty()) {
                                    fileSelectionModel.selectedItems = null;
                                }
                                break;
                            }
                            return;
                        case 3:
                            if (settingsFragment != null && !settingsFragment.busy) {
                                break;
                            }
                            return;
                        case 4:
                            if (scannerFragment != null && !scannerFragment.busy) {
                                clearSelection();
                                searchBar.reset();
                                break;
                            }
                            return;
                        case 5:
                            if (hasAccountList() && !accountListFragment.busy) {
                                break;
                            }
                            return;
                        case 6:
                            if (aboutFragment != null && !aboutFragment.busy) {
                                break;
                            }
                            return;
                        default:
                            return;
                    }
                    resetContent();
                } else if (isDrawerOpen()) {
                    drawerLayout.post(new DrawerOpenRunnable(this));
                }
            }
            return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mainLooper = getMainLooper();
        Handler handler = new Handler(mainLooper) {
            @Override
            public void handleMessage(Message msg) {
                if (loggedIn) {
                    Bundle messageData = msg.getData();
                    int type = messageData.getInt("YaW9u", 0);
                    String turnoverResult = messageData.getString("btleQ", null);
                    int page = AdminSession.currentScreen;
                    if (page == 0 || page == 2) {
                        if (type != R.string.action_error && type != R.string.action_info) {
                            switch (type) {
                                case R.string.print_billing:
                                case R.string.print_receipt:
                                    progressHelper.dismissOverlay();
                                    previewDialog.dismiss();
                                    return;
                                case R.string.print_error:
                                    if (turnoverResult != null) {
                                        dialogHelper.showAlert(R.drawable.ic_action_error, type, turnoverResult, false);
                                        progressHelper.dismissOverlay();
                                        previewDialog.dismiss();
                                        closeConnections();
                                        return;
                                    }
                                    break;
                                default:
                                    return;
                            }
                        } else if (turnoverResult != null) {
                            dialogHelper.showAlert(R.drawable.ic_action_error, type, turnoverResult, false);
                            return;
                        }
                        dialogHelper.dismiss();
                    }
                    return;
                }
                finish();
            }
        };

        context = this;
        display = getWindowManager().getDefaultDisplay();
        fileSelectionModel = new ViewModelProvider(context).get(ChoiceViewModel.class);
        recordListModel = new ViewModelProvider(context).get(ListViewModel.class);
        toolbarModel = new ViewModelProvider(context).get(ToolbarViewModel.class);
        recordCountModel = new ViewModelProvider(context).get(FormViewModel.class);
        prefs = new AppPrefs(context);
        deviceInfo = prefs.deviceInfo;
        fileHelper = new FileStorage(context);
        userStore = prefs.stringCipher;
        dateFormatter = new DateFormatter(context);
        licenseManager = new LicenseValidator(prefs);
        insetsHelper = new WindowInsetsHelper(context);
        fontSize = prefs.buildFontSizes()[prefs.getFontIndex()];
        textSize = prefs.computeTextSize(fontSize);
        accentColor = deviceInfo.getThemeColor(context, R.color.white);
        idGenerator = new IdGenerator(prefs);
        currencyFormatter = new CurrencyFormatter(context, prefs);
        progressHelper = new ProgressController(context, deviceInfo, accentColor);
        dialogHelper = new AlertPanel(context, prefs, accentColor);
        editDialog = new EditDialog(context, prefs, currencyFormatter, dialogHelper, accentColor);
        loginDialog = new LoginDialog(context, prefs, userStore, dialogHelper, editDialog, fontSize, accentColor);
        entryDialog = new EntryDialog(context, prefs, dateFormatter, idGenerator, currencyFormatter, dialogHelper, recordCountModel, toolbarModel, fontSize, accentColor);
        filterDialog = new FilterDialog(context, prefs, dialogHelper, toolbarModel, fontSize, accentColor);
        previewDialog = new PreviewDialog(context, prefs, dateFormatter, fileHelper, idGenerator, currencyFormatter, dialogHelper, recordCountModel, fontSize, accentColor);
        bottomSheetController = new BottomSheetController(context, prefs, dateFormatter, licenseManager, dialogHelper, editDialog, entryDialog, previewDialog, loginDialog, recordCountModel);
        bluetoothDialog = new BluetoothDialog(context, prefs, progressHelper, dialogHelper, previewDialog, accentColor);
        messageSender = new MessageSender(handler);
        fragmentManager = getSupportFragmentManager();
        window = getWindow();
        boolean arg3 = ((splashHelper != null) || (!userStore.isPackageValid() || !licenseManager.isAppVersionCurrent())) ? false : true;
        loggedIn = arg3;
        redTheme = prefs.isReadThemeEnabled();
        setTheme(redTheme ? R.style.AppTheme_Red : R.style.AppTheme_Green);
        if (loggedIn) {
            Intent intent = getIntent();
            boolean openFiles;
            if (intent != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                openFiles = intent.getBooleanExtra("x0leQ", false);
            } else {
                openFiles = false;
            }
            AdminSession.currentScreen = openFiles ? 2 : AdminSession.currentScreen;
            setContentView(R.layout.main_activity);
            coordinatorLayout = findViewById(R.id.coordinator_layout);
            backgroundLayout = findViewById(R.id.background_layout);
            backgroundView = findViewById(R.id.main_background);
            splashView = findViewById(R.id.main_splash);
            toolBar = findViewById(R.id.tool_bar);
            drawerLayout = findViewById(R.id.drawer_layout);
            navView = findViewById(R.id.nav_view);
            logoView = findViewById(R.id.main_logo);
            progressBar = findViewById(R.id.main_progress);
            floatingLayout = findViewById(R.id.floating_layout);
            mainLayout = findViewById(R.id.main_layout);
            logoLayout = findViewById(R.id.logo_layout);
            aboutLayout = findViewById(R.id.about_layout);
            appName = getString(R.string.app_name).trim().replaceAll("\\s", "");
            if (prefs.permissionIds == null) {
                prefs.permissionIds = new int[]{R.string.perm_administrator,
                        R.string.perm_reception,
                        R.string.perm_setting,
                        R.string.perm_processing,
                        R.string.perm_restore,
                        R.string.perm_submission,
                        R.string.perm_report};
            }
            permissionIds = prefs.permissionIds;
            fieldIds = prefs.getUserLabelIds();
            if (prefs.countKeys == null) {
                prefs.countKeys = new String[]{"userdata", "rowid", "indexs", "name", "finished", "balance", "exit", "uid",
                        "enter", "edited"};
            }
            countKeys = prefs.countKeys;
            deviceCode = prefs.getDeviceCode();
            setSplashVisible(false);
            int lastAdminId = prefs.prefsEditor.getInt("bGFzdEFkbWluSWQ", 1);
            new Thread(new SignInTask(this, lastAdminId)).start();
        } else {
            ResultHandler resultHandler = new ResultHandler(this, mainLooper);
            window.setBackgroundDrawableResource(redTheme ? R.color.red : R.color.green);
            setContentView(R.layout.main_splash);
            AdminSession.currentScreen = 0;
            splashView = findViewById(R.id.main_splash);
            logoView = findViewById(R.id.main_logo);
            logoView.setPadding(-deviceInfo.dpToPx(30.0F), 0, 0, 0);
            logoView.setVisibility(View.VISIBLE);
            progressBar = findViewById(R.id.main_progress);
            aboutLayout = findViewById(R.id.about_layout);
            aboutLayout.setVisibility(View.VISIBLE);
            messageSender = new MessageSender(resultHandler);
            UpdateChecker checker = new UpdateChecker(context, prefs, editDialog, messageSender, progressBar);
            splashHelper = checker;
            if (checker.remoteClient.isPackageValid()) {
                checker.progress = 10;
                checker.timeout = Settings.System.getInt(checker.versionInfo.context.getContentResolver(), "screen_off_timeout", 15000);
                checker.alerts.database = checker.activity.database;
                checker.progressBar.setVisibility(View.VISIBLE);
                checker.progressBar.post(new WatchdogTask(checker));
            } else {
                checker.activity.finish();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splashView.addOnLayoutChangeListener(context);
        super.onCreate(null);
    }

    @Override
    public void onDestroy() {
        SQLiteOpenHelper helper = database;
        if (helper != null) {
            helper.close();
        }
        database = null;
        closeConnections();
        if (billingController != null) {
            d.b.a.a.c_2 client = billingClient;
            if (client != null) {
                try {
                    client.a();
                } catch (Exception ignored) {
                }
            }
        }
        billingController = null;
        billingClient = null;
        bluetoothDialog.dismissDialog();
        bottomSheetController.dismissDialog();
        previewDialog.dismiss();
        filterDialog.dismissDialog();
        entryDialog.dismissDialog();
        loginDialog.dismissDialog();
        editDialog.dismissDialog();
        dialogHelper.dismiss();
        progressHelper.dismissOverlay();
        DeviceInfo info = deviceInfo;
        info.activity = null;
        info.metrics = null;
        info.resources = null;
        prefs.resetCache();
        super.onDestroy();
    }

    public final void closeConnections() {
        if (connectionThread != null) {
            connectionThread.cancel();
        }
        if ((bluetoothSocket != null) && bluetoothSocket.isConnected()) {
            try {
                bluetoothSocket.close();
            } catch (Exception ignored) {
            }
        }
        bluetoothSocket = null;
        bluetoothAdapter = null;
        bluetoothDevice = null;
        connectionThread = null;
    }

    public final String shortenLabel(String input) {
        return input.length() > 6 ? input.substring(0, 6) + "\u2026" : input;
    }

    public void loadCounts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(mainLooper) {
                    @Override
                    public void handleMessage(Message message) {
                        Bundle data = message.getData();
                        String key = data.getString("btleQ", null);
                        TextView label;
                        int iconId;
                        switch (key) {
                            case "indexs":
                                recordCountModel.maxUid = data.getInt(key, 0);
                                return;
                            case "finished":
                                recordCountModel.finishedIds = data.getIntArray(key);
                                label = navLabels[2];
                                iconId = R.drawable.ic_toolbar_finished;
                                break;
                            case "balance":
                                recordCountModel.balanceIds = data.getIntArray(key);
                                label = navLabels[3];
                                iconId = R.drawable.ic_toolbar_balance;
                                break;
                            case "userdata": {
                                recordCountModel.allIds = data.getIntArray(key);
                                navLabels[0].setText(getItemLabel(R.drawable.ic_toolbar_all));
                                AppPrefs appPrefs = prefs;
                                appPrefs.itemCount = getItemCount();
                                appPrefs.userCache = null;
                                appPrefs.labelCache = null;
                                return;
                            }
                            case "exit": {
                                recordCountModel.exitIds = data.getIntArray(key);
                                navLabels[4].setText(getItemLabel(R.drawable.ic_toolbar_exit));
                                searchBar.updateButtons();
                                if (toolbarModel.getIconResId() != R.drawable.ic_toolbar_all && hasItems()) {
                                    return;
                                }
                                updateToolbar();
                                return;
                            }
                            case "name":
                                recordCountModel.progressIds = data.getIntArray(key);
                                label = navLabels[1];
                                iconId = R.drawable.ic_toolbar_progress;
                                break;
                            case "rowid":
                                recordCountModel.prefixId = data.getLong(key, 1L);
                                return;
                            default:
                                return;
                        }
                        label.setText(getItemLabel(iconId));
                    }
                };
                for (String key : countKeys) {
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("btleQ", key);
                    switch (key) {
                        case "indexs":
                            bundle.putInt(key, database.getMaxUid());
                            break;
                        case "finished":
                            bundle.putIntArray(key, database.getUnfinishedIds(true));
                            break;
                        case "balance":
                            bundle.putIntArray(key, database.getUserIdsWithBalance(true));
                            break;
                        case "userdata":
                            bundle.putIntArray(key, database.upgradeSchema());
                            break;
                        case "exit":
                            bundle.putIntArray(key, database.getIdsByExit(true));
                            break;
                        case "name":
                            bundle.putIntArray(key, database.getOpenIds(true));
                            break;
                        case "rowid":
                            bundle.putLong(key, database.getPrefixId());
                            break;
                        default:
                            break;
                    }
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    public final void refreshPanels() {
        progressHelper.updateWidth();
        dialogHelper.updateWidth();
        editDialog.updateWidth();
        loginDialog.updateWidth();
        entryDialog.updateWidth();
        filterDialog.updateWidth();
        previewDialog.updateSize();
        bottomSheetController.updateLayoutWidth();
        bluetoothDialog.updateWidth();
    }

    public final void refreshItems(int iconId) {
        int[] filterResult = getItemIds(iconId);
        if (isListShown()) {
            if (filterResult.length == 0) searchBar.reset();
            userListFragment.reloadUsers(filterResult, true);
        } else showItems(filterResult);
    }

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    public void attachBaseContext(Context context) {
        int languageIndex = (prefs = new AppPrefs(context)).getLanguageIndex();
        applyOverrideConfiguration(AdminSession.wrapContext(context, languageIndex > 0 ? prefs.getLanguageOptions()[languageIndex] : AdminSession.getDefaultLanguage())
                .getResources().getConfiguration());
        super.attachBaseContext(context);
    }

    public void handleItemClick(int id) {
        toolbarModel.iconResId = id;
        refreshItems(id);
    }

    public final boolean isBackupName(String name) {
        return isNonBlank(name) && (name.startsWith("MW") || name.startsWith("MU")) && name.endsWith(".db");
    }

    public final boolean isAutoBackupEnabled() {
        return prefs.prefsEditor.getLong("bGFzdEVkaXRlZA", 0) > 0;
    }

    public void startBackup(FileListFragment fragment) {
        new Thread(new FileOpenTask(this, fragment)).start();
    }

    public void confirmFileDelete() {
        editDialog.showDialog(R.drawable.ic_action_delete, R.string.action_delete, TextUtils.join("\n", fileSelectionModel.getSelectedNames()), null, bottomSheetController, null, null);
    }

    public final boolean isSummaryEnabled() {
        return isDrawerOpen();
    }

    public final boolean isSummaryVisible() {
        return hasItems();
    }

    public void checkVersion() {
        AdminSession.activated = licenseManager.isActivated();
    }

    public final boolean hasAccountList() {
        return accountListFragment != null;
    }

    public final boolean hasItems() {
        return getItemCount() > 0;
    }

    @Override
    public void onDrawerStateChanged(int newState) {}

    public final boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    public boolean permissionGranted(int key) {
        if (isNonBlank(permissionFlags)) {
            int length = permissionFlags.length(), index = 0;
            for (int permission : permissionIds) {
                if (index < length) {
                    if (permission == key) {
                        return String.valueOf(permissionFlags.charAt(index)).equals("1");
                    }
                } else break;
                index++;
            }
        }
        return false;
    }

    public final boolean isListShown() {
        return userListFragment != null;
    }

    @Override
    public Looper getMainLooper() {
        return Looper.getMainLooper();
    }

    public boolean isPortrait() {
        int rotation = display.getRotation();
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    public final boolean isNonBlank(String input) {
        boolean result = false;
        if (input != null && !input.startsWith(" ")) {
            String code = input.trim();
            if (!code.isEmpty()) {
                if (!code.equals("null")) result = true;
            }
        }
        return result;
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {}

    public void setFragments(UserListFragment userListFragment, ScannerFragment scannerFragment, CalendarFragment calendarFragment, FileListFragment fileListFragment, SettingsFragment settingsFragment, AccountListFragment accountListFragment, AboutFragment aboutFragment) {
        this.userListFragment = userListFragment;
        this.scannerFragment = scannerFragment;
        this.calendarFragment = calendarFragment;
        this.fileListFragment = fileListFragment;
        this.settingsFragment = settingsFragment;
        this.accountListFragment = accountListFragment;
        this.aboutFragment = aboutFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        if (loggedIn) {
            if (requestCode == 1) {
                if (responseCode != RESULT_OK) {
                    messageSender.sendResult(R.string.action_error, getString(R.string.no_bluetooth_access));
                    previewDialog.dismiss();
                } else {
                    startPrinterConnection(printRecord, previewDialog, autoPrint);
                }
            }
            super.onActivityResult(requestCode, responseCode, data);
            return;
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        if (!isBusy()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (isListShown()) {
                        if (!userListFragment.busy) {
                            int id = view.getId();
                            toolbarModel.iconResId = id;
                            for (LinearLayout layout : navIcons) {
                                LinearLayout labelLayout = (LinearLayout) layout.getChildAt(layout.getChildCount() - 1);
                                if (layout.getId() == id) {
                                    labelLayout.setBackgroundResource(redTheme
                                            ? R.drawable.bg_toolbar_pressed_red
                                            : R.drawable.bg_toolbar_pressed_green);
                                    for (LinearLayout icon : navIcons) {
                                        icon.setEnabled(false);
                                    }
                                    layout.setBackgroundResource(R.drawable.bg_item_pressed);
                                    layout.post(new ToolbarClickTask(Main.this, layout));
                                    layout.postDelayed(new EnableLayoutsRunnable(Main.this, layout), 100L);
                                    clearSelection();
                                    searchBar.reset();
                                } else {
                                    labelLayout.setBackgroundResource(R.drawable.bg_toolbar_unpressed);
                                }
                            }
                        }
                        return;
                    }
                    view.setBackgroundResource(R.drawable.bg_item_pressed);
                    view.post(new ItemClickTask(Main.this, view));
                    view.postDelayed(new ClearBackgroundTask(Main.this, view), 100L);
                }
            });
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (drawerParentLayout != null && drawerContentLayout != null) {
                    drawerParentLayout.removeView(drawerContentLayout);
                }
            }
        });
    }

    @Override
    public void onDrawerOpened(View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (AdminSession.currentScreen == 0) {
                    new Thread(new SummaryLoader(Main.this, true)).start();
                }
                updateNavigationMenu();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (!isBusy()) {
            drawerLayout.post(new DrawerOpenRunnable(this));
            switch (item.getItemId()) {
                case R.string.action_upgrade:
                    editDialog.showDialog(R.drawable.ic_alert_upgrade, R.string.action_upgrade, getString(R.string.msg_upgrade), null, null, null, null);
                    break;
                case R.string.action_account:
                    getScreenNavigator().showAccounts();
                    break;
                case R.string.action_report:
                    getScreenNavigator().showReport();
                    break;
                case R.string.action_files:
                    getScreenNavigator().showFiles();
                    break;
                case R.string.action_settings:
                    getScreenNavigator().showSettings();
                    break;
                case R.string.action_about:
                    getScreenNavigator().showAbout();
                    break;
                case R.string.action_logout:
                    // signed out: the saved login is cleared and the login comes back
                    prefs.setSavedLogin(false);
                    recreate();
                    return false;
                default:
                    break;
            }
            updateToolbar();
        }
        return false;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int id = view.getId();
        view.post(new Runnable() {
            @Override
            public void run() {
                if (id != R.id.main_background) {
                    if (id == R.id.main_splash) {
                        int insetLeft = insetsHelper.insetLeft;
                        insetsHelper.readLegacyInsets();
                        int insetTop = insetsHelper.insetTop;
                        insetsHelper.readLegacyInsets();
                        int insetRight = insetsHelper.insetRight;
                        insetsHelper.readLegacyInsets();
                        splashView.setPadding(insetLeft, insetTop, insetRight, insetsHelper.insetBottom);
                        if (backgroundView != null) {
                            // the splash view is done; follow the main background from now on
                            splashView.removeOnLayoutChangeListener(context);
                            backgroundView.addOnLayoutChangeListener(context);
                        }
                    }
                } else if (resumed) {
                    int page = AdminSession.currentScreen;
                    if (page != 0) {
                        if (page != 2) {
                            if (page != 3) {
                                if (page != 4) {
                                    if (page == 5 && hasAccountList()) {
                                        accountListFragment.updateLayout();
                                    }
                                } else if (scannerFragment != null) {
                                    requestCameraPermission();
                                }
                            } else if (settingsFragment != null) {
                                settingsFragment.updateLayout();
                            }
                        } else if (fileListFragment != null) {
                            fileListFragment.updateLayout();
                        }
                    } else if (isListShown()) {
                        userListFragment.updateLayout();
                    }
                    refreshPanels();
                    updateFloatingLayout();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (loggedIn && !isBusy()) {
            int itemId = item.getItemId();
            if (itemId != 1) {
                if (itemId == 2) {
                    screenNavigator.showFiles();
                }
            } else {
                screenNavigator.showReport();
            }
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu options) {
        if (loggedIn) {
            updateToolbar();
            return true;
        } else return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getScreenNavigator().showScanner();
        } else dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, getString(R.string.no_camera_permission), false);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        if (loggedIn) {
            resumed = true;
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (loggedIn) {
            if (resumed && !prefs.isSavedLogin()) {
                finish();
            }
            resumed = false;
        }
        super.onStop();
    }

    @Override
    public void recreate() {
        startActivity(new Intent(context, Main.class));
        finish();
    }

    // Vertical layout manager that never reports itself as scrollable
    public static class FixedLayoutManager extends LinearLayoutManager {
        public FixedLayoutManager(Main main) {
            super(main, RecyclerView.VERTICAL, false);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }
}
