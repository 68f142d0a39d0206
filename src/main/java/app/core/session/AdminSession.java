package app.core.session;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** The app's session state (current screen, signed-in account) and its locale helpers. */
public class AdminSession {
    /** Current screen: 0 home, 1 report, 2 files, 3 settings, 4 scanner, 5 accounts, 6 about. */
    public static int currentScreen;
    /** Signed-in account uid. */
    public static int currentAdminId;
    /** Signed-in account name. */
    public static String currentAdminName;
    /** The billing-unavailable notice was shown. */
    public static boolean billingNoticeShown;
    /** A backup before a schema change or a restore is under way. */
    public static boolean backupUnderWay;
    /** The backup list is loading. */
    public static boolean backupListLoading;
    /** The app is activated (cached). */
    public static boolean activated;

    public static void selectAdmin(int uid) {
        currentAdminId = uid;
    }

    /** The device's language code. */
    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** A context whose resources use the given language; null keeps the device's. */
    public static Context wrapContext(Context context, String language) {
        if (language == null) return context;
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
