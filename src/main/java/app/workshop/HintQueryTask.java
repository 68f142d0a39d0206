/*
 * Builds the suggestion list for one HintAdapter on a worker thread. It selects the distinct
 * non-null values of one userdata column among the dialog's ids, narrowed by its filterType, then
 * formats and de-duplicates them. The list travels in a Bundle to a Handler on the dialog's
 * looper. There, the anchor row is hidden and disabled when no values or no input are found.
 * Otherwise a hint may be prefilled, the first input to receive results is focused, and the list
 * is installed in the adapter.
 */
package app.workshop;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;
import java.util.Arrays;

public class HintQueryTask implements Runnable {
    public final FilterDialog.HintAdapter adapter;
    public final String column;
    public final int position;

    public HintQueryTask(FilterDialog.HintAdapter adapter, int position, String column) {
        this.adapter = adapter;
        this.position = position;
        this.column = column;
    }

    @Override
    public void run() {
        // The handler is created on the worker thread but bound to the dialog's looper, so
        // handleMessage can change views.
        Handler handler = new Handler(adapter.filterDialog.looper) {
            @Override
            public void handleMessage(Message message) {
                String[] items = message.getData().getStringArray("cmWx0");
                if (items == null || items.length <= 0) {
                    adapter.anchorView.setVisibility(View.GONE);
                    adapter.anchorView.setEnabled(false);
                    return;
                }

                // The input is the third child of the anchor layout. A missing child hides the row
                // the same way as an empty result.
                adapter.autoComplete = (AppCompatAutoCompleteTextView) ((LinearLayout) adapter.anchorView).getChildAt(2);
                if (adapter.autoComplete == null) {
                    adapter.anchorView.setVisibility(View.GONE);
                    adapter.anchorView.setEnabled(false);
                    return;
                }

                adapter.autoComplete.setOnClickListener(adapter.owner);
                adapter.autoComplete.setHint(R.string.filter_hint);

                String[] options = adapter.filterDialog.toolbarViewModel.getOptions();
                String hint;
                if (options != null && options.length > 0) {
                    // Assumes the options array has an entry at this position whenever it is
                    // non-empty.
                    hint = options[position];
                } else {
                    hint = adapter.filterDialog.hintLabels[position];
                }

                ArrayList<String> suggestions = new ArrayList<>(Arrays.asList(items));
                // The prefill is applied only when it is usable and is one of the loaded values.
                if (adapter.filterDialog.isFilled(hint) && suggestions.contains(hint)) {
                    adapter.autoComplete.setText(hint);
                }
                // Only the first adapter to receive results takes focus, because the flag is set
                // just below.
                if (!adapter.filterDialog.hasHintBeenTriggered) {
                    adapter.autoComplete.setFocusable(true);
                    adapter.autoComplete.requestFocus();
                }

                // Both lists get the full set here. Filtering later narrows only filteredItems.
                adapter.allItems = items;
                adapter.filteredItems = items;
                adapter.filterDialog.hasHintBeenTriggered = true;
                adapter.notifyDataSetChanged();
            }
        };
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();

        // Distinct stored values of the column among the listed records
        FilterDialog filterDialog = adapter.filterDialog;
        ShopDatabase db = filterDialog.db;
        int[] ids = filterDialog.ids;
        int filterType = filterDialog.filterType;
        ArrayList<String> values = new ArrayList<>();
        SQLiteDatabase readableDatabase = db.getReadableDatabase();
        // column is inserted straight into the SQL text, so it must name a userdata column.
        String query = new StringBuilder().append("SELECT DISTINCT(").append(column).append(") FROM ")
                .append("userdata").append(" WHERE ").append("uid").append(" IS NOT NULL AND ").append("enter")
                .append(" IS NOT NULL AND ").append(column).append(" IS NOT NULL AND ").toString();
        StringBuilder idClause = new StringBuilder("(");
        int i = 0;
        // For example, ids {4, 9} give "(uid = 4 OR uid = 9)".
        for (int id : ids) {
            if (i > 0) {
                idClause.append(" OR ");
            }
            idClause.append("uid");
            idClause.append(" = ");
            idClause.append(id);
            i++;
        }
        String selection = query + idClause.append(")").toString() + " AND ";
        StringBuilder builder;
        // balance requires balance set, and exit requires exit set. finished requires finished set
        // and exit empty, and progress requires both empty. Any other icon adds no condition.
        // Every branch leaves the text ending in " AND ".
        switch (filterType) {
            case R.drawable.ic_toolbar_balance:
                builder = new StringBuilder().append(selection).append("balance");
                builder.append(" IS NOT NULL AND ");
                selection = builder.toString();
                break;
            case R.drawable.ic_toolbar_exit:
                builder = new StringBuilder().append(selection).append("exit");
                builder.append(" IS NOT NULL AND ");
                selection = builder.toString();
                break;
            case R.drawable.ic_toolbar_finished:
                builder = new StringBuilder();
                builder.append(selection);
                builder.append("finished");
                builder.append(" IS NOT NULL AND ");
                builder.append("exit");
                builder.append(" IS NULL AND ");
                selection = builder.toString();
                break;
            case R.drawable.ic_toolbar_progress:
                builder = new StringBuilder();
                builder.append(selection);
                builder.append("finished");
                builder.append(" IS NULL AND ");
                builder.append("exit");
                builder.append(" IS NULL AND ");
                selection = builder.toString();
                break;
            default:
                break;
        }
        // Continuing the example with the balance filter, the query ends "... (uid = 4 OR uid = 9)
        // AND balance IS NOT NULL AND deleted = 0 ORDER by column ASC;".
        Cursor cursor = readableDatabase.rawQuery(selection + "deleted = 0 ORDER by " + column + " ASC;", null);
        int rowCount = cursor.getCount();
        if (rowCount > 0) {
            cursor.moveToFirst();
            for (int row = 0; row < rowCount; row++) {
                // DISTINCT works on the raw stored values. After trimToNull and formatting, two
                // rows can produce the same text, so duplicates are dropped again here.
                String value = db.trimToNull(cursor.getString(0));
                String formatted;
                // The serial and name columns call capitalize with true, and every other column
                // calls it with false.
                if (!column.equals("serial") && !column.equals("name")) {
                    formatted = db.formatter.capitalize(value, false);
                } else {
                    formatted = db.formatter.capitalize(value, true);
                }
                // Values that db.isPresent rejects are skipped. The first occurrence keeps its
                // place in the ascending order.
                if (db.isPresent(formatted) && !values.contains(formatted)) {
                    values.add(formatted);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        bundle.putStringArray("cmWx0", values.toArray(new String[0]));

        message.setData(bundle);
        handler.sendMessage(message);
    }
}
