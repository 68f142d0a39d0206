package com.renlenia.mobileworkshop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.OpenableColumns;
import android.widget.Toast;

import app.util.FileStorage;
import app.workshop.ImportFileTask;
import app.workshop.MessageSender;
import app.workshop.SharedRefreshTask;

import java.io.File;
import java.io.FileReader;

/**
 * Receives a file shared with (ACTION_SEND) or opened by (ACTION_VIEW) this app and imports it
 * through ImportFileTask: a backup database into database/, a logo bitmap into logo/. The result
 * is shown as a message, then the activity closes.
 */
public class Shared extends Activity {
    public FileStorage storage;
    public MessageSender notifier;
    public boolean isDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new FileStorage(this);
        notifier = new MessageSender(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Bundle data = message.getData();
                String value = data.getString("btleQ");
                String text = getString(data.getInt("YaW9u")) + (value != null ? "\n" + value : "");
                Toast.makeText(Shared.this, text, Toast.LENGTH_LONG).show();
                new Handler(Looper.getMainLooper()).post(new SharedRefreshTask(Shared.this));
            }
        });
        Intent intent = getIntent();
        Uri uri = Intent.ACTION_SEND.equals(intent.getAction()) ? (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
        File root = storage.getExternalDir();
        if (root != null) {
            new File(root, "database").mkdirs();
            new File(root, "logo").mkdirs();
        }
        new Thread(new ImportFileTask(this, uri != null ? getFileName(uri) : null, uri)).start();
    }

    /** The display name of the shared content, else the last segment of its path. */
    String getFileName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    /** A plain file name: not blank and with no path in it. */
    public boolean isValidFileName(String name) {
        return name != null && !name.trim().isEmpty() && !name.contains("/") && !name.equals("..");
    }

    /** Ends the import: the result has been shown. */
    public void reload() {
        finish();
    }

    /** As Main.isSqliteDatabase: an MW/MU backup name ending in .db, and a readable SQLite file. */
    public static boolean checkDatabase(Shared shared, File file, String name) {
        if (file == null || !shared.isValidFileName(name) || !(name.startsWith("MW") || name.startsWith("MU")) || !name.endsWith(".db")
                || !file.isFile() || !file.canRead()) {
            return false;
        }
        try (FileReader reader = new FileReader(file)) {
            char[] chars = new char[16];
            return reader.read(chars, 0, chars.length) == 16 && String.valueOf(chars).equals("SQLite format 3\u0000");
        } catch (Exception e) {
            return false;
        }
    }
}
