/*
 * Switches the activity's main screen between six fragments. The constructor captures the shared
 * helpers, view models and display values once. Each show method records its screen number in
 * AdminSession.currentScreen and builds a new fragment from the subset of those objects it needs.
 * replaceScreen swaps the fragment in when pageFactory.isAppVersionCurrent() holds, and finishes
 * the activity when it does not.
 */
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

public class ScreenNavigator {
    public final Main activity;
    public final AppPrefs prefs;
    public final DateFormatter dateFormatter;
    public final FileStorage fileHelper;
    /**
     * replaceScreen uses it as the gate through isAppVersionCurrent, and it is also passed to the
     * scanner and settings fragments.
     */
    public final LicenseValidator pageFactory;
    public final ProgressController progressHelper;
    public final IdGenerator idGenerator;
    public final CurrencyFormatter currencyFormatter;
    public final AlertPanel dialogHelper;
    public final EditDialog editDialog;
    /**
     * The only fragment that replaceScreen places in floating_layout. It is also handed to the
     * accounts, files and report fragments.
     */
    public final OptionsFragment homeFragment;
    public final SearchBarView searchBar;
    public final BottomSheetController bottomSheetController;
    public final ShopDatabase database;
    public final ListViewModel recordListModel;
    public final ChoiceViewModel fileSelectionModel;
    public final ToolbarViewModel toolbarModel;
    public final FormViewModel recordCountModel;
    public final androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * fontSize goes to every fragment except the scanner; accentColor goes to all six.
     */
    public final int fontSize;
    public final int textSize;
    public final int accentColor;

    public ScreenNavigator(Main activity, AppPrefs prefs, DateFormatter dateFormatter, FileStorage fileHelper,
                           LicenseValidator pageFactory, ProgressController progressHelper, IdGenerator idGenerator,
                           CurrencyFormatter currencyFormatter, AlertPanel dialogHelper, EditDialog editDialog,
                           OptionsFragment homeFragment, SearchBarView searchBar, BottomSheetController bottomSheetController,
                           ShopDatabase database, ListViewModel recordListModel, ChoiceViewModel fileSelectionModel,
                           ToolbarViewModel toolbarModel, FormViewModel recordCountModel, androidx.fragment.app.FragmentManager fragmentManager,
                           int fontSize, int textSize, int accentColor) {
        this.activity = activity;
        this.prefs = prefs;
        this.dateFormatter = dateFormatter;
        this.fileHelper = fileHelper;
        this.pageFactory = pageFactory;
        this.progressHelper = progressHelper;
        this.idGenerator = idGenerator;
        this.currencyFormatter = currencyFormatter;
        this.dialogHelper = dialogHelper;
        this.editDialog = editDialog;
        this.homeFragment = homeFragment;
        this.searchBar = searchBar;
        this.bottomSheetController = bottomSheetController;
        this.database = database;
        this.recordListModel = recordListModel;
        this.fileSelectionModel = fileSelectionModel;
        this.toolbarModel = toolbarModel;
        this.recordCountModel = recordCountModel;
        this.fragmentManager = fragmentManager;
        this.fontSize = fontSize;
        this.textSize = textSize;
        this.accentColor = accentColor;
    }
    
    public void showAbout() {
        // Each screen method stores its own value, 1 to 6, in AdminSession.currentScreen before switching. Here
        // showAbout is 6, showAccounts 5, showFiles 2, showReport 1, showScanner 4 and showSettings 3.
        AdminSession.currentScreen = 6;
        replaceScreen(new AboutFragment(activity, prefs, dateFormatter, fontSize, accentColor));
    }

    public void showAccounts() {
        AdminSession.currentScreen = 5;
        replaceScreen(new AccountListFragment(activity, this.prefs, this.dialogHelper, this.progressHelper, this.homeFragment, this.bottomSheetController, this.toolbarModel, this.database, this.fontSize, this.accentColor));
    }

    public void showFiles() {
        AdminSession.currentScreen = 2;
        replaceScreen(new FileListFragment(this.activity, this.prefs, this.fileHelper, this.progressHelper, this.homeFragment, this.bottomSheetController, this.fileSelectionModel, this.toolbarModel, this.fontSize, this.accentColor));
    }

    public void showReport() {
        AdminSession.currentScreen = 1;
        replaceScreen(new CalendarFragment(this.activity, this.prefs, this.dateFormatter, this.progressHelper, this.homeFragment, this.currencyFormatter, this.bottomSheetController, this.database, this.recordListModel, this.fontSize, this.accentColor));
    }

    public void showScanner() {
        AdminSession.currentScreen = 4;
        replaceScreen(new ScannerFragment(this.activity, this.prefs, this.progressHelper, this.pageFactory, this.searchBar, this.toolbarModel, this.accentColor));
    }

    public void showSettings() {
        AdminSession.currentScreen = 3;
        replaceScreen(new SettingsFragment(this.activity, this.prefs, this.fileHelper, this.progressHelper, this.pageFactory, this.editDialog, this.dialogHelper, this.searchBar, this.database, this.fontSize, this.accentColor));
    }

    /**
     * Swaps the given fragment in when the app version check passes. Otherwise it finishes the
     * activity without touching any fragment.
     */
    public final void replaceScreen(androidx.fragment.app.Fragment fragment) {
        if (this.pageFactory.isAppVersionCurrent()) {
            int containerId;
            // Only homeFragment goes into the floating layout; every other fragment goes into the
            // main layout.
            if (fragment.equals(homeFragment)) {
                containerId = R.id.floating_layout;
            } else {
                containerId = R.id.main_layout;
            }

            androidx.fragment.app.FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            // getFragments lists the manager's current fragments, and index 0 is kept. For
            // example, with [A, B, C] only B and C are removed.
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
                // The removals and this replace go into one transaction, so they take effect
                // together. The fragment is added with a null tag.
                transaction.replace(containerId, fragment, (String)null);
                // commitAllowingStateLoss does not throw when the activity state has already been
                // saved, but the change can then be lost when that state is restored.
                transaction.commitAllowingStateLoss();
                return;
            }
        } else {
            this.activity.finish();
        }
    }
}
