package app.common;

/** Characters AppPrefs.normalizePhone strips from a phone number. */
public class PhoneChars {
    public static final String[] REMOVABLE = {" ", "-", ".", "(", ")"};
}
