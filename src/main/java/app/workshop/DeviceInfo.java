/*
 * Wraps a Context with helpers for package and version data, screen size, dp conversion, theme
 * resources and lenient string handling. The string helpers share isNotBlank, which treats null,
 * empty or whitespace-only text, the literal "null" and any text starting with a space as blank,
 * and several of them return the text "null" in place of a real null. The two BigDecimal constants
 * are built on first use and then reused.
 */
package app.workshop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import app.common.EncodedKeys;
import com.renlenia.mobileworkshop.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class DeviceInfo {

    public final Context context;
    // cleared by Main.onDestroy
    public android.app.Activity activity;
    public android.util.DisplayMetrics metrics;
    public Resources resources;
    private BigDecimal zeroAmount, negativeAmount;
    public Intent launchIntent;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Returns the label's text, or the literal "null" when it is blank, matching how isNotBlank
     * reads it back.
     */
    public String getTextOrNull(android.widget.TextView label) {

        String text = String.valueOf(label.getText());

        if(isNotBlank(text)) {
            return text;
        }

        return "null";
    }

    public int getThemeColor(android.app.Activity activity, int id) {
        Resources resources = activity.getResources();
        Resources.Theme theme = activity.getTheme();
        // Theme-aware colour lookup on API 23 and later; older versions ignore the theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? resources.getColor(id, theme) : resources.getColor(id);
    }

    String getPackageSuffix(TextCodec stringCipher) {
        return getPackageName() + '.' + stringCipher.decodeBase64(stringCipher.unmask(EncodedKeys.PACKAGE_SUFFIX));
    }

    /**
     * Returns 867 only when the installed version code is 867 and the version name ends with
     * "(867)"; any other code, a mismatched name or a lookup failure gives 0.
     */
    public int getVersionCode() {

        try {
            String pkg = getPackageName();
            int flags = 0;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, flags);
            int versionCode;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // The long version code is cast to int from API 28 on; older versions use the int
                // field.
                versionCode = (int) packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }

            if (versionCode == 867) {
                if (getVersionName().endsWith("(" + versionCode + ")")) {
                    return versionCode;
                }
            }

        } catch (Exception ignored) {
        }

        return 0;
    }

    BigDecimal getZeroAmount() {

        if(zeroAmount == null) {

            // Built once as 0.00, with scale 2, so amounts compare and print with two decimals.
            zeroAmount = new BigDecimal("0");
            zeroAmount = zeroAmount.setScale(2, RoundingMode.HALF_UP);

        }
        return zeroAmount;
    }

    /**
     * Returns the trimmed installed version name, or the app_version string when it is blank or
     * the lookup fails.
     */
    public String getVersionName() {

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;

            if(isNotBlank(versionName)) {
                return versionName.trim();
            }

        } catch (Exception ignored) {
        }

        return context.getString(R.string.app_version);
    }

    public boolean hasCameraFeature() {
        String feature;
        // FEATURE_CAMERA_ANY counts front or external cameras on API 17 and later; older versions
        // check only the back camera.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            feature = PackageManager.FEATURE_CAMERA_ANY;
        } else {
            feature = PackageManager.FEATURE_CAMERA;
        }
        return context.getPackageManager().hasSystemFeature(feature);
    }

    BigDecimal getNegativeAmount() {

        if(negativeAmount == null) {

            // Built once as -1.00 with scale 2.
            negativeAmount = new BigDecimal("-1");
            negativeAmount = negativeAmount.setScale(2, RoundingMode.HALF_UP);

        }
        return negativeAmount;
    }

    public int dpToPx(float dp) {
        // The result is truncated to an int, so 1.5 dp at density 1 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public Drawable getThemeDrawable(android.app.Activity activity, int id) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(activity.getResources(), id, activity.getTheme());
    }

    /** The theme colour id as a tint list. */
    public android.content.res.ColorStateList getThemeTint(android.app.Activity activity, int id) {
        return android.content.res.ColorStateList.valueOf(getThemeColor(activity, id));
    }

    /** True for non-blank text made of digits only. */
    public boolean isNumber(String text) {
        // Signs and separators fail, so "-5" and "1.0" are false; " 5" is false because a leading
        // space counts as blank.
        return isNotBlank(text) && text.trim().matches("[0-9]+");
    }

    int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    boolean isNotBlank(String eventKey) {

        boolean result = false;

        if (eventKey != null && !eventKey.startsWith(" ")) {

            eventKey = eventKey.trim();

            if (!eventKey.isEmpty() && !eventKey.equals("null")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Drops a zero fraction: "12.00" gives "12", "12.50" stays "12.50", while "12.5.1", "12." and
     * "12.ab" give null; text without a dot is returned unchanged.
     */
    String trimDecimal(String amount) {

        if (isNotBlank(amount) && amount.contains(".")) {

            String[] split = amount.split("\\.");
            if (split.length == 2) {

                try {
                    int fraction = Integer.parseInt(split[1]);
                    return split[0] + (fraction > 0 ? "." + split[1] : "");

                } catch (Exception ignored) {

                }

            }

            // Reached when the text does not split into exactly two parts or the fraction is not
            // an int.
            amount = null;
        }

        return amount;
    }

    /**
     * Gives the literal text "null", not a null reference, for blank input.
     */
    String nullIfBlank(String text) {
        return isNotBlank(text) ? text : "null";
    }

    /**
     * If allUpperCase is true, all text is upper-cased; otherwise only the first character is, so "ab"
     * gives "Ab". Blank input gives null.
     */
    String capitalize(String input, boolean allUpperCase) {

        if(isNotBlank(input)) {

            if(allUpperCase) {

                input = input.toUpperCase();

            } else {

                String first = input.substring(0, 1).toUpperCase(), rest = input.substring(1);
                input = first + rest;

            }
        } else {
            input = null;
        }

        return input;
    }

    int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Empties originList after copying, so the caller's list is cleared; a null element throws on
     * unboxing.
     */
    public int[] toIntArray(ArrayList<Integer> originList) {

        int size = originList.size(), index = 0;
        int[] values = new int[size];

        for(int value: originList) {
            values[index++] = value;
        }

        originList.clear();
        return values;
    }

    String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Returns 0 for blank or unparsable text, so " 42", which starts with a space, also gives 0.
     */
    int parseIntSafe(String text) {
        int result = 0;
        if(isNotBlank(text)) {
            try {
                result = Integer.parseInt(text.trim());
            } catch (Exception ignored) {
            }
        }
        return result;
    }

}
