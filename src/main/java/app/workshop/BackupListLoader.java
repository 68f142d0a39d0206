package app.workshop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import app.report.calendar.OptionsFragment;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Loads the names of locally stored database backups and then initializes the main screen. */
public class BackupListLoader implements Runnable {

    /** {@link Main} instance for {@link BackupListLoader} thread creation. */
    public final Main main;

    /** Creates a {@link BackupListLoader} instance for {@link Main} initialization. */
    public BackupListLoader(Main main) {
        this.main = main;
    }

    /** Lists the local backups, starts the backup cleaner if needed and sets up the main views. */
    @Override
    public void run() {
        // inject main message handler
        final Handler handler = new Handler(this.main.mainLooper) {
            // Runs on main.mainLooper after the backup folder scan, so all view setup below happens on
            // that thread and only once the scan is done.
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                // check if there are backups in local storage
                String[] backups = data.getStringArray("cmWx0");
                // A null array skips the backup checks but still runs the initialization below;
                // this run always sends an array, possibly empty.
                if (backups != null) {
                    if (backups.length > 0) {
                        long latestBackupTimeStamp = 0;
                        // search every array element for backup indexes
                        for (String backup : backups) {
                            if (main.isBackupName(backup)) {
                                // Every M, W and U is removed, not just a prefix, leaving the
                                // numeric index, e.g. "W12345.db" becomes "12345".
                                backup = backup.trim().replace("M", "").replace("W", "").replace("U", "").replace(".db", "");
                                try {
                                    // Names that are still not numeric throw here and are skipped.
                                    long index = Long.parseLong(backup);
                                    // save latest backup index
                                    if (latestBackupTimeStamp < index) {
                                        // The list arrives in descending string order, which is
                                        // not numeric order, so every name is compared instead of
                                        // taking the first.
                                        latestBackupTimeStamp = index;
                                    }
                                    // do nothing if exception occurs
                                } catch (Exception ignored) {
                                    continue;
                                }
                            }
                        }
                        // check if automatic backup is activated
                        if (main.isAutoBackupEnabled()) {
                            // compare the stored time stamp with the newest backup index
                            if (main.prefs.prefsEditor.getLong("bGFzdEVkaXRlZA", 0) > latestBackupTimeStamp) {
                                // launch backup cleaner
                                Thread deleteOldBackups = new Thread(new OldBackupCleaner(main));
                                deleteOldBackups.start();
                            }
                        }
                    } else {
                        // check if automatic backup is activated
                        if (main.isAutoBackupEnabled()) {
                            // launch backup cleaner
                            Thread deleteOldBackups = new Thread(new OldBackupCleaner(main));
                            // An empty folder always starts the cleaner when auto backup is on;
                            // the cleaner ends by calling backupDatabase, so a first backup gets
                            // written.
                            deleteOldBackups.start();
                        }
                    }
                }

                // ################# MAIN INITIALIZATION

                main.getDelegate().setSupportActionBar(main.toolBar);
                // toolbar option icons
                int[] toolbarIconIds = new int[] {
                        R.drawable.ic_toolbar_all,
                        R.drawable.ic_toolbar_progress,
                        R.drawable.ic_toolbar_finished,
                        R.drawable.ic_toolbar_balance,
                        R.drawable.ic_toolbar_exit
                };
                // toolbar option titles
                int[] toolbarTitleIds = new int[] {
                        R.string.toolbar_all,
                        R.string.toolbar_progress,
                        R.string.toolbar_finish,
                        R.string.toolbar_balance,
                        R.string.toolbar_exit
                };
                // data summary titles
                int[] summaryDataTitleIds = new int[] {
                        R.string.summary_data_all,
                        R.string.summary_data_deleted,
                        R.string.summary_data_item,
                        R.string.summary_data_edited
                };
                // revenue summary titles
                int[] summaryRevenueTitleIds = new int[] {
                        R.string.summary_revenue_remaining_bill,
                        R.string.summary_revenue_remaining_modal,
                        R.string.summary_revenue_month,
                        R.string.summary_revenue_day
                };
                // use the stored arrays, or the defaults if none are stored yet
                // MAIN TOOLBAR OPTIONS
                if (main.prefs.toolbarIconIds == null) {
                    // toolbarIconIds is filled with the icon drawables and toolbarTitleIds with the
                    // titles; keep this pairing wherever these arrays are read or stored.
                    main.prefs.toolbarIconIds = toolbarIconIds;
                }
                // The length of userIconIds sizes the button and label arrays below.
                main.userIconIds = main.prefs.toolbarIconIds;
                // TOOLBAR OPTION TITLES
                if (main.prefs.toolbarTitleIds == null) {
                    main.prefs.toolbarTitleIds = toolbarTitleIds;
                }
                main.userIconDescriptions = main.prefs.toolbarTitleIds;
                // DATA SUMMARY ARRAY
                if (main.prefs.summaryDataTitleIds == null) {
                    main.prefs.summaryDataTitleIds = summaryDataTitleIds;
                }
                main.extraIconIds = main.prefs.summaryDataTitleIds;
                // REVENUE SUMMARY ARRAY
                if (main.prefs.summaryRevenueTitleIds == null) {
                    main.prefs.summaryRevenueTitleIds = summaryRevenueTitleIds;
                }
                main.extraLabelIds = main.prefs.summaryRevenueTitleIds;
                // ############# ASSIGN LAYOUTS/VIEWS TO OPTIONS

                // TOOLBAR OPTION BUTTONS PARENT
                main.toolbarLayout = new LinearLayout(main.context);
                // TOOLBAR OPTION BUTTONS ARRAY
                main.navIcons = new LinearLayout[main.userIconIds.length];
                // TOOLBAR OPTION TEXTVIEWS ARRAY
                main.navLabels = new androidx.appcompat.widget.AppCompatTextView[main.userIconIds.length];
                // DRAWER LIST CONTAINER
                main.scrollView = new ScrollView(main.context);
                // DRAWER LIST PARENT
                main.drawerParentLayout = new LinearLayout(main.context);
                // DRAWER LIST MANAGER
                main.layoutManager = new Main.FixedLayoutManager(main.context);
                // DRAWER RECYCLER VIEW
                main.recyclerView = (RecyclerView) main.navView.getChildAt(0);

                // preload billing connection
                Main context = main.context;
                // Built before the search bar and options fragment, which are created after this
                // block.
                main.billingController = new BillingController(context, main.prefs, main.licenseManager, main.dialogHelper);
                BillingController billing = main.billingController;
                // create connection
                try {
                    PurchaseUpdateListener purchaseListener = new PurchaseUpdateListener(billing);
                    // The check sits inside the try, so a null context ends with a null client
                    // instead of stopping initialization.
                    if (context == null) {
                        throw new IllegalArgumentException("Please provide a valid Context.");
                    }
                    d.b.a.a.d_2 client = new d.b.a.a.d_2(null, true, context, purchaseListener);
                    billing.billingClient = client;
                    client.c(new InAppPurchaseQuery(billing));
                } catch (Exception e) {
                    // Any failure while creating or connecting leaves the client null, and
                    // main.billingClient copies that null.
                    billing.billingClient = null;
                }
                main.billingClient = billing.billingClient;
                // create search bar
                main.searchBar = new SearchBarView(main.context, main.prefs, main.licenseManager, main.dialogHelper, main.editDialog, main.filterDialog, main.database, main.recordCountModel, main.recordListModel, main.toolbarModel, main.drawerLayout);
                // create main dialog options
                main.homeFragment = new OptionsFragment(main.context, main.prefs, main.dateFormatter, main.licenseManager, main.progressHelper, main.dialogHelper, main.editDialog, main.entryDialog, main.loginDialog, main.searchBar, main.database, main.toolbarModel);
                // initialize drawer toggle
                main.drawerToggle = new NavigationDrawerToggle(main.context, main.drawerLayout, main.toolBar);

                // ################ ASSIGN COLORS/DRAWABLES TO BUTTON CLICK EVENTS

                main.normalDrawable = new ColorDrawable(Color.rgb(0x29, 0x29, 0x29));
                // The highlight colour follows redTheme: dark red 0xBD0000 or teal 0x005050; the
                // default background is dark grey 0x292929.
                main.pressedDrawable = main.redTheme ? new ColorDrawable(Color.rgb(0xBD, 0x00, 0x00)) : new ColorDrawable(Color.rgb(0x00, 0x50, 0x50));

                // ############### MAIN CONTENT VIEWS

                // remove toolbar content insets
                main.toolBar.setContentInsetsAbsolute(0, 0);
                // set up and hide toolbar options layout
                main.toolbarLayout.setPadding(0, main.deviceInfo.dpToPx(5), 0, main.deviceInfo.dpToPx(5));
                main.toolbarLayout.setOrientation(LinearLayout.VERTICAL);
                // The options layout stays hidden until something shows it.
                main.toolbarLayout.setVisibility(View.GONE);
                // TOOLBAR OPTIONS ADDITION
                main.toolbarLayout.addView(main.searchBar);
                // synchronize drawer toggle with the drawer state
                main.drawerToggle.syncState();
                main.drawerLayout.addDrawerListener(main.context);
                // Both the activity and the toggle receive drawer events.
                main.drawerLayout.addDrawerListener(main.drawerToggle);
                // set recycler view to fill parent width
                main.recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // set manager for recyclerView
                main.recyclerView.setLayoutManager(main.layoutManager);
                // set listener for drawer selection events
                main.navView.setNavigationItemSelectedListener(main.context);
                // recyclerView was taken from child 0 above; it has to be fetched before
                // removeAllViews clears the navigation view, and it is added back inside
                // scrollView.
                main.navView.setBackgroundResource(R.color.black);
                // clear container
                main.navView.removeAllViews();
                // set layout parameters
                main.drawerParentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // set orientation
                main.drawerParentLayout.setOrientation(LinearLayout.VERTICAL);
                // add recycler view to list parent
                main.drawerParentLayout.addView(main.recyclerView);
                // disable scroll bar
                main.scrollView.setVerticalScrollBarEnabled(false);
                // put list parent into scrollView
                main.scrollView.addView(main.drawerParentLayout);
                // set scrollView to fill
                main.scrollView.setFillViewport(true);
                main.navView.addView(main.scrollView);
                // A freshly created thread is never alive, so the check below always starts it.
                Thread setupThread = new UpdateCheckThread(main.context, main.prefs, main.editDialog);
                // start the new thread
                if (!setupThread.isAlive()) {
                    setupThread.start();
                }
                // startupTask runs alongside setupThread; nothing orders the two.
                Thread startupTask = new Thread(new StorageMigrator(main));
                startupTask.start();

                // These run last, after all views and helpers above exist.
                main.checkVersion();
                main.getScreenNavigator();
            }
        };
        // directory for "Backup" folder
        File backupDirectory;
        // create an ArrayList to store all backup file names
        ArrayList<String> backupList = new ArrayList<>();
        // An exception keeps whatever names were collected so far, and the message is still sent.
        try {
            // backup directory
            backupDirectory = new File(this.main.fileHelper.getExternalDir(), "database");
            if (backupDirectory.isDirectory()) {
                File[] backups = backupDirectory.listFiles();
                if (backups != null) {
                    for (File backup : backups) {
                        if (backup.isFile()) {
                            if (backup.exists()) {
                                // split backup path
                                String[] parts = String.valueOf(backup).split("/");
                                if (parts.length > 0) {
                                    // The last path segment is the file name.
                                    String fileName = parts[parts.length - 1];
                                    if (Main.isSqliteDatabase(this.main, backup, fileName)) {
                                        backupList.add(fileName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // do nothing when exception occurs
        } catch (Exception ignored) {

        }
        // sort backup names in descending order
        Collections.sort(backupList);
        // Sorting then reversing gives descending string order.
        Collections.reverse(backupList);
        // prepare message for backup list loading
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        // bind the result to the message handler
        data.putStringArray("cmWx0", backupList.toArray(new String[0]));
        msg.setData(data);
        // Always sent, even with no backups, so the main initialization always runs.
        handler.sendMessage(msg);
    }
}
