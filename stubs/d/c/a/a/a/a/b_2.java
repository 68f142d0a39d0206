package d.c.a.a.a.a;

import android.content.SharedPreferences;

/**
 * Stand-in for the editor of the encrypting preferences library (d.c.a.a.a.a.b): each put stores
 * the value encrypted by cipher b in the raw editor a; the caller applies a.
 */
public class b_2 {
    public final SharedPreferences.Editor a;
    public final e.a.a.a.a.a b;

    public b_2(SharedPreferences.Editor editor, e.a.a.a.a.a cipher) {
        a = editor;
        b = cipher;
    }

    public b_2 a(String key, boolean value) {
        return c(key, String.valueOf(value));
    }

    public b_2 b(String key, int value) {
        return c(key, String.valueOf(value));
    }

    /** A null value removes the key. */
    public b_2 c(String key, String value) {
        try {
            if (value == null) {
                a.remove(key);
            } else {
                a.putString(key, b.a(value));
            }
        } catch (Exception ignored) {
        }
        return this;
    }
}
