/*
 * Checks an external database file and, if it passes, copies it over the app's own database. run
 * copies the file to a temporary name, opens it and accepts it only when the userdata table gives
 * one of a fixed set of column counts; then it copies the file again onto the live name. The main
 * thread then either clears session, toolbar and list state, drops the saved login and recreates
 * the activity, or reopens the current database and shows an error alert naming the file.
 */
package app.workshop;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import app.viewmodel.ToolbarViewModel;
import app.core.session.AdminSession;

/** Imports external database file. */
public class DatabaseImporter implements Runnable {

    public final Main activity;
    public final String fileName;

    /** @param fileName file to import */
    public DatabaseImporter(Main activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        Handler messageHandler = new Handler(activity.mainLooper) {
            @Override
            public void handleMessage(Message message) {
                Bundle data = message.getData();
                // Defaults to false, so a message without the key counts as a failed import.
                boolean result = data.getBoolean("x0leQ", false);
                if (result) {
                    // Success path: in-memory state tied to the old database is cleared before
                    // recreate rebuilds the screens from the new file.
                    AdminSession.currentScreen = 0;
                    AdminSession.backupUnderWay = true;
                    activity.recordCountModel.reset();
                    ToolbarViewModel toolbarModel = activity.toolbarModel;
                    toolbarModel.query = null;
                    toolbarModel.options = null;
                    toolbarModel.selection = null;
                    toolbarModel.iconResId = 0;
                    toolbarModel.scanning = false;
                    toolbarModel.ascending = false;
                    activity.fileSelectionModel.selectedItems = null;
                    activity.recordListModel.items = null;
                    AdminSession.selectAdmin(1);
                    AdminSession.currentAdminName = null;
                    activity.prefs.setSavedLogin(false);
                    activity.recreate();
                } else {
                    AdminSession.backupUnderWay = false;
                    // NOTE: reopen the current database
                    activity.database = Main.openDatabase(activity, activity.appName);
                    String text = activity.getString(R.string.no_file) + "\n" + fileName;
                    activity.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, text, false);
                }
            }
        };

        // The candidate goes to appName_tmp.db first, so the live database is untouched until the
        // checks pass.
        String tempName = activity.appName + "_tmp";
        boolean status = Main.copyDatabaseFile(activity, this.fileName, tempName + ".db");
        if (status) {
            // Reset so that only passing every check below sets status true again.
            status = false;
            SQLiteOpenHelper dbHelper = Main.openDatabase(activity, tempName);
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // NOTE: check for a known table entry
                final String query = "SELECT MIN(uid) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL;";
                Cursor cursor = db.rawQuery(query, null);
                // MIN is an aggregate, so this query returns one row even when no row matches.
                int itemCount = cursor.getCount();
                if (itemCount > 0) {
                    cursor.moveToFirst();
                    int id = cursor.getInt(0);
                    cursor.close();
                    cursor = db.rawQuery("SELECT * FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND uid = "
                            + id + ";", null);
                    // The column count of SELECT * is the width of the userdata table, so
                    // acceptance rests on its schema: a 20-column table passes and a 22-column one
                    // fails.
                    int columnCount = cursor.getColumnCount();
                    status = switch (columnCount) {
                        case 14, 16, 20, 21, 23, 24, 25, 26, 28 -> true;
                        default -> false;
                    };
                }
                cursor.close();
                if (status) {
                    // Second copy, this time onto the live database name; its result becomes the
                    // final status.
                    status = Main.copyDatabaseFile(activity, this.fileName, activity.appName + ".db");
                }
            } catch (SQLiteException e) {
                // a file without a readable userdata table is refused
                status = false;
            }
            // The temporary helper is closed whether the checks passed or failed.
            dbHelper.close();
        }
        // Sent on every path, so the main thread always gets exactly one result.
        Message message = messageHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("x0leQ", status);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }
}
