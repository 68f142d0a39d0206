/*
 * Shares a database file through a FileProvider content Uri and the system chooser. run fills in
 * the given ACTION_SEND intent on the calling thread, then sends a message whose boolean tells a
 * main-looper handler whether a Uri was obtained. The handler shows the chooser or sends a no_file
 * error, and dismisses activity.bottomSheetController in both cases.
 */
package app.workshop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.io.File;

public class ShareDatabaseTask implements Runnable {
    public final Intent shareIntent;
    public final String databaseName;
    public final Main activity;

    public ShareDatabaseTask(Main activity, Intent shareIntent, String databaseName) {
        this.activity = activity;
        this.shareIntent = shareIntent;
        this.databaseName = databaseName;
    }

    @Override
    public void run() {

        Handler handler = new Handler(activity.mainLooper) {
            @Override
            public void handleMessage(Message message) {
                Bundle bundle = message.getData();
                boolean result = bundle.getBoolean("x0leQ", false);

                if (result) {
                    String title = activity.getString(R.string.action_share) + activity.getString
                        (R.string.app_confirm);

                    // Show the popup that sends the database file.
                    activity.startActivity(Intent.createChooser(shareIntent, title));
                } else {
                    activity.messageSender.sendResult(R.string.action_error, activity.getString(R
                        .string
                        .no_file)
                    );
                }

                // The active sheet is dismissed whether sharing succeeded or not. The caller has
                // to set bottomSheetController before starting this task.
                activity.bottomSheetController.dismissDialog();
            }
        };

        // The name is resolved under the database folder of external storage; for example, shop.db
        // becomes database/shop.db.
        String path = "database/" + databaseName;

        Uri sqliteUri;

        File file = new File(activity.fileHelper.getExternalDir(), path);

        String authority = (activity.getPackageName() + ".provider");
        // The authority must match a FileProvider declared for the package. getUriForFile throws
        // if the file lies outside that provider's configured paths, and run then ends before any
        // message is sent.
        sqliteUri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, file);

        // Attach the database file to the share intent.
        shareIntent.putExtra(Intent.EXTRA_STREAM, sqliteUri);

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags replaces any earlier flags, then the read grant is added so the receiving app
        // can open the content Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("application/vnd.sqlite3");

        // Hand the result over to the handler.
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("x0leQ", (sqliteUri != null));
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
