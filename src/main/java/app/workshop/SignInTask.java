/*
 * Opens the database on a worker thread, picks the admin record to sign in with, and compares that
 * row's stored crc against a checksum of its joined values. On the looper, the record's uid,
 * username, password and permission decide between signing in, asking for the admin password, or
 * finishing the activity.
 */
package app.workshop;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.db.columns.UserColumns;
import app.util.CursorUtils;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

public class SignInTask implements Runnable {

	
	private final Main activity;

	private final int lastAdminId;

	
	public SignInTask(Main activity, int lastAdminId) {
		this.activity = activity;
		this.lastAdminId = lastAdminId;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(this.activity.mainLooper) {
			@Override
			public void handleMessage(Message message) {
				// Stays false unless a sign-in path or the admin password dialog is reached;
				// otherwise the activity finishes, including when the checksum check failed.
				boolean valid = false;
				Bundle extras = message.getData();
				if (extras.getBoolean("x0leQ", false)) {
					String[] record = extras.getStringArray("cmWx0");
					// The record must hold one value per UserColumns entry, because values are
					// matched to column names by position.
					if (null != record && record.length == UserColumns.columns.length) {
						String username = null;
						String password = null;
						String permission = null;
						// Defaults to 1 when no uid column is present, and then counts as the
						// built-in admin only if username is "admin".
						int uid = 1;
						for (int i = 0; i < UserColumns.columns.length; i++) {
							switch (UserColumns.columns[i]) {
								case "uid":
									uid = Integer.parseInt(record[i]);
									break;
								case "username":
									username = record[i];
									break;
								case "password":
									password = record[i];
									break;
								case "permission":
									permission = record[i];
									break;
								default:
									
									break;
							}
						}
						if (activity.isNonBlank(username)) {
							if (activity.isNonBlank(permission)) activity.permissionFlags = permission;
							// uid 1 named admin is accepted even without a password and is then
							// shown the password dialog; any other uid above 1 needs a non-blank
							// password.
							if (uid == 1 && "admin".equals(username)) {
								valid = true;
								if (activity.isNonBlank(password)) {
									Main.signIn(activity, uid, username, password, record);
								} else activity.loginDialog.showDialog(R.drawable.ic_user_admin, R.string.admin_password, record, activity.database);
							} else if (uid > 1 && activity.isNonBlank(password)) {
								valid = true;
								Main.signIn(activity, uid, username, password, record);
							}
						}
					}
				}
				if (!valid) activity.finish();
			}
		};
		
		this.activity.database = Main.openDatabase(this.activity, this.activity
				.appName);

		
		int superUserId = 1;
		// lastAdminId is used only when more than one admin exists; otherwise uid 1 is loaded.
		if (this.activity.database.getAdminIds().length > 1) superUserId = this.lastAdminId;
		String[] superUser = this.activity.database.getAdminRecord(superUserId);
		// If the chosen record fails validation, the record for uid 1 is loaded instead.
		if (!Main.validateRecordFields(this.activity, superUser)) {
			superUserId = 1;
			superUser = this.activity.database.getAdminRecord(superUserId);
		}

		
		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		
		data.putStringArray("cmWx0", superUser);

		// The stored checksum of the admin row must match the one computed from its record
		boolean verified = true;
		ShopDatabase helper = this.activity.database;
		// superUserId here is either 1 or lastAdminId, and only a row with deleted = 0 is counted.
		Cursor cursor = helper.getReadableDatabase()
				.rawQuery("SELECT crc FROM admin WHERE uid IS NOT NULL AND uid = " + superUserId + " AND deleted = 0;", null);
		if (cursor.getCount() > 0) {
			String storedCrc = CursorUtils.readString(cursor, 0, helper);
			String computedCrc = helper.checksum(helper.joinValues(superUser));
			// Verification fails when either checksum is absent or the two differ; a missing row
			// fails it too.
			if (!helper.isPresent(storedCrc) || !helper.isPresent(computedCrc) || !storedCrc.equals(computedCrc)) verified = false;
		} else verified = false;
		cursor.close();

		
		data.putBoolean("x0leQ", verified);

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
