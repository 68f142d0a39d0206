package app.workshop.config;

import java.nio.charset.StandardCharsets;

public class EncodedStrings {
    /** This app's package name as reversed Base64, the form TextCodec.isPackageValid reads. */
    public static final byte[] packageId = "w9GaztmcvdXZslmYv1mLhlmblxmblJnLt92Y".getBytes(StandardCharsets.UTF_8);

    /** The maker's path suffix can't be had here: empty. */
    public static final byte[] pathSuffix = new byte[0];
}
