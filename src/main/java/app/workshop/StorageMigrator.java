/*
 * Reorganises the app's external storage on a worker thread. It ensures database, images and logo
 * folders exist, then copies each root-level file accepted by Main.isSqliteDatabase into database/
 * and deletes the source. Finally it deletes the plain files in images/. Each step swallows its
 * own exceptions. The outcome goes into the message, but the handler does not read it. Instead it
 * re-shows the screen matching AdminSession.currentScreen.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.core.session.AdminSession;

public class StorageMigrator implements Runnable {
    public final Main activity;

    @Override // java.lang.Runnable
    public void run() {
        // Created on the worker thread but bound to activity.mainLooper, so handleMessage runs on the
        // main thread. Values other than 1, 2, 3, 5 and 6 leave the screen unchanged.
        Handler handler = new Handler(activity.mainLooper) {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                ScreenNavigator navigator = activity.getScreenNavigator();

                int current = AdminSession.currentScreen;
                if (current == 1) {
                    navigator.showReport();
                } else if (current == 2) {
                    navigator.showFiles();
                } else if (current == 3) {
                    navigator.showSettings();
                } else if (current == 5) {
                    navigator.showAccounts();
                } else if (current == 6) {
                    navigator.showAbout();
                }
            }
        };
        boolean success = false;
        File rootDir = activity.fileHelper.getExternalDir();
        if (rootDir != null) {
            boolean lastStepOk = false;
            // The folders are created first, so database/ exists before any file is copied into
            // it.
            for (String folderName : new String[]{"database", "images", "logo"}) {
                try {
                    File file = new File(rootDir, folderName);
                    // A plain file in the folder's place is replaced by the folder
                    if (file.isFile() && file.exists() && file.delete() || !file.exists()) {
                        lastStepOk = file.mkdir();
                    }
                } catch (Exception ignored) {
                }
            }
            // listFiles returns null when rootDir is not a readable directory. Its result also
            // includes the folders created above.
            File[] rootFiles = rootDir.listFiles();
            if (rootFiles != null) {
                for (File source : rootFiles) {
                    String path = String.valueOf(source);
                    // For example, "/storage/app/shop.db" splits into segments ending with
                    // "shop.db".
                    String[] parts = path.split("/");
                    if (parts.length > 0) {
                        int lastIndex = parts.length - 1;
                        // The last path segment is the file name. Only files accepted by
                        // Main.isSqliteDatabase are copied.
                        if (Main.isSqliteDatabase(activity, source, parts[lastIndex])) {
                            File target = new File(rootDir, "database/" + parts[lastIndex]);
                            try (FileInputStream fileInputStream = new FileInputStream(source);
                                 FileOutputStream fileOutputStream = new FileOutputStream(target)) {
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int read = fileInputStream.read(buffer);
                                    // A read of -1 at end of stream stops the copy loop.
                                    if (read <= 0) {
                                        break;
                                    }
                                    fileOutputStream.write(buffer, 0, read);
                                }
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                fileInputStream.close();
                                // The source is deleted only when the copy completed without an
                                // exception. A failed copy leaves the source in place.
                                lastStepOk = source.canWrite() && source.delete();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
            File imagesDir = new File(rootDir, "images");
            if (imagesDir.isDirectory()) {
                File[] images = imagesDir.listFiles();
                if (images != null) {
                    for (File image : images) {
                        try {
                            // Each entry overwrites lastStepOk, so success reports the last step that
                            // set it. That is the last image deletion, or else the last move or
                            // mkdir.
                            if (image.isFile() && image.exists() && image.canWrite() && image.delete()) {
                                lastStepOk = true;
                            } else {
                                lastStepOk = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // success stays false when getExternalDir returns null.
            success = lastStepOk;
        }
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        // handleMessage does not read this flag.
        bundle.putBoolean("x0leQ", success);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public StorageMigrator(Main main) {
        activity = main;
    }
}
