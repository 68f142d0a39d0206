/*
 * Holds the customer table's six column keys in order, plus the _ID and _COUNT names from
 * BaseColumns.
 */
package app.db.columns;

import android.provider.BaseColumns;

public class CustomerColumns implements BaseColumns {
    public static final String[] columns = {
            "name",     "company",  "address",
            "contact",  "code",     "note",
    };

}
