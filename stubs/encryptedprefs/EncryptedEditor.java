package encryptedprefs;

import android.content.SharedPreferences;

/**
 * Stand-in for the editor of the encrypting preferences library: each put stores the value
 * encrypted by the cipher in the raw editor; the caller applies the raw editor.
 */
public class EncryptedEditor {
    public final SharedPreferences.Editor rawEditor;
    public final PreferenceCipher cipher;

    public EncryptedEditor(SharedPreferences.Editor editor, PreferenceCipher cipher) {
        rawEditor = editor;
        this.cipher = cipher;
    }

    public EncryptedEditor putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public EncryptedEditor putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    /** A null value removes the key. */
    public EncryptedEditor putString(String key, String value) {
        try {
            if (value == null) {
                rawEditor.remove(key);
            } else {
                rawEditor.putString(key, cipher.encrypt(value));
            }
        } catch (Exception ignored) {
        }
        return this;
    }
}
