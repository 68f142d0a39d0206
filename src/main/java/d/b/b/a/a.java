package d.b.b.a;

import android.database.Cursor;

import app.workshop.ShopDatabase;

/** Reading a cursor value. */
public class a {
    /** The value in column col of the first row, trimmed to null by db. */
    public static String i(Cursor cursor, int col, ShopDatabase db) {
        cursor.moveToFirst();
        return db.trimToNull(cursor.getString(col));
    }
}
