/*
 * Stores and reads the app's settings through an EncryptedPreferences wrapper over the default
 * SharedPreferences, and caches arrays of resource ids that other screens share. Each constructor
 * builds the text codec and device helper first, then assigns preferences, then builds the cipher
 * through createCipher, whose failure path needs preferences already set. Every setter writes
 * through prefsEditor.edit() and then applies the raw editor, swallowing any failure; the string
 * setters trim non-blank input first. Derived values such as the initials, the public token, the
 * app strings and the label arrays stay cached in fields until resetCache sets them back to null.
 */
package app.workshop;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.EncodedKeys;
import app.common.PhoneChars;
import app.util.StringHolder;
import com.renlenia.mobileworkshop.R;

import encryptedprefs.EncryptedEditor;
import encryptedprefs.EncryptedPreferences;
import encryptedprefs.PreferenceCipher;

public class AppPrefs {

    private final Context context;
    /**
     * Holds trustedOwnerIds, which isInstalledFromStore checks against the stored owner id.
     */
    private final StringHolder pageStore;
    public final TextCodec stringCipher;
    private final androidx.appcompat.app.AppCompatActivity activity;
    public final DeviceInfo deviceInfo;
    /**
     * Decoded once at construction from EncodedKeys.PREFS_SUFFIX, so stringCipher must already
     * exist.
     */
    public final String packageSuffix;
    private final SharedPreferences preferences;
    public final EncryptedPreferences prefsEditor;
    /**
     * Read once when the object is built, so a later change in camera features is not seen.
     */
    final boolean hasCamera;

    //cachedValues
    String[] appStrings, languageOptions, languageCodes;
    /**
     * Cached by createCipher; it stays null after a failed build and after resetCache.
     */
    PreferenceCipher preferenceCipher;
    /**
     * Both are filled on first use by getPublicToken and getInitials; null means not yet computed.
     */
    String publicTokenCache, initialsCache;
    private int fontIndexCache;
    /**
     * Filled lazily here or by callers such as BottomSheetController, which store their id tables
     * here so every holder of this AppPrefs shares them; a null entry is rebuilt on next use.
     */
    public int[] userViewIds, userLabelResIds, optionViewIds, reportOptionIds, toolbarIconIds, toolbarTitleIds, optionHintIds, summaryDataTitleIds, summaryRevenueTitleIds, userLabelIds, searchButtonIds, userIconIds, userTypeIds, userStatusIds, userColorIds, userSizeIds, userOrderIds, userPriceIds, accountOptionIds, fileOptionIds, fontSizeValues, fontSizes;
    // each caller's own cache: Main's permission labels, EditDialog's encodings and language labels,
    // FilterDialog's field labels, the price/cost label columns
    public int[] permissionIds, encodingOptions, languageLabelIds, filterLabelIds, priceColumnCache, userCache, labelCache;
    public String[] countKeys;
    public int itemCount;

    /**
     * Activity constructor: if the cipher cannot be built, createCipher finishes this activity.
     */
    public AppPrefs(androidx.appcompat.app.AppCompatActivity activity) {
        this.activity = activity;
        // The base context of the activity, used for resources, the package manager and
        // preferences.
        context = activity.getBaseContext();
        pageStore = new StringHolder();
        stringCipher = new TextCodec(context);
        deviceInfo = new DeviceInfo(context);
        packageSuffix = stringCipher.decodeBase64(stringCipher.unmask(EncodedKeys.PREFS_SUFFIX));
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // preferences must be assigned before this call, because the failure path in createCipher
        // clears it. If createCipher fails, the null preferenceCipher is passed in.
        prefsEditor = new EncryptedPreferences(preferences, createCipher());
        hasCamera = deviceInfo.hasCameraFeature();
    }

    /**
     * Context-only constructor with no activity, so a cipher failure only clears the preferences.
     */
    public AppPrefs(Context context) {
        this.context = context;
        activity = null;
        pageStore = new StringHolder();
        stringCipher = new TextCodec(context);
        deviceInfo = new DeviceInfo(context);
        packageSuffix = stringCipher.decodeBase64(stringCipher.unmask(EncodedKeys.PREFS_SUFFIX));
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = new EncryptedPreferences(preferences, createCipher());
        hasCamera = deviceInfo.hasCameraFeature();
    }

