package encryptedprefs;

import android.content.SharedPreferences;

/**
 * Stand-in for the encrypting preferences wrapper: values are kept in the given
 * SharedPreferences as strings encrypted by the cipher and read back decrypted; a missing or
 * unreadable value gives the default.
 */
public class EncryptedPreferences {
    public final SharedPreferences preferences;
    public final PreferenceCipher cipher;

    public EncryptedPreferences(SharedPreferences preferences, PreferenceCipher cipher) {
        this.preferences = preferences;
        this.cipher = cipher;
    }

    public EncryptedEditor edit() {
        return new EncryptedEditor(preferences.edit(), cipher);
    }

    private String read(String key) {
        try {
            return cipher.decrypt(preferences.getString(key, null));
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
