/*
 * SQLite storage for a repair workshop, holding admins, a single shop profile row, repair records
 * in userdata, each distinct deposit value and one prefix row. getAdminIds and upgradeSchema
 * create missing tables and seed missing first rows, then call themselves again until the expected
 * state exists. upgradeSchema also rebuilds older userdata layouts into the 28-column one, after a
 * backup copy of the file taken on an earlier pass. Records are written through saveUserData,
 * which stores a CRC32 checksum of the joined values that verifyRecord later recomputes. Rows are
 * soft-deleted through the deleted flag, and most queries keep only rows with uid and enter set
 * and deleted = 0.
 */
package app.workshop;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.columns.CustomerColumns;
import app.db.columns.RepairColumns;
import app.db.columns.UserColumns;
import app.util.DateFormatter;
import app.util.FileStorage;
import app.core.session.AdminSession;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.zip.CRC32;

public class ShopDatabase extends SQLiteOpenHelper {
	/**
	 * Supplies the zero amount and decimal trimming used when amounts are summed and validated.
	 */
	public final DeviceInfo formatter;
	public final DateFormatter clock; 
	public final FileStorage storage;
	
	/**
	 * Resource ids giving, by position, which column each entry of a values array belongs to in
	 * saveUserData; getUserData also sizes its result by this length.
	 */
	public final int[] fieldIds;
	
	/**
	 * Written as owner on every saved record and the profile, and used by the migration to replace
	 * owners that are null or contain '/'.
	 */
	public final String owner;
	
	/**
	 * Comma-joined RepairColumns names, built once by the first getUserData call and reused after
	 * that.
	 */
	public String columnList;
	
	/**
	 * One CRC32 shared by every checksum call and reset before each use, so checksum calls must
	 * not overlap.
	 */
	public CRC32 crc32;
	
	/**
	 * The file name is name plus ".db", and the schema version is 1, so onUpgrade and onDowngrade
	 * run only if the version passed here changes.
	 */
	public ShopDatabase(Main main, DeviceInfo formatter, DateFormatter clock, FileStorage storage, int[] fieldIds, String owner, String name) {
		super(main, name + ".db", null, 1);
		this.formatter = formatter;
		this.clock = clock;
		this.storage = storage;
		this.fieldIds = fieldIds;
		this.owner = owner;
		// one file holds all data, so that a file copy makes a whole backup
		setWriteAheadLoggingEnabled(false);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The same five CREATE statements also appear in onUpgrade, createTables and, for
		// userdata, the migration's new_userdata, so a column change must be made in each of them.
		db.execSQL("CREATE TABLE IF NOT EXISTS admin (uid INTEGER, username TEXT, password TEXT, permission TEXT, crc TEXT, deleted BOOLEAN)");
		db.execSQL("CREATE TABLE IF NOT EXISTS profile (nid INTEGER, name TEXT, company TEXT, address TEXT, contact TEXT, code TEXT, note TEXT, owner TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS userdata (uid LONG, name TEXT, address TEXT, contact TEXT, device TEXT, serial TEXT, contents TEXT, complaints TEXT, enter TEXT, finished TEXT, damaged TEXT, warranty TEXT, notes TEXT, cost TEXT, deposit TEXT, modal TEXT, revenue TEXT, commission TEXT, total TEXT, balance TEXT, exit TEXT, edited TEXT, oid TEXT, officer TEXT, owner TEXT, crc TEXT, version TEXT, deleted BOOLEAN)");
		// Holds each deposit value once, as saveDeposit inserts only values not already present.
		db.execSQL("CREATE TABLE IF NOT EXISTS deposit (deposit TEXT, deleted BOOLEAN)");
		// A single row at rowid 1 is read by getPrefixId and rewritten by savePrefix(…, true).
		db.execSQL("CREATE TABLE IF NOT EXISTS prefix (id LONG )");
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// A downgrade takes the same drop-and-recreate path as an upgrade.
		onUpgrade(sqLiteDatabase, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table and all its data; the column-preserving userdata migration lives in
		// upgradeSchema, not here.
		db.execSQL("DROP TABLE IF EXISTS admin");
		db.execSQL("DROP TABLE IF EXISTS profile");
		db.execSQL("DROP TABLE IF EXISTS userdata");
		db.execSQL("DROP TABLE IF EXISTS deposit");
		db.execSQL("DROP TABLE IF EXISTS prefix");
		db.execSQL("CREATE TABLE IF NOT EXISTS admin (uid INTEGER, username TEXT, password TEXT, permission TEXT, crc TEXT, deleted BOOLEAN)");
		db.execSQL("CREATE TABLE IF NOT EXISTS profile (nid INTEGER, name TEXT, company TEXT, address TEXT, contact TEXT, code TEXT, note TEXT, owner TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS userdata (uid LONG, name TEXT, address TEXT, contact TEXT, device TEXT, serial TEXT, contents TEXT, complaints TEXT, enter TEXT, finished TEXT, damaged TEXT, warranty TEXT, notes TEXT, cost TEXT, deposit TEXT, modal TEXT, revenue TEXT, commission TEXT, total TEXT, balance TEXT, exit TEXT, edited TEXT, oid TEXT, officer TEXT, owner TEXT, crc TEXT, version TEXT, deleted BOOLEAN)");
		db.execSQL("CREATE TABLE IF NOT EXISTS deposit (deposit TEXT, deleted BOOLEAN)");
		db.execSQL("CREATE TABLE IF NOT EXISTS prefix (id LONG )");
	}
	
	/**
	 * Runs inside one transaction, and IF NOT EXISTS makes it harmless to call again; getAdminIds
	 * and upgradeSchema call it when a table is missing and then retry.
	 */
	public final void createTables() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("CREATE TABLE IF NOT EXISTS admin (uid INTEGER, username TEXT, password TEXT, permission TEXT, crc TEXT, deleted BOOLEAN)");
		db.execSQL("CREATE TABLE IF NOT EXISTS profile (nid INTEGER, name TEXT, company TEXT, address TEXT, contact TEXT, code TEXT, note TEXT, owner TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS userdata (uid LONG, name TEXT, address TEXT, contact TEXT, device TEXT, serial TEXT, contents TEXT, complaints TEXT, enter TEXT, finished TEXT, damaged TEXT, warranty TEXT, notes TEXT, cost TEXT, deposit TEXT, modal TEXT, revenue TEXT, commission TEXT, total TEXT, balance TEXT, exit TEXT, edited TEXT, oid TEXT, officer TEXT, owner TEXT, crc TEXT, version TEXT, deleted BOOLEAN)");
		db.execSQL("CREATE TABLE IF NOT EXISTS deposit (deposit TEXT, deleted BOOLEAN)");
		db.execSQL("CREATE TABLE IF NOT EXISTS prefix (id LONG )");
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Returns the uids of live admins in ascending order, first inserting a default admin with uid
	 * 1 when none exists and then calling itself again.
	 */
	public int[] getAdminIds() {
		int[] returnIds;
		if(tableExists("admin")) {
			boolean firstAdminExists = false;
			SQLiteDatabase db = getReadableDatabase();
			// This check ignores the deleted flag, so a deleted uid 1 still counts as present and
			// no default is inserted.
			String firstAdminQuery = "SELECT uid FROM admin WHERE uid IS NOT NULL AND uid = 1;";
			Cursor cursor = db.rawQuery(firstAdminQuery, null);
			int size = cursor.getCount();
			if(size > 0) {
				cursor.moveToFirst();
				int answer = cursor.getInt(0);
				firstAdminExists = answer == 1;
			}
			cursor.close();
			if(firstAdminExists) {
				// Only non-deleted admins with a username are returned, so the array can be empty
				// even though a uid 1 row exists.
				String query = "SELECT uid FROM admin WHERE uid IS NOT NULL AND username IS NOT NULL AND deleted = 0 ORDER BY uid ASC;";
				cursor = db.rawQuery(query, null);
				int numIds = cursor.getCount();
				int counter = 0;
				returnIds = new int[numIds];
				if (numIds > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < numIds; i++) {
						int userId = cursor.getInt(0);
						returnIds[counter++] = userId;
						cursor.moveToNext();
					}
				}
				cursor.close();
			} else {
				// No first admin yet: create the default one
				String[] values = {"1", "admin", null, "1111111"};
				// change = false makes this an insert; on the recursive call uid 1 is found and
				// the first branch runs.
				saveAdmin(1, values, false, false);
				returnIds = getAdminIds();
			}
		} else {
			// Once the tables exist, the recursive call passes the tableExists check.
			createTables();
			returnIds = getAdminIds();
		}
		return returnIds;
	}
	