    /**
     * True when the installer package matches either decoded store name, ignoring case, or when
     * the stored owner id equals an entry of pageStore.trustedOwnerIds.
     */
    public boolean isInstalledFromStore() {

        String store = stringCipher.decodeBase64(stringCipher.unmask(EncodedKeys.INSTALLER_PRIMARY));

        // Both decoded names must be non-blank before the installer is even asked for.
        if (isNotBlank(store)) {
            String altStore = stringCipher.decodeBase64(stringCipher.unmask(EncodedKeys.INSTALLER_SECONDARY));
            if (isNotBlank(altStore)) {
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                // A null or blank installer skips the store comparison and falls through to the
                // owner id check.
                if (isNotBlank(installer)) {
                    String[] sourceList = {store, altStore};
                    for (String entry : sourceList) {
                        if (entry.equalsIgnoreCase(installer)) {
                            return true;
                        }
                    }
                }
            }
        }

        // an owner id listed in the holder counts as a store install as well
        String userOverride = getOwnerId();
        String[] installSources = pageStore.trustedOwnerIds;
        for (String entry : installSources) {
            // The owner id must be non-blank, so a missing or "null" owner id never matches.
            if (isNotBlank(userOverride) && userOverride.equals(entry)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gives two upper-case letters built from profile 0, cached until resetCache; "Mobile
     * Workshop" gives "MW", "shop" gives "SH", and a single character "x" gives "MX".
     */
    public String getInitials() {

        if (initialsCache == null) {

            // The default is set before the try, so a null profile or any other exception leaves
            // this value as the cached result.
            initialsCache = "MW";
            try {
                StringBuilder initials = new StringBuilder();
                String profile = getWorkshopProfile(0).trim().replace("  ", "");
                String[] names = profile.split(" ");

                String initialsCompose;
                // One word of two or more characters uses its first two characters; one character
                // gets the default's first letter in front of it.
                if (names.length < 2) {
                    if (profile.length() > 1) {
                        initialsCompose = profile.substring(0, 2);
                    } else {
                        StringBuilder def = new StringBuilder();
                        def.append(initialsCache.charAt(0));
                        def.append(names[0]);
                        initialsCompose = def.toString();
                    }
                } else {
                    // With two or more words, only the first letters of the first two words are
                    // used.
                    StringBuilder def = new StringBuilder();
                    def.append(names[0].charAt(0));
                    def.append(names[1].substring(0, 1));
                    initialsCompose = def.toString();
                }
                initialsCache = initialsCompose;
                initialsCache = initialsCache.toUpperCase();
                return initials.append(initialsCache).toString();

            } catch (Exception ignored) {
            }
        }

        return initialsCache;
    }

    public void clearConsumeToken(String itemName) {

        if (isNotBlank(null)) {
            throw new NullPointerException();
        }
        EncryptedEditor editor = prefsEditor.edit();
        editor.putString("Y29uc3VtZVRva2Vu", null);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills six slots stepping by two from 10, giving 10, 12, 14, 16, 18, 20, built once until
     * resetCache.
     */
    public int[] buildFontSizes() {

        if (fontSizeValues == null) {
            fontSizeValues = new int[6];
            int startValue = 10;
            for (int i = 0; i < 6; ++i) {
                if (startValue > 20) {
                    break;
                }
                fontSizeValues[i] = startValue;
                startValue += 2;
            }
        }

        return fontSizeValues;
    }

    public void setInAppBilling(boolean enable) {
        EncryptedEditor editor = prefsEditor.edit();
        editor.putBoolean("aXNJbkFwcEJpbGxpbmc", enable);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    public void setLastAdminId(int adminId) {
        EncryptedEditor editor = prefsEditor.edit();
        // Values below 1 are clamped, so 0 or -5 are stored as 1.
        editor.putInt("bGFzdEFkbWluSWQ", Math.max(adminId, 1));
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * The timestamp goes through editor.cipher.encryptLong and then a direct putString, not through the editor's
     * setters. If that step fails, the write is skipped but apply still runs.
     */
    public void setLastEdited(long timestamp) {
        EncryptedEditor editor = prefsEditor.edit();
        try {
            editor.rawEditor.putString("bGFzdEVkaXRlZA", editor.cipher.encryptLong(timestamp));
        } catch (Exception ignored) {
        }
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    public void setLogoFlag(boolean enable) {
        EncryptedEditor editor = prefsEditor.edit();
        editor.putBoolean("aXNOVkxvZ28", enable);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-blank input is trimmed; blank input, including text starting with a space, is stored
     * exactly as given.
     */
    void setOrderId(String itemNames) {
        if (isNotBlank(itemNames)) {
            itemNames = itemNames.trim();
        }
        EncryptedEditor editor = prefsEditor.edit();
        editor.putString("b3JkZXJJZA", itemNames);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    void setOrderSign(String itemName) {
        if (isNotBlank(itemName)) {
            itemName = itemName.trim();
        }
        EncryptedEditor editor = prefsEditor.edit();
        editor.putString("b3JkZXJTaWdu", itemName);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    public void setOwnerId(String itemName) {
        if (isNotBlank(itemName)) {
            itemName = itemName.trim();
        }
        EncryptedEditor editor = prefsEditor.edit();
        editor.putString("b3duZXJJZA", itemName);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    public void setPrinterAddress(String value) {
        if (isNotBlank(value)) {
            value = value.trim();
        }
        EncryptedEditor editor = prefsEditor.edit();
        editor.putString("cHJpbnRlckFkZHJz", value);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * publicTokenCache is not cleared here, so getPublicToken keeps its old value until resetCache
     * runs.
     */
    void setPublicToken(String mintString) {
        if (isNotBlank(mintString)) {
            mintString = mintString.trim();
        }
        EncryptedEditor editor = prefsEditor.edit();
        editor.putString("cHVibGljVG9rZW4", mintString);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    public void setPurchaseToken(String itemName) {
        if (isNotBlank(itemName)) {
            itemName = itemName.trim();
        }
        EncryptedEditor editor = prefsEditor.edit();
        editor.putString("cHVyY2hhc2VUb2tlbg", itemName);

        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    public void setSavedLogin(boolean enable) {
        EncryptedEditor editor = prefsEditor.edit();
        editor.putBoolean("aXNTYXZlZExvZ2lu", enable);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    public void setShowScanner(boolean enable) {
        EncryptedEditor editor = prefsEditor.edit();
        editor.putBoolean("aXNTaG93U2Nhbm5lcg", enable);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Each profile slot has its own key, made of a fixed prefix and the index in parentheses, and
     * read back by getWorkshopProfile with the same key.
     */
    public void setWorkshopProfile(int index, String input) {
        if (isNotBlank(input)) {
            input = input.trim();
        }
        EncryptedEditor editor = prefsEditor.edit();
        String keyName = "d29ya3Nob3BQcm9maWxl(" + index + ")";
        editor.putString(keyName, input);
        try {
            editor.rawEditor.apply();
        } catch (Exception ignored) {
        }
    }

    public boolean isWrapText() {
        return prefsEditor.getBoolean("aXNXcmFwVGV4dA", false);
    }

    /**
     * The array is built once in field order; slot 13 holds the price or cost label according to
     * isPriceMode at build time, so a later mode change needs getPriceColumns or resetCache.
     */
    public int[] getUserLabelIds() {

        if (userLabelResIds == null) {
            userLabelResIds = new int[]{
                    R.string.user_id,
                    R.string.user_name,
                    R.string.user_address,
                    R.string.user_contact,
                    R.string.user_device,
                    R.string.user_serial,
                    R.string.user_contents,
                    R.string.user_complaints,
                    R.string.user_enter,
                    R.string.user_finished,
                    R.string.user_damaged,
                    R.string.user_warranty,
                    R.string.user_notes,
                    isPriceMode() ? R.string.user_price : R.string.user_cost,
                    R.string.user_deposit,
                    R.string.user_modal,
                    R.string.user_revenue,
                    R.string.user_commission,
                    R.string.user_total,
                    R.string.user_balance,
                    R.string.user_exit,
                    R.string.user_oid,
                    R.string.user_officer
            };
        }

        return userLabelResIds;
    }

    /** The user field labels with price or cost as now set; priceColumnCache = null rebuilds them. */
    public int[] getPriceColumns() {
        if (priceColumnCache == null) {
            // Dropping the label cache forces getUserLabelIds to read isPriceMode again.
            userLabelResIds = null;
            priceColumnCache = getUserLabelIds();
        }
        return priceColumnCache;
    }

    /** This device's code, the owner of the rows it writes: never null, without '/'. */
    public String getDeviceCode() {
        // ANDROID_ID is used when non-blank, otherwise the device model.
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return (isNotBlank(id) ? id.trim() : android.os.Build.MODEL).replace("/", "");
    }

    /**
     * Clears the derived caches so they are rebuilt from current settings and resources;
     * priceColumnCache and the per-caller arrays declared beside it are not touched here.
     */
    public void resetCache() {

        appStrings = null;
        languageOptions = null;
        preferenceCipher = null;

        initialsCache = null;
        publicTokenCache = null;
        languageCodes = null;
        toolbarIconIds = null;
        toolbarTitleIds = null;
        optionHintIds = null;
        summaryDataTitleIds = null;
        summaryRevenueTitleIds = null;
        fileOptionIds = null;
        userLabelResIds = null;
        userViewIds = null;
        optionViewIds = null;
        reportOptionIds = null;
        userLabelIds = null;
        searchButtonIds = null;
        userIconIds = null;
        userTypeIds = null;
        userStatusIds = null;
        userColorIds = null;
        userSizeIds = null;
        userOrderIds = null;
        fontSizeValues = null;
        userPriceIds = null;
    }

    /**
     * Returns a cleaned number, or null when the input is blank, not numeric after cleaning, zero
     * or too large for a long.
     */
    public String normalizePhone(String rawPhone) {

        if (isNotBlank(rawPhone)) {
            // Profile slot 4 always yields a value, either stored or the default app string.
            String countryCode = getWorkshopProfile(4);
            countryCode = countryCode.replaceAll("\\+", "");
            // the country code prefix is replaced by a leading 0
            String result = rawPhone.trim().toLowerCase().replace("+" + countryCode, "0");
            for (String c : PhoneChars.REMOVABLE) {
                result = result.replace(c, "");
            }

            try {
                // leading '+' signs are stripped only for the numeric check
                String temp = result;
                // Each pass strips one leading '+' and restarts the scan, so "++812" is checked as
                // "812" while result keeps its '+' signs.
                if (result.startsWith("+")) {
                    for (int i = 0; i < temp.length(); i++) {
                        if (temp.startsWith("+")) {
                            temp = temp.substring(i);
                            i = 0;
                        }
                    }
                }
                long phoneValue = Long.parseLong(temp);
                // A value of zero, such as "000", is rejected.
                if (phoneValue > 0) {
                    return result;
                }
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    public int getEncodingIndex() {
        return prefsEditor.getInt("ZW5jb2RpbmdJbmRleA", 0);
    }

    /**
     * Builds preferenceCipher from the first six characters of the encoded, trimmed, lower-cased package
     * name. On failure it clears all preferences, finishes the activity if one is held, and
     * returns null.
     */
    private PreferenceCipher createCipher() {
        // Built once; later calls return the cached cipher, or retry if the last build failed.
        if (preferenceCipher == null) {
            try {
                String packageName = context.getPackageName().trim().toLowerCase();
                // Base64 text shorter than six characters throws here and takes the failure path.
                preferenceCipher = new PreferenceCipher(stringCipher.encodeBase64(packageName).substring(0, 6));
            } catch (Exception ignored) {
                if (preferences != null) {
                    // Stored values cannot be read without a cipher, so every preference is
                    // cleared.
                    preferences.edit().clear().apply();
                }
                if (activity != null) {
                    activity.finish();
                }
            }

        }
        return preferenceCipher;
    }

    public int getFontIndex() {
        // Defaults to 1, which computeTextSize maps to a 40 dp base.
        return prefsEditor.getInt("Zm9udEluZGV4", 1);
    }

    public int getLanguageIndex() {
        return prefsEditor.getInt("bGFuZ3VhZ2VJbmRleA", 0);
    }

    public String getOrderId() {
        return prefsEditor.getString("b3JkZXJJZA", null);
    }

    public String getOwnerId() {
        return prefsEditor.getString("b3duZXJJZA", null);
    }

    /**
     * The stored token is passed through stringCipher.buildPath once and the result is cached.
     */
    public String getPublicToken() {
        if (publicTokenCache == null) {
            String mint = prefsEditor.getString("cHVibGljVG9rZW4", null);
            publicTokenCache = stringCipher.buildPath(mint);
        }
        return publicTokenCache;
    }

    public String[] getAllProfiles() {
        // One profile per default app string, so six entries, each stored or its default.
        int count = getAppStrings().length;
        String[] profiles = new String[count];
        for (int i = 0; i < count; i++) {
            profiles[i] = getWorkshopProfile(i);
        }
        return profiles;
    }

    public String getAppString(int resId) {
        return context.getString(resId);
    }

    public String[] getLanguageOptions() {
        if (languageOptions == null) {
            // Index 0 is null; the other entries are language tags.
            languageOptions = new String[]{null, "en", "id"};
        }
        return languageOptions;
    }

    /**
     * Adds three separately converted dp values: the font level's base, index times 3, and 5; font
     * index 2 with index 1 on a density of 2 gives 90 + 6 + 10 = 106 px.
     */
    public int computeTextSize(int index) {

        int fontLevel = getFontIndex();
        int fontSize;

        switch (fontLevel) {

            case 1:
                fontSize = 40;
                break;
            case 2:
                fontSize = 45;
                break;
            case 3:
                fontSize = 50;
                break;
            case 4:
                fontSize = 55;
                break;
            case 5:
                fontSize = 60;
                break;

            // Font index 0 or any value outside 1 to 5 falls back to 35 dp.
            default:
                fontSize = 35;
        }

        int baseSize = deviceInfo.dpToPx(fontSize);

        int increment = deviceInfo.dpToPx(index * 3);

        int offset = deviceInfo.dpToPx(5);

        return baseSize + increment + offset;

    }

    public boolean isPriceMode() {
        return prefsEditor.getBoolean("aXNDb3N0QXNQcmljZQ", false);
    }

    public boolean isInAppBilling() {
        return prefsEditor.getBoolean("aXNJbkFwcEJpbGxpbmc", false);
    }

    public boolean isLogoEnabled() {
        return prefsEditor.getBoolean("aXNOVkxvZ28", false);
    }

    public boolean isPaperCut() {
        return prefsEditor.getBoolean("aXNQYXBlckN1dA", false);
    }

    public boolean isPosBarcode() {
        return prefsEditor.getBoolean("aXNQb3NCYXJjb2Rl", false);
    }

    public boolean isReadThemeEnabled() {
        return prefsEditor.getBoolean("aXNSZWRUaGVtZQ", false);
    }

    public boolean isSavedLogin() {
        return prefsEditor.getBoolean("aXNTYXZlZExvZ2lu", false);
    }

    public boolean isShowScanner() {
        return prefsEditor.getBoolean("aXNTaG93U2Nhbm5lcg", false);
    }

    /**
     * A stored non-blank value wins; otherwise the default app string at that index, or null once
     * the index passes the six defaults.
     */
    public String getWorkshopProfile(int index) {

        String[] strings = getAppStrings();
        String keyName = "d29ya3Nob3BQcm9maWxl(" + index + ")";
        String value = prefsEditor.getString(keyName, null);

        if (isNotBlank(value)) {
            return value;

        } else if (index < strings.length) {
            return strings[index];
        }

        return null;
    }

    /**
     * Order sets the profile index: 0 name, 1 company, 2 country, 3 year, 4 the value
     * normalizePhone uses as country code, 5 note message.
     */
    private String[] getAppStrings() {
        if (appStrings == null) {
            appStrings = new String[]{
                    getAppString(R.string.app_name),
                    getAppString(R.string.app_company),
                    getAppString(R.string.app_country),
                    getAppString(R.string.app_year),
                    getAppString(R.string.app_plus),
                    getAppString(R.string.setting_workshop_note_message)
            };
        }

        return appStrings;
    }

    /**
     * Blank means null, starting with a space, empty after trimming, or the literal text "null";
     * so " abc" counts as blank.
     */
    final boolean isNotBlank(String value) {

        boolean result = false;

        if (value != null && !value.startsWith(" ")) {

            String trimmed = value.trim();

            if (!trimmed.isEmpty() && !trimmed.equals("null")) {
                result = true;
            }
        }

        return result;
    }

}
