package app.config;

public class ServerValues {
    /** The maker's encoded billing public key can't be had here: empty. */
    public static final byte[] token = new byte[0];

    /** The maker's Base64 fallback owner id can't be had here: empty. */
    public static final byte[] fallbackId = new byte[0];
}