	// Makes sure all tables and the first profile and prefix rows exist, and migrates older userdata layouts
	public int[] upgradeSchema() {
		int[] returnIds;
		// All five tables must exist; otherwise createTables runs and the method starts over.
		if(tableExists("admin") && tableExists("profile") && tableExists("userdata") && tableExists("deposit") && tableExists("prefix")) {
			boolean profileExists = false;
			SQLiteDatabase db = getReadableDatabase();
			// When profile row 1 is missing, an all-null profile is inserted and the method
			// recurses; the prefix row below is handled the same way, seeded with 1.
			String query = "SELECT rowid FROM profile WHERE rowid IS NOT NULL AND rowid = 1;";
			Cursor cursor = db.rawQuery(query, null);
			int answer;
			int size = cursor.getCount();
			if(size > 0) {
				cursor.moveToFirst();
				answer = cursor.getInt(0);
				profileExists = answer == 1;
			}
			cursor.close();
			if(profileExists) {
				boolean prefixExists = false;
				db = getReadableDatabase();
				query = "SELECT rowid FROM prefix WHERE rowid IS NOT NULL AND rowid = 1;";
				cursor = db.rawQuery(query, null);
				size = cursor.getCount();
				if(size > 0) {
					cursor.moveToFirst();
					answer = cursor.getInt(0);
					prefixExists = answer == 1;
				}
				cursor.close();
				if(prefixExists) {
					db = getReadableDatabase();
					// An aggregate query without GROUP BY returns exactly one row, even on an
					// empty table, so size is 1 here.
					query = "SELECT MIN(uid) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL;";
					cursor = db.rawQuery(query, null);
					size = cursor.getCount();
					if(size > 0) {
						cursor.moveToFirst();
						answer = cursor.getInt(0);
						cursor.close();
						// Only the column count of this result is used, and it reflects the
						// current userdata layout even when no row matches.
						query = "SELECT * FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND uid = " + answer + ";";
						cursor = db.rawQuery(query, null);
						int columnCount = cursor.getColumnCount();
						cursor.close();
						boolean needsMigration;
						
						db = getReadableDatabase();
						// Four checks follow: uid null or different from rowid, enter null, edited
						// null or containing '-', and owner null or containing '/'. Any match, or
						// fewer than 28 columns, triggers the migration.
						query = "SELECT uid FROM userdata WHERE uid IS NULL OR uid != rowid;";
						Cursor checkCursor = db.rawQuery(query, null);
						size = checkCursor.getCount();
						needsMigration = size > 0;
						checkCursor.close();
						
						query = "SELECT enter FROM userdata WHERE enter IS NULL;";
						checkCursor = db.rawQuery(query, null);
						size = checkCursor.getCount();
						needsMigration = needsMigration || size > 0;
						checkCursor.close();
						
						query = "SELECT edited FROM userdata WHERE edited IS NULL OR edited LIKE '%-%';";
						checkCursor = db.rawQuery(query, null);
						size = checkCursor.getCount();
						needsMigration = needsMigration || size > 0;
						checkCursor.close();
						
						query = "SELECT owner FROM userdata WHERE owner IS NULL OR owner LIKE '%/%';";
						checkCursor = db.rawQuery(query, null);
						size = checkCursor.getCount();
						needsMigration = needsMigration || size > 0;
						checkCursor.close();
						
						// Runs over several passes. The first pass sets backupUnderWay, copies the
						// file and recurses. The second rebuilds userdata and recurses. A pass
						// that finds nothing to fix clears the flag. Example: a 16-column table is
						// backed up, then copied with the 16-name list and version "2.0", and the
						// next pass sees 28 columns.
						if(needsMigration || columnCount < 28) {
							// A backup is made first; the migration runs on the next pass
							if (AdminSession.backupUnderWay) {
								// The default list serves the 25- and 26-column layouts, which
								// keep only these names; the other cases replace it.
								String columns = "uid, name, address, contact, device, serial, contents, complaints, enter, finished, damaged, warranty, notes, cost, deposit, modal, revenue, commission, total, balance, exit, edited, owner, version, deleted";
								String versionDefined;
								// The column count picks the list of columns the old table has and
								// the version written to rows that lack one. For example, 20
								// columns give the list with deposit before cost and "3.0". The
								// INSERT and SELECT below use the same string, so columns pair up
								// by name.
								switch (columnCount) {
									case 16 -> {
										columns = "uid, name, address, contact, device, serial, contents, complaints, enter, finished, damaged, warranty, cost, exit, owner, deleted";
										versionDefined = "2.0";
									}
									case 23 -> {
										columns = "uid, name, address, contact, device, serial, contents, complaints, enter, finished, damaged, warranty, cost, deposit, modal, revenue, balance, commission, exit, edited, owner, version, deleted";
										versionDefined = "5.0";
									}
									case 20 -> {
										columns = "uid, name, address, contact, device, serial, contents, complaints, enter, finished, damaged, warranty, deposit, cost, balance, exit, edited, owner, version, deleted";
										versionDefined = "3.0";
									}
									case 21 -> {
										columns = "uid, name, address, contact, device, serial, contents, complaints, enter, finished, damaged, warranty, deposit, cost, balance, commission, exit, edited, owner, version, deleted";
										versionDefined = "4.0";
									}
									case 24 -> {
										columns = "uid, name, address, contact, device, serial, contents, complaints, enter, finished, damaged, warranty, cost, deposit, modal, revenue, commission, total, balance, exit, edited, owner, version, deleted";
										versionDefined = "6.0";
									}
									case 25 -> versionDefined = "7.0";
									case 26 -> versionDefined = "8.0";
									case 28 -> {
										columns = "uid, name, address, contact, device, serial, contents, complaints, enter, finished, damaged, warranty, notes, cost, deposit, modal, revenue, commission, total, balance, exit, edited, oid, officer, owner, crc, version, deleted";
										versionDefined = "9.0";
									}
									// Any count not listed, such as 14, takes the shortest list
									// and version "1.0".
									default -> {
										columns = "uid, name, address, contact, device, serial, complaints, damaged, enter, finished, cost, exit, owner, deleted";
										versionDefined = "1.0";
									}
								}
								
								// The earliest enter value is used below as enter for rows that
								// have none.
								String startDate = "SELECT MIN(enter) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL;";
								db = getReadableDatabase();
								cursor = db.rawQuery(startDate, null);
								startDate = null;
								size = cursor.getCount();
								if (size > 0) {
									cursor.moveToFirst();
									startDate = cursor.getString(0);
									startDate = trimToNull(startDate);
								}
								cursor.close();
								
								db = getWritableDatabase();
								db.beginTransaction();
								// new_userdata gets the full current layout. The copy, the fixes,
								// dropping the old table, the rename and the index rebuild all run
								// inside one transaction.
								db.execSQL("CREATE TABLE IF NOT EXISTS new_userdata (uid LONG, name TEXT, address TEXT, contact TEXT, device TEXT, serial TEXT, contents TEXT, complaints TEXT, enter TEXT, finished TEXT, damaged TEXT, warranty TEXT, notes TEXT, cost TEXT, deposit TEXT, modal TEXT, revenue TEXT, commission TEXT, total TEXT, balance TEXT, exit TEXT, edited TEXT, oid TEXT, officer TEXT, owner TEXT, crc TEXT, version TEXT, deleted BOOLEAN);");
								db.execSQL("INSERT INTO new_userdata(" + columns + ") SELECT " + columns + " FROM userdata;");
								// Rows lacking uid or enter are marked deleted before uid is
								// rewritten on the next line, so this marking still sees the
								// original nulls.
								db.execSQL("UPDATE new_userdata SET deleted = 1 WHERE uid IS NULL OR enter IS NULL;");
								// Setting uid to rowid clears the uid != rowid condition checked
								// above.
								db.execSQL("UPDATE new_userdata SET uid = rowid WHERE uid IS NULL OR uid != rowid;");
								db.execSQL("UPDATE new_userdata SET enter = '" + startDate + "' WHERE enter IS NULL;");
								// Deleted rows get an exit, taken from finished when it is set;
								// the next line fills from enter only the rows still without one.
								db.execSQL("UPDATE new_userdata SET exit = finished WHERE exit IS NULL AND finished IS NOT NULL AND deleted = 1;");
								db.execSQL("UPDATE new_userdata SET exit = enter WHERE exit IS NULL AND enter IS NOT NULL AND deleted = 1;");
								// AND binds tighter than OR, so each of these three statements
								// matches rows whose edited is null whatever the source, or whose
								// edited contains '-' and whose source is not null. The sources
								// are tried in the order exit, finished, enter.
								db.execSQL("UPDATE new_userdata SET edited = exit WHERE edited IS NULL OR edited LIKE '%-%' AND exit IS NOT NULL;");
								db.execSQL("UPDATE new_userdata SET edited = finished WHERE edited IS NULL OR edited LIKE '%-%' AND finished IS NOT NULL;");
								db.execSQL("UPDATE new_userdata SET edited = enter WHERE edited IS NULL OR edited LIKE '%-%' AND enter IS NOT NULL;");
								// owner is written as a quoted literal into rows whose owner is
								// missing or contains '/'.
								db.execSQL("UPDATE new_userdata SET owner = '" + owner + "' WHERE owner IS NULL OR owner LIKE '%/%';");
								// The version is unquoted, so the number is stored through the
								// column's TEXT affinity as text such as "2.0".
								db.execSQL("UPDATE new_userdata SET version = " + versionDefined + " WHERE version IS NULL;");
								// Rows without oid get their crc cleared, and verifyRecord writes
								// a fresh one later. This must run before oid is filled two lines
								// below, or no row would match.
								db.execSQL("UPDATE new_userdata SET crc = NULL WHERE oid IS NULL;");
								db.execSQL("UPDATE new_userdata SET officer = 'admin' WHERE officer IS NULL;");
								db.execSQL("UPDATE new_userdata SET oid = 1 WHERE oid IS NULL;");
								db.execSQL("DROP TABLE userdata;");
								db.execSQL("ALTER TABLE new_userdata RENAME TO userdata;");
								db.execSQL("DROP INDEX IF EXISTS indexs");
								db.execSQL("CREATE INDEX IF NOT EXISTS indexs ON userdata(uid, enter)");
								db.setTransactionSuccessful();
								db.endTransaction();
								// Closing here is fine because the recursive call reopens the
								// database through getReadableDatabase.
								db.close();
							} else {
								AdminSession.backupUnderWay = true;
								// The "U" marker names this backup as one taken before a
								// migration.
								backupDatabase(true);
							}
							return upgradeSchema();
						}
					}
					cursor.close();
					// The flag is cleared once the schema is current, so a later migration again
					// starts with a backup.
					AdminSession.backupUnderWay = false;
					// Returns the live record uids, newest first.
					returnIds = getUserIds(true);
				} else {
					savePrefix(1, false);
					returnIds = upgradeSchema();
				}
			} else {
				// An all-null profile sized to CustomerColumns, inserted as a new row.
				String[] blankElements = new String[CustomerColumns.columns.length];
				saveProfile(blankElements, false);
				returnIds = upgradeSchema();
			}
		} else {
			createTables();
			returnIds = upgradeSchema();
		}
		return returnIds;
	}
	
