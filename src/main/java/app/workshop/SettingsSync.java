/*
 * Each message carries its own key name, which handleMessage switches on to store the value into
 * recordCountModel or prefs. The "edited" key also starts a ListRefresher thread once the
 * last-edited time is stored.
 */
package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.Main;

/**
 * Loads each setting named in countKeys from the database and delivers it to the looper thread,
 * one message per key, in array order.
 */
public class SettingsSync implements Runnable {
	
	
	private final Main activity;

	
	public SettingsSync(Main activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(this.activity.mainLooper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();
				String key = extras.getString("btleQ", null);
				switch (key) {
					case "userdata":
						// Receiving the id list also refreshes itemCount and clears both caches,
						// so they are rebuilt from the new ids.
						activity.recordCountModel.allIds = extras.getIntArray(key);
						activity.prefs.itemCount = activity.getItemCount();
						activity.prefs.userCache = null;
						activity.prefs.labelCache = null;
						break;
					case "enter":
						// Defaults apply only when the value is absent from the bundle: 8 for
						// enter, 0 for indexs and uid, and 1 for rowid.
						activity.recordCountModel.enterIndex = extras.getInt(key, 8);
						break;
					case "exit":
						activity.recordCountModel.exitIds = extras.getIntArray(key);
						break;
					case "indexs":
						activity.recordCountModel.maxUid = extras.getInt(key, 0);
						break;
					case "balance":
						activity.recordCountModel.balanceIds = extras.getIntArray(key);
						break;
					case "rowid":
						activity.recordCountModel.prefixId = extras.getLong(key, 1L);
						break;
					case "finished":
						activity.recordCountModel.finishedIds = extras.getIntArray(key);
						break;
					case "name":
						activity.recordCountModel.progressIds = extras.getIntArray(key);
						break;
					case "uid":
						activity.recordCountModel.uidIndex = extras.getInt(key, 0);
						break;
					case "edited":
						String lastEdited = extras.getString(key);
						if (activity.isNonBlank(lastEdited)) {
							// Strips whitespace, slashes and colons so the text becomes digits
							// before parsing; for example, "3/4 5:6" becomes 3456.
							lastEdited = lastEdited.replaceAll("\\s", "").replaceAll("/", "").replaceAll(":", "");
							activity.prefs.setLastEdited(Long.parseLong(lastEdited));
						} else activity.prefs.setLastEdited(0);
						// Started after lastEdited is stored, whether parsed or set to 0 for a
						// blank value.
						new Thread(new ListRefresher(activity)).start();
						break;
				}
			}
		};
		// Waits while the activity is not running and only moves on to the next key once it was sent
		int length = this.activity.countKeys.length;
		int i = 0;
		// resumed is read on every pass of this loop from the worker thread, and the loop only
		// ends once every key has been sent.
		while (i < length) {
			if (this.activity.resumed) {
				String key = this.activity.countKeys[i];
				Message message = uiHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putString("btleQ", key);
				// A key outside these cases still gets a message holding only the key name, which
				// handleMessage ignores.
				switch (key) {
					case "userdata":
						// The int array returned by upgradeSchema is what the looper stores as
						// allIds.
						data.putIntArray(key, this.activity.database.upgradeSchema());
						break;
					case "enter":
						data.putInt(key, this.activity.database.indexOfUserField("enter"));
						break;
					case "exit":
						data.putIntArray(key, this.activity.database.getIdsByExit(true));
						break;
					case "indexs":
						data.putInt(key, this.activity.database.getMaxUid());
						break;
					case "balance":
						data.putIntArray(key, this.activity.database.getUserIdsWithBalance(true));
						break;
					case "rowid":
						data.putLong(key, this.activity.database.getPrefixId());
						break;
					case "finished":
						data.putIntArray(key, this.activity.database.getUnfinishedIds(true));
						break;
					case "name":
						data.putIntArray(key, this.activity.database.getOpenIds(true));
						break;
					case "uid":
						data.putInt(key, this.activity.database.indexOfUserField("uid"));
						break;
					case "edited":
						data.putString(key, this.activity.database.getLastEdited());
						break;
				}
				message.setData(data);
				uiHandler.sendMessage(message);
				i++;
			}
		}
	}
}
