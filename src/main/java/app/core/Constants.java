package app.core;

public class Constants {
    /** Lower-case prefixes that clear a contact or filter input (EntryDialog, FilterDialog): none. */
    public static final String[] FORBIDDEN_PREFIXES = {};
}
