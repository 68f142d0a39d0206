/*
 * Runs on a worker thread to gather settings data. It reads the prefix id into startUid and the
 * highest stored version into dbVersion. It then checks the stored profile against workshopValues
 * and posts whether they match. The main-looper handler shows the workshop update dialog when the
 * app version is current and the profile is out of sync. In every case it then schedules
 * PendingListReset 100 ms later.
 */
package app.report.calendar;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.R;

import app.workshop.ShopDatabase;

public class VersionChecker implements Runnable {
    public final SettingsFragment owner;
    public VersionChecker(SettingsFragment f) {
        owner = f;
    }
    public void run() {
        Handler handler = new Handler(owner.mainLooper) {
            public void handleMessage(Message msg) {
                // A message without data reads as out of sync, so only an explicit true suppresses
                // the dialog.
                if (owner.database.isAppVersionCurrent() && !msg.getData().getBoolean("x0leQ", false)) {
                    String message = owner.getString(R.string.setting_workshop_update);
                    owner.editDialog.showDialog(R.drawable.ic_alert_info, R.string.setting_workshop_group, message, null, null, owner.shopDatabase, owner.workshopViews);
                }
                owner.contentLayout.postDelayed(new PendingListReset(owner), 100L);
            }
        };
        owner.startUid = owner.shopDatabase.getPrefixId();
        ShopDatabase shopDatabase = owner.shopDatabase;
        Cursor cursor = shopDatabase.getReadableDatabase()
                .rawQuery("SELECT MAX(version) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL;", null);
        String version;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            version = cursor.getString(0);
            // A version that isValidVersion rejects, including a null result, is replaced by the
            // "9.0" fallback, as is an empty cursor below.
            if (!shopDatabase.isValidVersion(version)) {
                version = "9.0";
            }
        } else {
            version = "9.0";
        }
        cursor.close();
        owner.dbVersion = version;
        boolean isSynced = false;
        String[] profile = owner.shopDatabase.getProfile();
        boolean isValid = true;
        for (String value : profile) {
            String trimmed;
            // A profile is invalid if any entry is null, starts with a space, is blank, or is the
            // literal text "null"; for example, {"A", " B"} fails at "B".
            if (value == null || value.startsWith(" ") || (trimmed = value.trim()).isEmpty() || trimmed.equals("null")) {
                isValid = false;
                break;
            }
        }
        if (isValid) {
            // Identify whether plan options have changed.
            if (profile.length == owner.workshopValues.length) {
                isSynced = true;
                int index = 0;
                for (String value : profile) {
                    // Entries are compared in order, and the first difference marks the profile as
                    // out of sync.
                    if (!owner.workshopValues[index].equals(value)) {
                        isSynced = false;
                        break;
                    }
                    index++;
                }
            }
        } else {
            // An invalid stored profile is overwritten with workshopValues and then counts as
            // synced, so no update dialog follows.
            owner.shopDatabase.saveProfile(owner.workshopValues, true);
            isSynced = true;
        }
        Message message = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putBoolean("x0leQ", isSynced);
        message.setData(data);
        // The handler reads the flag from the same bundle key, so this is the only result it
        // receives.
        handler.sendMessage(message);
    }
}
