package d.c.a.a.a.a;

import android.content.SharedPreferences;

/**
 * Stand-in for the encrypting preferences wrapper (d.c.a.a.a.a.a): values are kept in the given
 * SharedPreferences as strings encrypted by the cipher and read back decrypted; a missing or
 * unreadable value gives the default.
 */
public class a {
    public final SharedPreferences a;
    public final e.a.a.a.a.a b;

    public a(SharedPreferences preferences, e.a.a.a.a.a cipher) {
        a = preferences;
        b = cipher;
    }

    public b_2 edit() {
        return new b_2(a.edit(), b);
    }

    private String read(String key) {
        try {
            return b.c(a.getString(key, null));
        } catch (Exception e) {
            return null;
        }
    }

    public String getString(String key, String defValue) {
        String value = read(key);
        return value != null ? value : defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = read(key);
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    public int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(read(key));
        } catch (Exception e) {
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        try {
            return Long.parseLong(read(key));
        } catch (Exception e) {
            return defValue;
        }
    }
}
