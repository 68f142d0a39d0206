package e.a.a.a.a;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the string cipher of the encrypting preferences library (e.a.a.a.a.a): AES/CBC under
 * a key derived (SHA-256) from the key text AppPrefs gives; a random IV is stored before the data.
 */
public class a {
    private final SecretKeySpec key;

    public a(String keyText) throws Exception {
        key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /** Encrypts text; null stays null. */
    public String a(String plain) throws Exception {
        if (plain == null) {
            return null;
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + data.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(data, 0, out, 16, data.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Encrypts a long as its decimal text. */
    public String b(long value) throws Exception {
        return a(String.valueOf(value));
    }

    /** Decrypts what a or b made; null stays null. */
    public String c(String encrypted) throws Exception {
        if (encrypted == null) {
            return null;
        }
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
