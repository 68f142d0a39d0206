package app.util;

import android.database.Cursor;

import app.workshop.ShopDatabase;

/** Reading a cursor value. */
public class CursorUtils {
    /** The value in column col of the first row, trimmed to null by db. */
    public static String readString(Cursor cursor, int col, ShopDatabase db) {
        cursor.moveToFirst();
        return db.trimToNull(cursor.getString(col));
    }
}
