package c.h.c.b;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** The app's session state (current screen, signed-in account) and its locale helpers. */
public class a {
    /** Current screen: 0 home, 1 report, 2 files, 3 settings, 4 scanner, 5 accounts, 6 about. */
    public static int c;
    /** Signed-in account uid. */
    public static int b;
    /** Signed-in account name. */
    public static String a_4;
    /** The billing-unavailable notice was shown. */
    public static boolean d_4;
    /** A backup before a schema change or a restore is under way. */
    public static boolean e;
    /** The backup list is loading. */
    public static boolean f;
    /** The app is activated (cached). */
    public static boolean g;

    public static void e(int uid) {
        b = uid;
    }

    /** The device's language code. */
    public static String c() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale b(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** A context whose resources use the given language; null keeps the device's. */
    public static Context d(Context context, String language) {
        if (language == null) return context;
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
