package app.common;

/** The maker's hidden keys can't be had here: each is empty (TextCodec.unmask reads them). */
public class EncodedKeys {
    public static final byte[] PREFS_SUFFIX = new byte[0];
    public static final byte[] INSTALLER_PRIMARY = new byte[0];
    public static final byte[] INSTALLER_SECONDARY = new byte[0];
    public static final byte[] PACKAGE_SUFFIX = new byte[0];
}
