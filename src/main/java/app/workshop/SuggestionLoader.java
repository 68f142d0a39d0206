package app.workshop;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

/** Implements suggestion list loading in a secondary thread. */
public class SuggestionLoader implements Runnable {

    /** Adapter that receives the loaded suggestions. */
    public final EntryDialog.SuggestionAdapter adapter;

    /** Column whose distinct values are offered as suggestions. */
    public final String column;

    /** Creates a secondary thread instance that loads suggestion lists in background. */
    public SuggestionLoader (EntryDialog.SuggestionAdapter adapter, String column) {
        // set parameters
        this.adapter = adapter;
        this.column = column;
    }

    /** Executes suggestion list loading. */
    @Override
    public void run () {
        // create handler for message sent after suggestion list loading is finished
        Handler msgHandler = new Handler(this.adapter.owner.looper) {
            @Override
            public void handleMessage (Message msg) {
                Bundle data = msg.getData();
                // The key must match the one used when the result is put into the bundle below.
                String[] suggestions = data.getStringArray("userdata");
                // check if array elements exist
                if (suggestions != null && suggestions.length > 0) {
                    // connect the loaded suggestions ...
                    adapter.editor = (androidx.appcompat.widget.AppCompatAutoCompleteTextView) ((LinearLayout) adapter.row).getChildAt(2);
                    // ... to its corresponding view if it exists
                    if (adapter.editor != null) {
                        adapter.editor.setOnClickListener(adapter.self);
                        adapter.values = suggestions;
                        // Both fields start as the same full array, so filtering begins from every
                        // loaded value.
                        adapter.matches = suggestions;
                        // refresh the adapter
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // prepare message for suggestion list loading
        Message msg = msgHandler.obtainMessage();
        Bundle data = new Bundle();
        // execute list loading
        ShopDatabase dbHelper = this.adapter.owner.database;
        ArrayList<String> suggestions = new ArrayList<>();
        ArrayList<String> deposits = new ArrayList<>();
        // Deposit values are read for every column but used only when the column is "deposit".
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery("SELECT DISTINCT(deposit) FROM deposit WHERE deposit IS NOT NULL AND deleted = 0;", null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                String value = dbHelper.trimToNull(cursor.getString(0));
                if (dbHelper.isPresent(value)) {
                    deposits.add(value);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        String[] depositValues = deposits.toArray(new String[0]);
        // For "deposit" the deposit table wins when it yields any value; otherwise the userdata
        // column is queried as for any other column.
        if (this.column.equals("deposit") && depositValues.length > 0) {
            suggestions.addAll(Arrays.asList(depositValues));
        } else {
            // The column name is concatenated into the SQL, so it must be an existing userdata
            // column.
            Cursor columnCursor = dbHelper.getReadableDatabase()
                    .rawQuery("SELECT DISTINCT(" + this.column
                    + ") FROM userdata WHERE uid IS NOT NULL AND enter IS NOT NULL AND " + this.column
                    + " IS NOT NULL AND deleted = 0 ORDER by " + this.column + " ASC;", null);
            int columnCount = columnCursor.getCount();
            if (columnCount > 0) {
                columnCursor.moveToFirst();
                for (int i = 0; i < columnCount; i++) {
                    // DISTINCT compares stored values; formatting can turn two different stored
                    // values into equal ones, which the duplicate check below drops.
                    String value = dbHelper.trimToNull(columnCursor.getString(0));
                    switch (this.column) {
                        case "serial":
                        case "name":
                            // serial and name are formatted with true, every other column with
                            // false.
                            value = dbHelper.formatter.capitalize(value, true);
                            break;
                        case "deposit":
                            value = dbHelper.formatter.capitalize(value, false);
                            break;
                        default:
                            value = dbHelper.formatter.capitalize(value, false);
                            break;
                    }
                    // skip empty values and duplicates
                    if (dbHelper.isPresent(value) && !suggestions.contains(value)) {
                        suggestions.add(value);
                    }
                    columnCursor.moveToNext();
                }
            }
            columnCursor.close();
        }
        // bind the result to the message handler
        data.putStringArray("userdata", suggestions.toArray(new String[0]));
        msg.setData(data);
        msgHandler.sendMessage(msg);
    }
}
