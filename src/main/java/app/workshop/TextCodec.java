/*
 * Text helpers. They decode UTF-8 bytes, encode and decode Base64 with null for unusable input or
 * any failure, compare the package name with a stored value, and build a path whose first segment
 * is Base64 encoded. Each of them first rejects input that isFilled refuses.
 */
package app.workshop;

import android.content.Context;
import android.util.Base64;

import app.workshop.config.EncodedStrings;

import java.nio.charset.Charset;

public class TextCodec {
    public final Context context;

    public TextCodec(Context context) {
        this.context = context;
    }

    /**
     * Same rule as FilterDialog.isFilled: null, a leading space, blank text and "null" are
     * rejected.
     */
    public final boolean isFilled(String str) {
        return (str == null || str.startsWith(" ") || str.trim().isEmpty() || str.trim().equals("null")) ? false : true;
    }

    public String bytesToString(byte[] bytes) {
        try {
            // null bytes raise an exception here, which the catch turns into null.
            return new String(bytes, Charset.forName("UTF-8"));
        } catch (Exception ignored) {
            return null;
        }
    }

    /** The key's bytes as text; undoes no hiding. */
    public String unmask(byte[] key) {
        return bytesToString(key);
    }

    public String encodeBase64(String str) {
        if (isFilled(str)) {
            try {
                // Flag 0 makes the encoder end with a newline, which trim removes, and the padding
                // is stripped. For example, "ab" becomes "YWI=" and then "YWI". getBytes uses the
                // platform default charset.
                return Base64.encodeToString(str.getBytes(), 0).trim().replace("=", "");
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public String decodeBase64(String str) {
        if (isFilled(str)) {
            try {
                // Malformed Base64 throws, and the catch turns it into null.
                return new String(Base64.decode(str, 0), Charset.forName("UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public boolean isPackageValid() {
        String packageName = context.getPackageName();
        if (isFilled(packageName)) {
            String expected = bytesToString(EncodedStrings.packageId);
            if (isFilled(expected)) {
                try {
                    // The stored value is reversed Base64
                    StringBuilder sb = new StringBuilder();
                    for (int index = expected.length() - 1; index >= 0; index--) {
                        sb.append(expected.charAt(index));
                    }
                    // Any decoding failure falls through to false, as does a mismatch.
                    return packageName.equals(new String(Base64.decode(sb.toString(), 0), Charset.forName("UTF-8")));
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Decodes the first segment and keeps the others as they are, appending the stored suffix.
     * Example: "YWI=/x" gives "ab/x/" followed by the suffix segments, with no trailing slash
     * after the last one. Returns null if the input, the suffix or the decoded first segment is
     * unusable.
     */
    public String buildPath(String str) {
        if (isFilled(str)) {
            String suffix = bytesToString(EncodedStrings.pathSuffix);
            if (isFilled(suffix)) {
                StringBuilder sb = new StringBuilder();
                String[] parts = (str + "/" + suffix).split("/");
                int i = 0;
                for (String part : parts) {
                    if (i == 0) {
                        // Only the first segment is Base64 encoded
                        String decoded = decodeBase64(part);
                        if (!isFilled(decoded)) {
                            return null;
                        }
                        sb.append(decoded);
                        sb.append("/");
                    } else if (parts.length - 1 == i) {
                        sb.append(part);
                    } else {
                        sb.append(part);
                        sb.append("/");
                    }
                    i++;
                }
                return sb.toString();
            }
            return null;
        }
        return null;
    }
}
