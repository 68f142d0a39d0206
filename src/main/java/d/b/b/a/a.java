package d.b.b.a;

import android.database.Cursor;
import android.widget.LinearLayout;
import android.view.View;

import app.workshop.ShopDatabase;

/** Outlined helpers: string building, layout params and reading a cursor value. */
public class a {
    public static StringBuilder d(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder e(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String o(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static void f(int width, int height, View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    public static void g(int width, int height, View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    /** The value in column col of the first row, trimmed to null by db. */
    public static String i(Cursor cursor, int col, ShopDatabase db) {
        cursor.moveToFirst();
        return db.trimToNull(cursor.getString(col));
    }
}
