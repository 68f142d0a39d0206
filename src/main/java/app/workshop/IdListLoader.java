package app.workshop;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.report.calendar.ScannerRestartTask;
import app.db.columns.RepairColumns;

import com.renlenia.mobileworkshop.R;

/** Searches the repair orders for a query and delivers the matching ids to the
 * {@link SearchBarView} that sent the query. */
public class IdListLoader implements Runnable {

    /** Search bar that sent the query request. */
    public final SearchBarView searchBar;

    /** Search query for current thread instance. */
    public final String query;

    /** Creates an instance in which queries are launched and resulting IDs are discovered. */
    public IdListLoader(SearchBarView searchBar, String query) {
        this.searchBar = searchBar;
        this.query = query;
    }

    /** Executes a filter ID query in a secondary thread. */
    @Override
    public void run() {
        /** Injected listener for data updates. */
        final Handler handler = new Handler(this.searchBar.looper) {
            // Runs on the search bar's looper, so the views are updated on that thread.
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                // Results are stored on the controller before branching, for both the scanner and
                // home paths.
                searchBar.results = data.getIntArray("cmWx0");
                int[] ids = searchBar.results;
                boolean hasResults = ids != null && ids.length > 0;
                // The scanner path takes precedence over home.
                if (searchBar.hasScanner()) {
                    if (hasResults) {
                        searchBar.recordListModel.items = null;
                        searchBar.searchState.scanning = false;
                        // show the found ids
                        searchBar.activity.showItems(ids);
                        // fallback reset if ids are not shown
                        if (!searchBar.searchState.isValidQuery()) {
                            searchBar.reset();
                        }
                    } else {
                        // The scanner is restarted 5000 ms (5 s) after the message.
                        searchBar.dialogHelper.showAlert(R.drawable.ic_action_error, R.string.action_error, searchBar.getStringById(R.string.no_query), false);
                        // retry scanner tool
                        searchBar.scanner.container.postDelayed(new ScannerRestartTask(searchBar.scanner), 5000L);
                    }
                } else if (searchBar.hasHome()) {
                    // No results clear home with an empty array.
                    searchBar.home.reloadUsers(hasResults ? ids : new int[0], false);
                    searchBar.updateButtons();
                }
            }
        };

        String localQuery = this.query;

        // strip the label prefix and leading zeroes from the query
        if (searchBar.isValidQuery(localQuery)) {
            // Only queries starting with the label are treated as ids.
            if (localQuery.startsWith(searchBar.label)) {
                localQuery = localQuery.substring(searchBar.label.length());
                // if filter is left with zeroes, drop them
                for (int i = 0; i < localQuery.length(); i++) {
                    // Drops leading zeros one at a time, e.g. with label "A" the query "A007"
                    // becomes "7"; "A00" becomes "0", which is not a positive id.
                    if (localQuery.startsWith("0")) {
                        localQuery = localQuery.substring(i);
                        i = 0;
                    }
                }
            }
        }

        // flag that indicates if a UID was given in the query
        boolean uidFound = !this.query.equals(localQuery) && searchBar.deviceInfo.parseIntSafe(localQuery) > 0;

        // prepare message for list loading
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();

        // database helper
        ShopDatabase database = searchBar.database;
        String searchText = uidFound ? localQuery : this.query;

        int[] results;

        // Offset between the shown number and the stored uid.
        long idOffset = this.searchBar.recordCountModel.getIdOffset();
        // The selected option is compared against the toolbar drawable ids below.
        int iconResId = this.searchBar.searchState.getIconResId();
        boolean descending = !this.searchBar.searchState.ascending;

        SQLiteDatabase db = database.getReadableDatabase();
        String escapedText = database.escapeQuotes(searchText);

        String patternQuery = "SELECT uid FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND ";
        // build query pattern for uid
        if (uidFound) {
            // Example: offset 1000 and query 1007 search uid 7; a number at or below the offset
            // searches uid 0.
            long uid = database.formatter.parseIntSafe(escapedText);
            // subtract the offset from the uid
            if (idOffset > 0) {
                if (uid > idOffset) {
                    uid -= idOffset;
                } else {
                    // reset uid if outcome is too low
                    uid = 0;
                }
            }
            patternQuery += "uid" + " = " + uid + " AND ";
        } else {
            StringBuilder builder = new StringBuilder();
            // match the text in every detail column
            for (String column : RepairColumns.detailColumns) {
                builder.append(column)
                        .append(" LIKE ")
                        .append("'%").append(escapedText).append("%'");
                // " OR " follows every column except "officer", so "officer" must be the last
                // entry of detailColumns.
                if (!column.equals("officer")) {
                    builder.append(" OR ");
                }
            }
            // The OR chain is placed in parentheses so the AND terms before and after it apply to
            // every alternative.
            String columnTerms = builder.toString();
            // close up the generated filter parentheses
            patternQuery = "SELECT DISTINCT(uid) FROM userdata WHERE (uid IS NOT NULL AND enter IS NOT NULL AND (" +
                    columnTerms + ")) AND ";
        }
        // restrict results to the selected toolbar option
        switch (iconResId) {
            // items with a balance
            case R.drawable.ic_toolbar_balance:
                // balance, exit and finished select only orders where those columns are set or
                // unset.
                patternQuery += "balance" + " IS NOT NULL AND ";
                break;
            // items with an exit date
            case R.drawable.ic_toolbar_exit:
                patternQuery += "exit" + " IS NOT NULL AND ";
                break;
            // finished items without exit date
            case R.drawable.ic_toolbar_finished:
                patternQuery += "finished" + " IS NOT NULL AND " + "exit" + " IS NULL AND ";
                break;
            // unfinished items without exit date
            case R.drawable.ic_toolbar_progress:
                patternQuery += "finished" + " IS NULL AND " + "exit" + " IS NULL AND ";
                break;
            // get all items in database
            default:
                break;
        }
        // add deleted = 0 term
        patternQuery += "deleted" + " = 0 ORDER BY ";
        // order column according to the selected toolbar option
        switch (iconResId) {
            // order by balance
            case R.drawable.ic_toolbar_balance:
                // The sort column follows the same option as the filter above, with uid as the
                // default.
                patternQuery += "balance";
                break;
            // order by exit date
            case R.drawable.ic_toolbar_exit:
                patternQuery += "exit";
                break;
            // order by finish date
            case R.drawable.ic_toolbar_finished:
                patternQuery += "finished";
                break;
            // order by entry date
            case R.drawable.ic_toolbar_progress:
                patternQuery += "enter";
                break;
            // order by uid
            default:
                patternQuery += "uid";
                break;
        }

        // Keeps the column and the direction apart in the SQL.
        patternQuery += " ";
        // sort direction
        patternQuery += descending ? "DESC" : "ASC";
        // close off the query
        patternQuery += ";";
        // run the query
        Cursor cursor = db.rawQuery(patternQuery, null);
        // get number of repair orders found
        int rowCount = cursor.getCount();
        if (rowCount > 0) {
            // Sized to the row count, so the loop below fills every slot.
            results = new int[rowCount];
        } else {
            results = new int[0];
        }
        // handle database query results only if exist
        if (rowCount > 0) {
            cursor.moveToFirst();
            // read the uid of every row
            for (int i = 0; i < rowCount; i++) {
                // Column 0 holds the uid for both query forms.
                results[i] = cursor.getInt(0);
                cursor.moveToNext();
            }
        }
        cursor.close();

        // return resulting array
        data.putIntArray("cmWx0", results);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
