package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Deletes old local database backups and reports whether any were deleted. */
public class OldBackupCleaner implements Runnable {

    /** {@link Main} instance for {@link OldBackupCleaner} thread creation. */
    public final Main main;

    /** Creates a {@link OldBackupCleaner} instance for {@link Main}. */
    public OldBackupCleaner(Main main) {
        this.main = main;
    }

    /** Executes the backup cleanup. */
    @Override
    public void run() {
        // number of backups from which old ones are deleted
        int maxEntries = 10;
        // inject main message handler
        final Handler handler = new Handler(this.main.mainLooper) {
            // Runs on main.mainLooper, so the message is shown on that thread.
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                boolean backupDeleted = data.getBoolean("x0leQ", false);
                // Only an actual deletion produces a message.
                if (!backupDeleted) {
                    return;
                }
                // notify the user that old backups have been deleted
                main.dialogHelper.showAlert(R.drawable.ic_action_info, R.string.action_info, main.getString(R.string.msg_deleted_backup), true);
            }
        };
        // create an ArrayList to store all backup file names
        ArrayList<String> backupList = new ArrayList<>();
        // directory for "Backup" folder
        File backupDirectory;
        // An exception keeps the names collected so far, and cleanup goes on with that list.
        try {
            // backup directory
            backupDirectory = new File(this.main.fileHelper.getExternalDir(), "database");
            if (backupDirectory.isDirectory()) {
                File[] backups = backupDirectory.listFiles();
                if (backups != null) {
                    for (File backup : backups) {
                        // split backup path
                        String[] parts = String.valueOf(backup).split("/");
                        if (parts.length > 0) {
                            // keep the file name of every backup in directory
                            String fileName = parts[parts.length - 1];
                            if (Main.isSqliteDatabase(this.main, backup, fileName)) {
                                backupList.add(fileName);
                            }
                        }
                    }
                }
            }
            // do nothing when exception occurs
        } catch (Exception ignored) {

        }
        // sort for ascending order before deleting old backups
        Collections.sort(backupList);
        boolean backupDeleted = false;
        // delete old backups if the maximum number of backups is reached
        if (backupList.size() >= maxEntries) {
            // Deletes size - maxEntries + 1 names from the start of the sorted list, e.g. 12
            // backups delete indexes 0 to 2 and leave 9, so the backup saved below makes 10.
            for (int i = 0; i <= backupList.size() - maxEntries; i++) {
                try {
                    // get backup to be deleted
                    String oldBackupName = backupList.get(i);
                    // Each name is checked again before its file is deleted.
                    if (this.main.isBackupName(oldBackupName)) {
                        File oldBackup = new File(this.main.fileHelper.getExternalDir(), "database/" + oldBackupName);
                        // if backup exists and is a file
                        if (oldBackup.isFile()) {
                            if (oldBackup.exists()) {
                                if (oldBackup.delete()) {
                                    backupDeleted = true;
                                }
                            }
                        }
                    }
                    // do nothing when exception occurs
                } catch (Exception ignored) {

                }
            }
        }
        // Runs whether or not anything was deleted.
        this.main.database.backupDatabase(false);
        // send the result of the process
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        // add boolean that indicates if an old backup has been deleted
        data.putBoolean("x0leQ", backupDeleted);
        msg.setData(data);
        handler.sendMessage(msg);
        // This empty message carries no flag, so the handler reads false and returns.
        handler.sendMessage(handler.obtainMessage());
        backupList.clear();
    }
}
