/*
 * Checks in the background whether a newer build has been published and, if so, offers an update
 * dialog on the main thread. run fetches a URL built from Constants.updateUrl and reads the
 * version code from a response header named after the app. It sends that code or an error text in
 * a Message to a Handler on the main looper. The handler ignores any error, stores a positive
 * version code in encrypted preferences and compares it with the running build's code.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import app.config.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import encryptedprefs.EncryptedEditor;

public class UpdateCheckThread extends Thread implements Runnable {
    public final Main activity;
    public final Looper looper;
    public final AppPrefs prefs;
    public final DeviceInfo appInfo;
    public final TextCodec urlBuilder;
    public final EditDialog alerts;

    public UpdateCheckThread(Main activity, AppPrefs prefs, EditDialog dialog) {
        this.activity = activity;
        // Keeping the main looper lets the worker thread hand its result back to the UI thread.
        this.looper = activity.getMainLooper();
        this.prefs = prefs;
        this.appInfo = prefs.deviceInfo;
        this.urlBuilder = prefs.stringCipher;
        this.alerts = dialog;
    }

    /**
     * Null, a leading space, empty text after trimming, and the text "null" all count as blank.
     */
    public static boolean isNonBlank(UpdateCheckThread outer, String value) {
        if (value == null || value.startsWith(" ")) {
            return false;
        }

        value = value.trim();
        return !value.isEmpty() && !value.equals("null");
    }

    @Override
    public void run() {
        Handler mainHandler = new Handler(this.looper) {
            @Override
            public void handleMessage(Message msg) {
                Bundle updateResult = msg.getData();
                String serverVersion = updateResult.getString("cmWx0", null);
                String errorMessage = updateResult.getString("btleQ", null);
                // Any error text ends handling, so a failed request changes nothing.
                if (isNonBlank(UpdateCheckThread.this, errorMessage)) {
                    return;
                }

                if (isNonBlank(UpdateCheckThread.this, serverVersion)) {
                    boolean valid = false;
                    // The header must parse as a positive int; "0", "-3" or "abc" leave valid
                    // false, and the handler does nothing.
                    if (appInfo.isNotBlank(serverVersion)) {
                        try {
                            valid = Integer.parseInt(serverVersion) > 0;
                        } catch (Exception ignored) {
                        }
                    }

                    if (valid) {
                        int updateCode = Integer.parseInt(serverVersion);
                        EncryptedEditor editor = prefs.prefsEditor.edit();
                        // The code is stored first and then read back from preferences for the
                        // comparison; a failed apply is swallowed.
                        editor.putInt("dXBkQ29kZQ", updateCode);
                        try {
                            editor.rawEditor.apply();
                        } catch (Exception ignored) {
                        }
                        // For example, running code 12 and stored code 13 shows the update dialog;
                        // a stored 12 or lower shows nothing.
                        if (appInfo.getVersionCode() < prefs.prefsEditor.getInt("dXBkQ29kZQ", 0)) {
                            alerts.showDialog(R.drawable.ic_alert_info, R.string.action_update, activity.getString(R.string.msg_update), null, null, null, null);
                        }
                    }
                }
            }
        };

        // Both timeouts are half the system screen-off timeout, or 7500 ms when the setting is
        // missing (15000 / 2).
        int timeout = Settings.System.getInt(appInfo.context.getContentResolver(), "screen_off_timeout", 15000) / 2;
        HttpURLConnection connection = null;
        String version = null;
        String errorMessage = null;
        try {
            URL url = new URL(urlBuilder.decodeBase64(urlBuilder.bytesToString(Constants.updateUrl)));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // getInputStream throws on error statuses of 400 and above, which lands in the catch
            // and reports no internet rather than no response.
            InputStream inputStream = connection.getInputStream();
            // Any other status except 200 is reported as no response, and no version is sent.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                inputStream.close();
                connection.disconnect();
                errorMessage = getString(R.string.no_response);
            } else {
                // The latest version code is published in an app-specific response header
                String headerName = "X-" + getString(R.string.app_name).trim().replaceAll("\\s", "") + "-Version";
                version = connection.getHeaderField(headerName);
                inputStream.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, including a bad URL or a timeout, is reported as no internet.
            errorMessage = getString(R.string.no_internet);
        }
        // Disconnects again to cover an exception thrown after the connection was opened.
        if (connection != null) {
            connection.disconnect();
        }
        Message message = mainHandler.obtainMessage();
        Bundle data = new Bundle();
        // On success version can still be null when the header is absent; the handler then does
        // nothing.
        data.putString("cmWx0", version);
        data.putString("btleQ", errorMessage);
        message.setData(data);
        mainHandler.sendMessage(message);

        // No Runnable was given to this Thread, so super.run adds no work.
        super.run();
    }

    /**
     * Reads string resources from the activity; run uses it for the error texts and the app name.
     */
    public final String getString(int resId) {
        return this.activity.getString(resId);
    }
}