	/**
	 * Trims, and returns null for null or blank input: "  " becomes null and " a " becomes "a".
	 */
	public final String trimToNull(String source) {
		String newValue = null;
		if(source != null) {
			source = source.trim();
			if(!source.isEmpty()) newValue = source;
		}
		return newValue;
	}
	
	/**
	 * Open jobs are entered but neither finished nor exited, ordered by uid.
	 */
	public int[] getOpenIds(boolean descending) {
		String q = "SELECT uid FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND finished IS NULL AND exit IS NULL AND deleted = 0 ORDER BY uid " + (descending ? "DESC" : "ASC") + ";";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(q, null);
		int size = cursor.getCount();
		int[] ids = new int[size];
		int pos = 0;
		if(size > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				int id = cursor.getInt(0);
				ids[pos++] = id;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return ids;
	}
	
	/**
	 * Net total for live records whose exit starts with exitPrefix: the sum of positive cost,
	 * minus the sum of positive modal, plus the sum of negative balance. Example: costs 100 and
	 * 50, modal 30 and balance -20 give 150 - 30 - 20 = 100. Returns null when the total equals
	 * the zero amount.
	 */
	public String calculateTotal(String exitPrefix) {
		BigDecimal zero = formatter.getZeroAmount();
		BigDecimal total = zero;
		
		SQLiteDatabase db = getReadableDatabase();
		// exitPrefix has its quotes escaped and is used as a LIKE prefix, so % or _ inside it act
		// as wildcards.
		String query = "SELECT SUM(cost) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND cost IS NOT NULL AND cost > 0 AND exit IS NOT NULL AND exit LIKE '" + escapeQuotes(exitPrefix) + "%' AND deleted = 0;";
		android.database.Cursor cursor = db.rawQuery(query, null);
		int size = cursor.getCount();
		String sum;
		if(size > 0) {
			cursor.moveToFirst();
			// SUM returns NULL when no rows match; trimToNull keeps it null, isValidAmount rejects
			// it, and total stays unchanged.
			sum = cursor.getString(0);
			sum = trimToNull(sum);
			if (isValidAmount(sum)) {
				sum = sum.trim();
				BigDecimal positiveCash = new BigDecimal(sum).setScale(2, RoundingMode.HALF_UP);
				total = positiveCash;
			}
		}
		cursor.close();
		
		query = "SELECT SUM(modal) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND modal IS NOT NULL AND modal > 0 AND exit IS NOT NULL AND exit LIKE '" + escapeQuotes(exitPrefix) + "%' AND deleted = 0;";
		cursor = db.rawQuery(query, null);
		size = cursor.getCount();
		if(size > 0) {
			cursor.moveToFirst();
			sum = cursor.getString(0);
			sum = trimToNull(sum);
			if (isValidAmount(sum)) {
				sum = sum.trim();
				BigDecimal positiveCash = new BigDecimal(sum).setScale(2, RoundingMode.HALF_UP);
				total = total.subtract(positiveCash);
			}
		}
		cursor.close();
		
		// Only negative balances are summed, and adding them lowers the total.
		query = "SELECT SUM(balance) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND balance IS NOT NULL AND balance < 0 AND exit IS NOT NULL AND exit LIKE '" + escapeQuotes(exitPrefix) + "%' AND deleted = 0;";
		cursor = db.rawQuery(query, null);
		size = cursor.getCount();
		if(size > 0) {
			cursor.moveToFirst();
			sum = cursor.getString(0);
			sum = trimToNull(sum);
			if (isValidAmount(sum)) {
				sum = sum.trim();
				BigDecimal negativeCash = new BigDecimal(sum).setScale(2, RoundingMode.HALF_UP);
				total = total.add(negativeCash);
			}
		}
		cursor.close();
		// BigDecimal.equals also compares scale, so a computed 0.00 counts as zero only when
		// getZeroAmount has the same scale.
		return !total.equals(zero) ? formatter.trimDecimal(total.toPlainString()) : null;
	}
	
	/**
	 * values must line up with fieldIds by position, and fields whose ids are not listed are
	 * skipped. user_price and user_cost both write cost, so the later one in fieldIds wins.
	 * Returns the number of updated rows when change is true, otherwise the new rowid, or -1.
	 */
	public int saveUserData(int uid, String[] values, boolean change, boolean deleted) {
		int id = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues contentValues = new ContentValues();
		int numFields = fieldIds.length;
		String deposit = null;
		for (int i = 0; i < numFields; i++) {
			int fieldId = fieldIds[i];
			switch (fieldId) {
				case R.string.user_id -> contentValues.put("uid", values[i]);
				case R.string.user_name -> contentValues.put("name", values[i]);
				case R.string.user_address -> contentValues.put("address", values[i]);
				case R.string.user_contact -> contentValues.put("contact", values[i]);
				case R.string.user_device -> contentValues.put("device", values[i]);
				case R.string.user_serial -> contentValues.put("serial", values[i]);
				case R.string.user_contents -> contentValues.put("contents", values[i]);
				case R.string.user_complaints -> contentValues.put("complaints", values[i]);
				case R.string.user_enter -> contentValues.put("enter", values[i]);
				case R.string.user_price -> contentValues.put("cost", values[i]);
				case R.string.user_finished -> contentValues.put("finished", values[i]);
				case R.string.user_damaged -> contentValues.put("damaged", values[i]);
				case R.string.user_warranty -> contentValues.put("warranty", values[i]);
				case R.string.user_cost -> contentValues.put("cost", values[i]);
				case R.string.user_deposit -> {
					contentValues.put("deposit", values[i]);
					deposit = values[i];
				}
				case R.string.user_notes -> contentValues.put("notes", values[i]);
				case R.string.user_modal -> contentValues.put("modal", values[i]);
				case R.string.user_revenue -> contentValues.put("revenue", values[i]);
				case R.string.user_commission -> contentValues.put("commission", values[i]);
				case R.string.user_total -> contentValues.put("total", values[i]);
				case R.string.user_balance -> contentValues.put("balance", values[i]);
				case R.string.user_exit -> contentValues.put("exit", values[i]);
				case R.string.user_officer -> contentValues.put("officer", values[i]);
				case R.string.user_oid -> contentValues.put("oid", values[i]);
			}
		}
		// Each save refreshes edited with the clock's current stamp, whatever values holds.
		String editedStamp = clock.formatDateTime();
		contentValues.put("edited", editedStamp);
		contentValues.put("owner", owner);
		// The checksum covers every entry of values in order, the same string verifyRecord
		// recomputes, so verification needs the same values in the same order.
		String hash = checksum(joinValues(values));
		contentValues.put("crc", hash);
		// "9.0" marks the current 28-column layout, the same version the migration assigns to
		// 28-column tables.
		contentValues.put("version", "9.0");
		contentValues.put("deleted", deleted);
		if (change) {
			// The row is found by the uid argument, while a user_id entry in values can also
			// rewrite the uid column.
			String whereClause = "uid = " + uid;
			id = db.update("userdata", contentValues, whereClause, null);
		} else {
			long rowId;
			rowId = db.insert("userdata", null, contentValues);
			// The rowid is returned only when it fits in an int with room to spare, and the
			// uid/enter index is rebuilt after each insert.
			if (rowId < Integer.MAX_VALUE - 8) {
				id = (int) rowId;
				db.execSQL("DROP INDEX IF EXISTS indexs");
				db.execSQL("CREATE INDEX IF NOT EXISTS indexs ON userdata(uid, enter)");
			}
		}
		// Records the deposit once in the deposit table; its own transaction is nested inside this
		// one.
		saveDeposit(deposit, false);
		db.setTransactionSuccessful();
		db.endTransaction();
		return id;
	}
	
	// Compares the stored checksum with the given values; a missing checksum is written first
	public boolean verifyRecord(int itemId, String[] values) {
		boolean integrity = false;
		// A record that is missing or deleted counts as intact (the final else below).
		String query = "SELECT crc FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND uid = " + itemId + " AND deleted = 0;";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(query, null);
		int size = cursor.getCount();
		if (size > 0) {
			cursor.moveToFirst();
			String existing = cursor.getString(0);
			existing = trimToNull(existing);
			String computedCrc = joinValues(values);
			computedCrc = checksum(computedCrc);
			// When no checksum is stored, the computed one is written and the method calls itself
			// once more, now comparing the stored value with the recomputed one.
			if (!isPresent(existing)) {
				SQLiteDatabase writableDb = getWritableDatabase();
				writableDb.beginTransaction();
				// computedCrc is a plain decimal number, so it is valid unquoted SQL here.
				String updateQuery = "UPDATE userdata SET crc = " + computedCrc + " WHERE uid IS NOT NULL AND uid = " + itemId + ";";
				writableDb.execSQL(updateQuery);
				writableDb.setTransactionSuccessful();
				writableDb.endTransaction();
				integrity = verifyRecord(itemId, values);
			} else if (isPresent(existing) && isPresent(computedCrc) && existing.equals(computedCrc))
				integrity = true;
		} else
			integrity = true;
		cursor.close();
		return integrity;
	}
	
	/**
	 * Returns the record's columns in RepairColumns order, trimmed to null. The array stays all
	 * null when the record is missing or deleted, or when the column count differs from
	 * fieldIds.length.
	 */
	public String[] getUserData(int uid) {
		String[] values = new String[fieldIds.length];
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT ";
		if (columnList == null) {
			String[] columns = RepairColumns.columns;
			int lastColumn = columns.length - 1;
			StringBuilder columnMaker = new StringBuilder();
			int i = 0;
			for (String column : columns) {
				columnMaker.append(column);
				if (i < lastColumn) {
					columnMaker.append(", ");
				}
				i++;
			}
			columnList = columnMaker.toString();
		}
		query += columnList + " FROM " + "userdata" + " WHERE " + "uid" + " IS NOT NULL AND " + "enter" + " IS NOT NULL AND " + "uid" + " = " + uid + " AND " + "deleted" + " = 0" + ";";
		android.database.Cursor cursor = db.rawQuery(query, null);
		int size = cursor.getCount();
		if (size > 0) {
			int cols = cursor.getColumnCount();
			if (cols == values.length) {
				cursor.moveToFirst();
				for (int i = 0; i < values.length; i++) {
					values[i] = cursor.getString(i);
					values[i] = trimToNull(values[i]);
				}
			}
		}
		cursor.close();
		return values;
	}
	
	/**
	 * values must follow UserColumns order and length; otherwise nothing is written and -1 is
	 * returned. The return value is the update count or the new rowid.
	 */
	public int saveAdmin(int id, String[] values, boolean change, boolean deleted) {
		int save = -1;
		String[] columns = UserColumns.columns;
		if (values.length == columns.length) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();
			int i = 0;
			for (String columnName : columns) {
				contentValues.put(columnName, values[i]);
				i++;
			}
			String hash = checksum(joinValues(values));
			contentValues.put("crc", hash);
			contentValues.put("deleted", deleted);
			if (change) {
				String whereClause = "uid = " + id;
				save = db.update("admin", contentValues, whereClause, null);
			} else {
				long rowId;
				rowId = db.insert("admin", null, contentValues);
				if (rowId < Integer.MAX_VALUE - 8) {
					save = (int) rowId;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		return save;
	}
	
	/**
	 * Fills values only when the four selected columns match the UserColumns length; otherwise, or
	 * when no live row matches, every entry is null.
	 */
	public String[] getAdminRecord(int uid) {
		int size = UserColumns.columns.length;
		String[] values = new String[size];
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT uid, username, password, permission FROM admin WHERE uid IS NOT NULL AND uid = " + uid + " AND deleted = 0;";
		android.database.Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() > 0 && cursor.getColumnCount() == size) {
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				String element = cursor.getString(i);
				element = trimToNull(element);
				values[i] = element;
			}
		}
		cursor.close();
		return values;
	}
	
	/**
	 * With restore false, a present deposit that is not yet stored is inserted, and a duplicate
	 * changes nothing. With restore true, the table is dropped and recreated empty, whatever
	 * deposit is.
	 */
	public void saveDeposit(String deposit, boolean restore) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		if (isPresent(deposit)) {
			boolean has = false;
			String query = "SELECT deposit FROM deposit WHERE deposit IS NOT NULL AND deposit = ?;";
			Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{deposit});
			int size = cursor.getCount();
			if (size > 0) {
				cursor.moveToFirst();
				has = isPresent(cursor.getString(0));
			}
			cursor.close();
			if (!has && !restore) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("deposit", deposit);
				contentValues.put("deleted", false);
				db.insert("deposit", null, contentValues);
				db.setTransactionSuccessful();
				db.endTransaction();
				return;
			}
		}
		if (restore) {
			db.execSQL("DROP TABLE IF EXISTS deposit");
			db.execSQL("CREATE TABLE IF NOT EXISTS deposit (deposit TEXT, deleted BOOLEAN)");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * update rewrites row 1. Otherwise a new row is inserted, and only the first insert lands at
	 * rowid 1, the row getPrefixId reads.
	 */
	public void savePrefix(long prefix, boolean update) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", prefix);
		if (update) {
			String whereClause = "rowid = 1";
			db.update("prefix", contentValues, whereClause, null);
		} else
			db.insert("prefix", null, contentValues);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * nid is always 1, and change updates rowid 1; the values length must match CustomerColumns or
	 * nothing is written.
	 */
	public void saveProfile(String[] values, boolean change) {
		String[] columns = CustomerColumns.columns;
		if (values.length == columns.length) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();
			contentValues.put("nid", 1);
			int i = 0;
			for (String columnName : columns) {
				contentValues.put(columnName, values[i]);
				i++;
			}
			contentValues.put("owner", owner);
			if (change) {
				String whereClause = "rowid = 1";
				db.update("profile", contentValues, whereClause, null);
			} else {
				db.insert("profile", null, contentValues);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	public int[] getUserIds(boolean descending) {
		// Lists every live record, ordered by uid.
		String q = "SELECT uid FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND deleted = 0 ORDER BY uid " + (descending ? "DESC" : "ASC") + ";";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(q, null);
		int numIds = cursor.getCount();
		int counter = 0;
		int[] returnIds = new int[numIds];
		if (numIds > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < numIds; i++) {
				int userId = cursor.getInt(0);
				returnIds[counter++] = userId;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return returnIds;
	}
	
	public int[] getUserIdsWithBalance(boolean descending) {
		// Like getUserIds, but only records whose balance is set.
		String q = "SELECT uid FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND balance IS NOT NULL AND deleted = 0 ORDER BY uid " + (descending ? "DESC" : "ASC") + ";";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(q, null);
		int numIds = cursor.getCount();
		int counter = 0;
		int[] returnIds = new int[numIds];
		if (numIds > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < numIds; i++) {
				int userId = cursor.getInt(0);
				returnIds[counter++] = userId;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return returnIds;
	}
	
	/**
	 * Case-insensitive lookup in RepairColumns. A name with no match returns columns.length, one
	 * past the last valid index, so callers must check the bound.
	 */
	public int indexOfUserField(String value) {
		int pos = 0;
		String[] columns = RepairColumns.columns;
		for (String column : columns) {
			if (column.equalsIgnoreCase(value)) {
				return pos;
			} else
				pos++;
		}
		return pos;
	}
	
	public int getMaxUid() {
		int max = 0;
		// Deleted rows are included, since deleted is not filtered here.
		String q = "SELECT MAX(uid) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL;";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(q, null);
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			max = cursor.getInt(0);
		}
		cursor.close();
		return max;
	}
	
	public String getLastEdited() {
		String max = null;
		// MAX on text compares as strings, so this is the latest edit only if the stamp format
		// sorts in time order.
		String q = "SELECT MAX(edited) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND edited IS NOT NULL;";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(q, null);
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			max = cursor.getString(0);
			max = trimToNull(max);
		}
		cursor.close();
		return max;
	}
	
	/**
	 * Returns just the first distinct value of column among live records whose filterColumn equals
	 * filterValue, ordered by enter descending. The column names have their quotes escaped but are
	 * inserted unquoted as identifiers.
	 */
	public String getDistinctValue(String filterValue, String filterColumn, String column) {
		SQLiteDatabase db = getReadableDatabase();
		filterValue = escapeQuotes(filterValue);
		filterColumn = escapeQuotes(filterColumn);
		column = escapeQuotes(column);
		String query = "SELECT DISTINCT(" + column + ") FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND " + column + " IS NOT NULL AND " + filterColumn + " = '" + filterValue + "' AND deleted = 0 ORDER BY enter DESC;";
		android.database.Cursor cursor = db.rawQuery(query, null);
		String value = null;
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			value = cursor.getString(0);
			value = trimToNull(value);
		}
		cursor.close();
		return value;
	}
	
	public long getLastEnterTime() {
		long lastStamp;
		String startDate = "SELECT MAX(enter) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL;";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(startDate, null);
		int size = cursor.getCount();
		if (size > 0) {
			cursor.moveToFirst();
			startDate = cursor.getString(0);
			startDate = trimToNull(startDate);
			if (isPresent(startDate)) {
				// Whitespace, slashes and colons are removed and the rest is parsed as a long, so
				// "1/2 3:4" gives 1234. Any other character left over makes parseLong throw
				// NumberFormatException.
				startDate = startDate.replaceAll("\\s", "");
				startDate = startDate.replaceAll("/", "");
				startDate = startDate.replaceAll(":", "");
				lastStamp = Long.parseLong(startDate);
			} else
				lastStamp = 0;
		} else
			lastStamp = 0;
		cursor.close();
		return lastStamp;
	}
	
	public int[] getIdsByExit(boolean descending) {
		// Ordered by exit as text, not by uid.
		String q = "SELECT uid FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND exit IS NOT NULL AND deleted = 0 ORDER BY exit " + (descending ? "DESC" : "ASC") + ";";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(q, null);
		int numIds = cursor.getCount();
		int counter = 0;
		int[] returnIds = new int[numIds];
		if (numIds > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < numIds; i++) {
				int userId = cursor.getInt(0);
				returnIds[counter++] = userId;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return returnIds;
	}
	
	public int[] getUnfinishedIds(boolean descending) {
		// Finished but not yet exited jobs, ordered by finished.
		String q = "SELECT uid FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND finished IS NOT NULL AND exit IS NULL AND deleted = 0 ORDER BY finished " + (descending ? "DESC" : "ASC") + ";";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(q, null);
		int numIds = cursor.getCount();
		int counter = 0;
		int[] returnIds = new int[numIds];
		if (numIds > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < numIds; i++) {
				int userId = cursor.getInt(0);
				returnIds[counter++] = userId;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return returnIds;
	}
	
	public long getPrefixId() {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT id FROM prefix WHERE rowid IS NOT NULL AND rowid = 1;";
		Cursor cursor = db.rawQuery(query, null);
		// Returns 1 when the prefix row is absent.
		long id = 1;
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			id = cursor.getLong(0);
		}
		cursor.close();
		return id;
	}
	
	public String[] getProfile() {
		int size = CustomerColumns.columns.length;
		String[] values = new String[size];
		SQLiteDatabase db = getReadableDatabase();
		// Column 0 of profile is nid, so values[i] takes column i + 1. This depends on
		// CustomerColumns following the table's column order after nid, and unlike the other
		// readers it does not trim.
		String query = "SELECT * FROM profile WHERE rowid IS NOT NULL AND rowid = 1;";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			for (int i = 0; i < values.length; i++)
				values[i] = cursor.getString(i + 1);
		}
		cursor.close();
		return values;
	}
	
	public boolean allCrcMissing() {
		String query = "SELECT crc FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND crc IS NULL AND deleted = 0;";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(query, null);
		// True only when at least one live record exists and every live record lacks a crc.
		boolean result = cursor.getCount() > 0 && cursor.getCount() == getDataCount();
		cursor.close();
		return result;
	}
	
	public final String escapeQuotes(String s) {
		if (s != null && s.contains("'")) {
			// Doubles single quotes for SQL literals, so "it's" becomes "it''s".
			s = s.replace("'", "''");
		}
		return s;
	}
	
	/**
	 * Amounts trimmed to null by formatter are invalid. A non-numeric string makes the BigDecimal
	 * constructor throw NumberFormatException instead of returning false.
	 */
	public final boolean isValidAmount(String amount) {
		boolean isValid = false;
		if (isPresent(amount)) {
			amount = formatter.trimDecimal(amount.trim());
			amount = amount == null ? null : new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
			isValid = isPresent(amount);
		}
		return isValid;
	}
	
	public final boolean isPresent(String v) {
		boolean result = false;
		// A value with a leading space is rejected outright, so " a" is false even though it trims
		// to a non-empty string; the literal "null" is also rejected.
		if (v != null && !v.startsWith(" ")) {
			v = v.trim();
			result = !v.isEmpty() && !v.equals("null");
		}
		return result;
	}
	
	// CRC32 over the hex form of the string's bytes
	public final String checksum(String value) {
		if (crc32 == null) {
			crc32 = new CRC32();
		}
		crc32.reset();
		// Uses the platform default charset. Each byte becomes two lowercase hex digits ("A" is
		// 0x41 and becomes "41"), and the CRC runs over those ASCII characters.
		byte[] bytes = value.getBytes();
		StringBuilder buffer = new StringBuilder(bytes.length << 1);
		for (byte b : bytes) {
			int bt = b & 0xFF;
			if (bt < 0x10) {
				buffer.append("0");
			}
			buffer.append(Long.toString(bt, 16));
		}
		crc32.update(buffer.toString().getBytes());
		long checksum = crc32.getValue();
		// getValue is unsigned 32-bit, so the result is a decimal string from 0 to 4294967295.
		return String.valueOf(checksum);
	}
	
	public String[] getDistinctColumn(String column) {
		ArrayList<String> values = new ArrayList<>();
		// column is inserted unquoted. Only admins with a password and permission set are read,
		// and the first occurrence of each non-blank value is kept, in uid order.
		String query = "SELECT " + column + " FROM admin WHERE uid IS NOT NULL AND " + column + " IS NOT NULL AND password IS NOT NULL AND permission IS NOT NULL AND deleted = 0 ORDER by uid ASC;";
		SQLiteDatabase db = getReadableDatabase();
		android.database.Cursor cursor = db.rawQuery(query, null);
		int size = cursor.getCount();
		if (size > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < size; i++) {
				String s = cursor.getString(0);
				s = trimToNull(s);
				if(isPresent(s) && !values.contains(s)) values.add(s);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return values.toArray(new String[0]);
	}
	
	public final boolean tableExists(String table) {
		boolean result = false;
		if (isPresent(table)) {
			SQLiteDatabase db = getReadableDatabase();
			// Matches sqlite_master by exact name, and a blank name is false without any query.
			String query = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + table + "';";
			android.database.Cursor cursor = db.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String answer = cursor.getString(0);
				result = isPresent(answer) && answer.equals(table);
			}
			cursor.close();
		}
		return result;
	}
	
	public final String joinValues(String[] values) {
		StringBuilder builder = new StringBuilder();
		// No separator is added, and null entries append the text "null".
		for(String v: values) {
			if(builder.length() == 0) builder.append("");
			builder.append(v);
		}
		return builder.toString();
	}

	/**
	 * Copies the database file to database/M + (U before a migration, else W) + compact stamp +
	 * ".db" under the external directory. Returns that name, or null on any exception, including a
	 * missing database folder, which FileOutputStream does not create.
	 */
	public String backupDatabase(boolean prior) {
		String backupName = null;
		try {
			String marker = prior ? "U" : "W";
			backupName = "M" + marker + clock.formatCompactStamp() + ".db";
			String existingDB = getDatabaseName();
			existingDB = storage.context.getDatabasePath(existingDB).getAbsolutePath();
			File source = new File(existingDB);
			File externalDir = storage.getExternalDir();
			String folderName = "database";
			String fileName = folderName + "/" + backupName;
			File databaseFile = new File(externalDir, fileName);
			try (FileInputStream in = new FileInputStream(source);
				 OutputStream out = new FileOutputStream(databaseFile)) {
				int size;
				byte[] buffer = new byte[1024];
				while ((size = in.read(buffer)) > 0)
					out.write(buffer, 0, size);
				out.flush();
				out.close();
				in.close();
			}
		} catch (Exception e) { backupName = null; }
		return backupName;
	}
	
	/** The number of records not deleted. */
	public int getDataCount() {
		// Also requires uid and enter to be set, as the other record queries do; COUNT always
		// returns one row.
		android.database.Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(uid) FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND deleted = 0;", null);
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	/** True for a positive version number such as "9.0". */
	public final boolean isValidVersion(String version) {
		try {
			// Returns false for zero, negatives and unparsable text alike.
			return isPresent(version) && Double.parseDouble(version.trim()) > 0;
		} catch (Exception e) {
			return false;
		}
	}

}
