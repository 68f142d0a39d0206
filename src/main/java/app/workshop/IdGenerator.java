/*
 * Builds a display ID from a number: the user's initials, then zeros that pad the digits to the
 * ten-digit width of Integer.MAX_VALUE, then the digits.
 */
package app.workshop;

/** Formats numeric IDs with a prefix and zero padding. */
public class IdGenerator {

    public final AppPrefs settings;


    public IdGenerator(AppPrefs prefs) {
        this.settings = prefs;
    }

    public String formatId(long number) {
        String raw = String.valueOf(number);
        raw = nullToDash(raw);
        String id;
        StringBuilder prefix = new StringBuilder();
        if (settings.isNotBlank(raw)) {
            prefix.append(settings.getInitials());
            // Integer.MAX_VALUE has 10 digits; 42 with initials AB gives AB0000000042, and numbers
            // with 10 or more digits get no zeros.
            int length = String.valueOf(Integer.MAX_VALUE).length();
            int count = length - raw.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    prefix = prefix.append(0);
                }
            }
        }
        id = prefix.toString() + raw;
        return id;
    }

    /**
     * Returns a dash for null, text starting with a space, blank text or the word null; otherwise
     * the trimmed text.
     */
    public String nullToDash(String text) {
        boolean valid = true;
        if (text == null || text.startsWith(" ")) {
            valid = false;
        } else {
            text = text.trim();
            if (text.isEmpty() || text.equals("null")) {
                valid = false;
            }
        }
        return valid ? text.trim() : "-";
    }
}
