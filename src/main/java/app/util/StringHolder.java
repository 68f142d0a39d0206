package app.util;

/**
 * The array reference is final but its single slot can still be reassigned, including from
 * anonymous classes.
 */
public class StringHolder {
    public final String[]
            value = new String[1];

    /** Owner ids that count as a store install: none. */
    public final String[] trustedOwnerIds = {};
}
