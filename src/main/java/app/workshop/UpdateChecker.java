/*
 * Runs the startup checks on its own thread and reports to the main thread a three-item array: an
 * error text, a value built from ServerValues.token, and the advertising ID or a stored fallback.
 * The main-thread handler stops at the first failed check with a dialog. On success it stores the
 * token and owner id, requires installation from the store, saves the version name and code, and
 * drives the bar to 100. Progress moves in steps of 10 through animateProgress, whose threads
 * share the progress field under the bar's lock; reaching 100 with an id calls
 * messenger.sendResult.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import encryptedprefs.EncryptedEditor;

import app.config.ServerValues;

/** Runs the startup checks and reports their progress on the progress bar. */
public class UpdateChecker extends Thread implements Runnable {
    /**
     * Last value posted to the bar, shared by all animateProgress threads and changed only under
     * the progressBar lock.
     */
    public int progress;
    public int timeout;
    public final UpdateChecker self = this;

    public final Main activity;
    public final Looper looper;
    public final AppPrefs settings;
    public final DeviceInfo versionInfo;
    public final TextCodec remoteClient;
    public final EditDialog alerts;
    public final MessageSender messenger;
    public final RoundCornerProgressBar progressBar;


    public UpdateChecker(Main activity, AppPrefs prefs, EditDialog alerts, MessageSender messenger, RoundCornerProgressBar progressBar) {
        this.activity = activity;
        this.looper = activity.getMainLooper();
        this.settings = prefs;
        this.versionInfo = prefs.deviceInfo;
        this.remoteClient = prefs.stringCipher;
        this.alerts = alerts;
        this.messenger = messenger;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        Handler messageHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                Bundle data = message.getData();
                String[] items = data.getStringArray("cmWx0");
                // Any array other than exactly three items ends the activity.
                if (items == null || items.length != 3) {
                    activity.finish(); // no usable result
                    return;
                }
                String error = items[0];
                // Checks run in a fixed order and each failure returns at once, so nothing after a
                // bad value is stored.
                if (isValid(error)) {
                    alerts.showDialog(R.drawable.ic_alert_error, R.string.action_error, error, null, null, null, null);
                    return;
                }
                String token = items[1];
                if (!isValid(token)) {
                    alerts.showDialog(R.drawable.ic_alert_error, R.string.action_error, activity.getString(R.string.no_response), null, null, null, null);
                    return;
                }
                token = token.trim();
                settings.setPublicToken(token);
                String id = items[2];
                if (!isValid(id)) {
                    alerts.showDialog(R.drawable.ic_alert_error, R.string.action_error, activity.getString(R.string.msg_error), null, null, null, null);
                    // The token stored just above is cleared again, so no partial result stays
                    // saved.
                    settings.setPublicToken(null);
                    return;
                }
                id = id.trim();
                settings.setOwnerId(id);
                // The owner id is kept only when isInstalledFromStore holds.
                if (!settings.isInstalledFromStore()) {
                    alerts.showDialog(R.drawable.ic_alert_exit, R.string.action_exit, activity.getString(R.string.msg_playstore), null, null, null, null);
                    settings.setOwnerId(null);
                    return;
                }
                String versionName = versionInfo.getVersionName();
                // Trimmed only when not blank; a null or blank name is stored as it is.
                String appVersion = settings.isNotBlank(versionName) ? versionName.trim() : versionName;
                EncryptedEditor versionEditor = settings.prefsEditor.edit();
                versionEditor.putString("YXBwVmVyc2lvbg", appVersion);
                try {
                    // apply writes in the background; an exception here is ignored, so the version
                    // code is still saved and the bar still completes.
                    versionEditor.rawEditor.apply();
                } catch (Exception ex) {
                    // ignored
                }
                int versionCode = versionInfo.getVersionCode();
                EncryptedEditor codeEditor = settings.prefsEditor.edit();
                codeEditor.putInt("YXBwQ29kZQ", versionCode);
                try {
                    codeEditor.rawEditor.apply();
                } catch (Exception ex) {
                    // ignored
                }
                // Only this call carries the id, so only it can trigger sendResult at 100.
                animateProgress(100, id);
            }

        };
        timeout /= 2;
        String reportedError = null;
        String encodedUrl = null;
        String errorMsg;
        try {
            encodedUrl = remoteClient.bytesToString(ServerValues.token);
            String appMod = String.valueOf(versionInfo.getVersionCode());
            boolean isValid = false;
            // Passes only when buildPath gives a usable string and the version code is above 0; a
            // version code of 0 fails.
            if (isValid(remoteClient.buildPath(encodedUrl))) {
                if (versionInfo.isNotBlank(appMod)) {
                    try {
                        final int versionCode = Integer.parseInt(appMod);
                        if (versionCode > 0) {
                            isValid = true;
                        }
                    } catch (Exception e) {
                        isValid = false;
                    }
                }
            }
            if (!isValid) {
                errorMsg = getString(R.string.no_response);
            } else {
                errorMsg = null;
            }
            // Reached whether the check passed or not; the bar moves to 40 either way.
            animateProgress(40, null);
        } catch (Exception ex) {
            // Any exception from the steps above, including from animateProgress, becomes the
            // no-internet message.
            errorMsg = getString(R.string.no_internet);
        }

        String encodedData = null;
        // The advertising ID is requested only when the first step produced no error.
        if (!isValid(errorMsg)) {
            try {
                encodedData = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
                animateProgress(80, null);
            } catch (Exception ex) {
                errorMsg = ex.getMessage();
            }
            if (!isValid(encodedData)) {
                // fall back to the stored value; the error is not reported
                encodedData = remoteClient.decodeBase64(remoteClient.bytesToString(ServerValues.fallbackId));
            } else {
                // errorMsg is null here, since the first step passed and the ID call did not
                // throw.
                reportedError = errorMsg;
            }
        } else {
            // The handler checks the error first, so a null value in items 1 or 2 does not matter
            // on this path.
            reportedError = errorMsg;
        }
        Message message = messageHandler.obtainMessage();
        Bundle bundle = new Bundle();
        String[] items = new String[]{reportedError, encodedUrl, encodedData};
        bundle.putStringArray("cmWx0", items);
        message.setData(bundle);
        messageHandler.sendMessage(message);
        // Thread.run does nothing when the thread was built without a Runnable, as this one is.
        super.run();
    }

    public final String getString(int stringId) {
        return activity.getString(stringId);
    }

    /**
     * Rejects null, text starting with a space, blank text and the word null, the same rule as
     * IdGenerator.nullToDash.
     */
    public final boolean isValid(String string) {
        boolean result = false;
        if (string != null && !string.startsWith(" ")) {
            string = string.trim();
            if (!string.isEmpty() && !string.equals("null")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Each call starts a new thread, so calls made close together wait on the progressBar lock,
     * and a count at or below progress posts nothing. With progress 40 and count 80 it posts 50,
     * 60, 70 and 80 at 100 ms intervals.
     */
    public final void animateProgress(final int count, final String token) {
        Thread progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Handler progressHandler = new Handler(looper) {
                    @Override
                    public void handleMessage(Message message) {
                        Bundle data = message.getData();
                        String id = data.getString("mVzcw", null);
                        // Defaults to 10 when the key is missing.
                        int count = data.getInt("cmWx0", 10);
                        progressBar.setProgress(count);
                        // Only the step that reaches 100 while carrying an id calls sendResult;
                        // the steps to 40 and 80 carry null.
                        if (count == 100 && isValid(id)) {
                            messenger.sendResult(R.string.app_name, id);
                        }
                    }
                };
                // One call at a time moves the bar, so the shared value rises by 10 up to 100
                // and the call that carries the id posts the 100.
                synchronized (progressBar) {
                    while (progress < count) {
                        progress = progress + 10;
                        Message message = progressHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putInt("cmWx0", progress);
                        bundle.putString("mVzcw", token);
                        message.setData(bundle);
                        progressHandler.sendMessage(message);
                        try {
                            Thread.sleep(100);
                        } catch (Exception ex) {
                            // NOTE: do nothing
                        }
                    }
                }
            }
        });
        progressThread.start();
    }
}
