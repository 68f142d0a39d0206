/*
 * Answers two yes/no checks from values held in AppPrefs: whether the app counts as activated, and
 * whether the stored version data matches the running build. Both require a store install. Both
 * rely on isNotBlank, which rejects null, text starting with a space, empty text and the literal
 * "null".
 */
package app.workshop;

public class LicenseValidator {
    public final AppPrefs prefs;
    public final DeviceInfo appInfo;

    public LicenseValidator(AppPrefs prefs) {
        this.prefs = prefs;
        this.appInfo = prefs.deviceInfo;
    }

    public boolean isActivated() {
        boolean result = false;
        // Activation needs the owner id to pass matchesStoredId, the order id to contain the
        // package suffix, and two more stored strings to be non-blank.
        if (prefs.isInstalledFromStore() && matchesStoredId(prefs.getOwnerId())) {
            if (isNotBlank(prefs.getOrderId()) && isNotBlank(prefs.packageSuffix) && prefs.getOrderId().contains(prefs.packageSuffix)) {
                if (isNotBlank(prefs.prefsEditor.getString("b3JkZXJTaWdu", null)) && isNotBlank(prefs.prefsEditor.getString("cHVyY2hhc2VUb2tlbg", null))) {
                    result = true;
                }
            }
        }

        return result;
    }

    public boolean isAppVersionCurrent() {
        boolean result = false;
        try {
            // Any exception raised while reading or comparing these values leaves the result
            // false.
            if (isNotBlank(prefs.getPublicToken()) && isNotBlank(prefs.getOwnerId()) && appInfo.getVersionName().equals(prefs.prefsEditor.getString("YXBwVmVyc2lvbg", null)) && appInfo.getVersionCode() == prefs.prefsEditor.getInt("YXBwQ29kZQ", 0) && prefs.isInstalledFromStore()) {
                result = true;
            }
        } catch (Exception ignored) {

        }

        return result;
    }

    public final boolean isNotBlank(String value) {
        // A leading space fails at once, so " abc" gives false while "abc " is trimmed and gives
        // true.
        if (value != null && !value.startsWith(" ")) {
            value = value.trim();
            return !value.isEmpty() && !value.equals("null");
        } else {
            return false;
        }
    }

    public boolean matchesStoredId(String id) {
        return this.isNotBlank(id) && id.equals(this.prefs.getOwnerId());
    }
}
