package app.workshop;

import app.report.calendar.AboutFragment;
import app.report.calendar.AccountListFragment;
import app.report.calendar.CalendarFragment;
import app.report.calendar.FileListFragment;
import app.report.calendar.OptionsFragment;
import app.report.calendar.ScannerFragment;
import app.report.calendar.SettingsFragment;
import app.util.CurrencyFormatter;
import app.util.DateFormatter;
import app.util.FileStorage;
import app.viewmodel.ChoiceViewModel;
import app.viewmodel.FormViewModel;
import app.viewmodel.ListViewModel;
import app.viewmodel.ToolbarViewModel;
import app.core.session.AdminSession;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.util.List;

/**
 * Replaces the main screen with one of the app's fragments. Each fragment receives the shared
 * dependencies held here.
 */
public class ScreenNavigator {
    public final Main activity;
    public final AppPrefs store;
    public final DateFormatter dialogs;
    public final FileStorage listFactory;
    public final LicenseValidator pageFactory;
    public final ProgressController permissions;
    public final IdGenerator settingsStore;
    public final CurrencyFormatter preferenceItems;
    public final AlertPanel messenger;
    public final EditDialog controller;
    public final OptionsFragment lastScreen;
    public final SearchBarView workshop;
    public final BottomSheetController session;
    public final ShopDatabase router;
    public final ListViewModel printerStats;
    public final ChoiceViewModel filters;
    public final ToolbarViewModel exporter;
    public final FormViewModel importer;
    public final androidx.fragment.app.FragmentManager fragmentManager;
    public final int sourceId;
    public final int layoutId;
    public final int codeId;

    public ScreenNavigator(Main activity, AppPrefs store, DateFormatter dialogs, FileStorage listFactory,
                           LicenseValidator pageFactory, ProgressController permissions, IdGenerator settingsStore,
                           CurrencyFormatter preferenceItems, AlertPanel messenger, EditDialog controller,
                           OptionsFragment lastScreen, SearchBarView workshop, BottomSheetController session,
                           ShopDatabase router, ListViewModel printerStats, ChoiceViewModel filters,
                           ToolbarViewModel exporter, FormViewModel importer, androidx.fragment.app.FragmentManager fragmentManager,
                           int sourceId, int layoutId, int codeId) {
        this.activity = activity;
        this.store = store;
        this.dialogs = dialogs;
        this.listFactory = listFactory;
        this.pageFactory = pageFactory;
        this.permissions = permissions;
        this.settingsStore = settingsStore;
        this.preferenceItems = preferenceItems;
        this.messenger = messenger;
        this.controller = controller;
        this.lastScreen = lastScreen;
        this.workshop = workshop;
        this.session = session;
        this.router = router;
        this.printerStats = printerStats;
        this.filters = filters;
        this.exporter = exporter;
        this.importer = importer;
        this.fragmentManager = fragmentManager;
        this.sourceId = sourceId;
        this.layoutId = layoutId;
        this.codeId = codeId;
    }
    
    public void showAbout() {
        // Each screen method stores its own value, 1 to 6, in AdminSession.currentScreen before switching. Here
        // showAbout is 6, showAccounts 5, showFiles 2, showReport 1, showScanner 4 and showSettings 3.
        AdminSession.currentScreen = 6;
        replaceScreen(new AboutFragment(activity, store, dialogs, sourceId, codeId));
    }

    public void showAccounts() {
        AdminSession.currentScreen = 5;
        replaceScreen(new AccountListFragment(activity, this.store, this.messenger, this.permissions, this.lastScreen, this.session, this.exporter, this.router, this.sourceId, this.codeId));
    }

    public void showFiles() {
        AdminSession.currentScreen = 2;
        replaceScreen(new FileListFragment(this.activity, this.store, this.listFactory, this.permissions, this.lastScreen, this.session, this.filters, this.exporter, this.sourceId, this.codeId));
    }

    public void showReport() {
        AdminSession.currentScreen = 1;
        replaceScreen(new CalendarFragment(this.activity, this.store, this.dialogs, this.permissions, this.lastScreen, this.preferenceItems, this.session, this.router, this.printerStats, this.sourceId, this.codeId));
    }

    public void showScanner() {
        AdminSession.currentScreen = 4;
        replaceScreen(new ScannerFragment(this.activity, this.store, this.permissions, this.pageFactory, this.workshop, this.exporter, this.codeId));
    }

    public void showSettings() {
        AdminSession.currentScreen = 3;
        replaceScreen(new SettingsFragment(this.activity, this.store, this.listFactory, this.permissions, this.pageFactory, this.controller, this.messenger, this.workshop, this.router, this.sourceId, this.codeId));
    }

    /**
     * Shows the given fragment. When the page factory is not available, the activity is finished
     * instead.
     */
    public final void replaceScreen(androidx.fragment.app.Fragment fragment) {
        if (this.pageFactory.isAppVersionCurrent()) {
            int containerId;
            // Only lastScreen goes into the floating layout; every other fragment goes into the
            // main layout.
            if (fragment.equals(lastScreen)) {
                containerId = R.id.floating_layout;
            } else {
                containerId = R.id.main_layout;
            }

            androidx.fragment.app.FragmentManager fragmentManager = this.fragmentManager;
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            List<androidx.fragment.app.Fragment> activeFragments = this.fragmentManager.getFragments();
            int fragmentsCount = activeFragments.size();

            // Keep the first fragment and remove all the others.
            for(int i = 1; i < fragmentsCount; i++) {
                androidx.fragment.app.Fragment oldFragment = activeFragments.get(i);
                transaction.remove(oldFragment);
            }

            if (containerId == 0) {
                throw new IllegalArgumentException("Must use non-zero containerViewId");
            } else {
                transaction.replace(containerId, fragment, (String)null);
                transaction.commitAllowingStateLoss();
                return;
            }
        } else {
            this.activity.finish();
        }
    }
}
