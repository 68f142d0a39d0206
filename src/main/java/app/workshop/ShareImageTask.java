/*
 * Shares an image file through a FileProvider content Uri and the system chooser. run fills in the
 * given ACTION_SEND intent with the Uri and an image/jpeg type, then sends a message whose boolean
 * reports whether a Uri was obtained. The handler shows the chooser or a no_file error alert, and
 * it dismisses no sheet.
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

public class ShareImageTask implements Runnable {
    public final Intent shareIntent;
    public final String imageName;
    public final Main activity;

    public ShareImageTask(Main activity, Intent shareIntent, String imageName) {
        this.activity = activity;
        this.shareIntent = shareIntent;
        this.imageName = imageName;
    }

    @Override
    public void run() {

        // The handler runs on activity.mainLooper, so the chooser and the notifier are called from
        // that looper's thread and not from the worker.
        Handler handler = new Handler(activity.mainLooper) {
            @Override
            public void handleMessage(Message message) {
                Bundle bundle = message.getData();
                boolean result = bundle.getBoolean("x0leQ", false);

                if (result) {
                    String title = activity.getString(R.string.action_share) + activity.getString
                        (R.string.app_confirm);

                    // Show the ACTION_SEND chooser dialog
                    activity.startActivity(Intent.createChooser(shareIntent, title));
                } else {
                    activity.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, activity.getString(R
                                                                                       .string
                                                                                       .no_file), false
                    );
                }
            }
        };

        // The name is resolved under the images folder of external storage; for example, a.jpg
        // becomes images/a.jpg.
        String path = "images/" + imageName;

        Uri imageUri;

        File file = new File(activity.fileHelper.getExternalDir(), path);

        String authority = activity.getPackageName() + ".provider";
        // The authority must match a FileProvider declared for the package. getUriForFile throws
        // for a file outside the provider's configured paths, and in that case no message reaches
        // the handler.
        imageUri = FileProvider.getUriForFile(activity.context, authority, file);

        // Attach the image to the share intent.
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags replaces any earlier flags, then the read grant is added so the chosen app can
        // read the content Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/jpeg");

        // Hand the result over to the handler.
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("x0leQ", (imageUri != null));
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
