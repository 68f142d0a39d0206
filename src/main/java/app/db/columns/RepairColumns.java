/*
 * Holds two ordered key lists for repair records: columns with all 23 keys, and detailColumns,
 * which leaves out uid, oid and the seven keys from cost to balance.
 */
package app.db.columns;

import android.provider.BaseColumns;

public class RepairColumns implements BaseColumns {
    public static final String[] columns = {
            "uid",      "name",     "address",    "contact",  "device",
            "serial",   "contents", "complaints", "enter",    "finished",
            "damaged",  "warranty", "notes",      "cost",     "deposit",
            "modal",    "revenue",  "commission", "total",    "balance",
            "exit",     "oid",      "officer",
    };
    /**
     * Shared keys keep their relative order, but their indexes differ from columns: officer is 13
     * here and 22 there.
     */
    public static final String[] detailColumns = {
            "name",     "address",  "contact",    "device",   "serial",
            "contents", "complaints", "enter",    "finished", "damaged",
            "warranty", "notes",    "exit",       "officer",
    };

}
