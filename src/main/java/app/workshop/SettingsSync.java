package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;

/**
 * Loads each setting named in settingKeys from the database and delivers it to the looper thread,
 * one message per key, in array order.
 */
class SettingsSync implements Runnable {
	
	
	private final Main activity;

	
	SettingsSync(Main activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(this.activity.looper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();
				String key = extras.getString("btleQ", null);
				// The value sits in the bundle under the same string that names the key.
				switch (key) {
					case "userdata":
						SettingsSync.this.activity.state.userData = extras.getIntArray(key);
						SettingsSync.this.activity.listAdapter.viewMode = SettingsSync.this.activity.getViewMode();
						// Clearing both caches makes the adapter rebuild with the new user data
						// and view mode.
						SettingsSync.this.activity.listAdapter.itemCache = null;
						SettingsSync.this.activity.listAdapter.filterCache = null;
						break;
					case "enter":
						// The fallbacks here (8, 0, 1L) apply only when no value is stored under
						// the key.
						SettingsSync.this.activity.state.enterIndex = extras.getInt(key, 8);
						break;
					case "exit":
						SettingsSync.this.activity.state.exitIds = extras.getIntArray(key);
						break;
					case "indexs":
						SettingsSync.this.activity.state.indexes = extras.getInt(key, 0);
						break;
					case "balance":
						SettingsSync.this.activity.state.balanceIds = extras.getIntArray(key);
						break;
					case "rowid":
						SettingsSync.this.activity.state.rowId = extras.getLong(key, 1L);
						break;
					case "finished":
						SettingsSync.this.activity.state.finishedIds = extras.getIntArray(key);
						break;
					case "name":
						SettingsSync.this.activity.state.nameIds = extras.getIntArray(key);
						break;
					case "uid":
						SettingsSync.this.activity.state.uidIndex = extras.getInt(key, 0);
						break;
					case "edited":
						String lastEdited = extras.getString(key);
						if (SettingsSync.this.activity.isNotEmpty(lastEdited)) {
							// Removing whitespace, slashes and colons turns the formatted
							// date-time into one digit string for Long.parseLong; an empty value
							// becomes 0.
							lastEdited = lastEdited.replaceAll("\\s", "").replaceAll("/", "").replaceAll(":", "");
							SettingsSync.this.activity.listAdapter.setLastEdited(Long.parseLong(lastEdited));
						} else SettingsSync.this.activity.listAdapter.setLastEdited(0);
						// The list is refreshed only after the last-edited value is set.
						new Thread(new ListRefresher(SettingsSync.this.activity)).start();
						break;
				}
			}
		};
		// Waits while the activity is not running and only moves on to the next key once it was sent
		int length = this.activity.settingKeys.length;
		int i = 0;
		while (i < length) {
			if (this.activity.isRunning) {
				String keys = this.activity.settingKeys[i];
				Message message = uiHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("btleQ", keys);
				// Keys not listed below are still sent, with only their name in the bundle.
				switch (keys) {
					case "userdata":
						data.putIntArray(keys, this.activity.dbHelper.upgradeSchema());
						break;
					case "enter":
						data.putInt(keys, this.activity.dbHelper.indexOfUserField("enter"));
						break;
					case "exit":
						data.putIntArray(keys, this.activity.dbHelper.getIdsByExit(true));
						break;
					case "indexs":
						data.putInt(keys, this.activity.dbHelper.getMaxUid());
						break;
					case "balance":
						data.putIntArray(keys, this.activity.dbHelper.getUserIdsWithBalance(true));
						break;
					case "rowid":
						data.putLong(keys, this.activity.dbHelper.getPrefixId());
						break;
					case "finished":
						data.putIntArray(keys, this.activity.dbHelper.getUnfinishedIds(true));
						break;
					case "name":
						data.putIntArray(keys, this.activity.dbHelper.getOpenIds(true));
						break;
					case "uid":
						data.putInt(keys, this.activity.dbHelper.indexOfUserField("uid"));
						break;
					case "edited":
						data.putString(keys, this.activity.dbHelper.getLastEdited());
						break;
				}
				message.setData(data);
				uiHandler.sendMessage(message);
				i++;
			}
		}
	}
}
