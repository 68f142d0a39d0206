/*
 * Holds the four user keys in record order; LoadUsersTask and UserAddTask read record fields by
 * these positions.
 */
package app.db.columns;

import android.provider.BaseColumns;

public class UserColumns implements BaseColumns {
    public static final String[] columns = {
            "uid", "username", "password", "permission",
    };
}
