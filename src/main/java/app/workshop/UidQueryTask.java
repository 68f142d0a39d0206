/*
 * Finds the uids in userdata that match a caller-given filter clause and a status chosen by
 * filterDialog.filterType. It keeps only uids also present in filterDialog.ids, in query order.
 * The result goes as an int array in a Message to a Handler on filterDialog.looper. A non-empty
 * result reloads userList, sets the search bar results, copies ids and hint labels into
 * toolbarViewModel and dismisses the dialog. An empty result shows an info alert and leaves the
 * dialog open.
 */
package app.workshop;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlenia.mobileworkshop.R;

import java.util.ArrayList;

/**
 * Runs off the main thread: selects the distinct uids from userdata that match the filter, keeps
 * only those also in filterDialog.ids, and hands them to filterDialog.looper.
 */
public class UidQueryTask implements Runnable {
	
	public final FilterDialog filterDialog;
	/**
	 * Placed verbatim between two ANDs in the WHERE clause, so it must be a complete SQL
	 * condition.
	 */
	public final String filter;
	
	public UidQueryTask (FilterDialog filterDialog, String filter) {
		
		this.filterDialog = filterDialog;
		this.filter  = filter;
	}
	
	@Override
	public void run () {
		
		final Handler handler = new Handler (filterDialog.looper) {
			
			@Override
			public void handleMessage (Message message) {
				
				final int[] results = message.getData().getIntArray("cmWx0");
				
				if (results != null && results.length > 0) {
					
					filterDialog.userList.reloadUsers(results, false);
					
					filterDialog.searchBar.setResults (results);
					
					filterDialog.toolbarViewModel.selection = filterDialog.ids;
					filterDialog.toolbarViewModel.options   = filterDialog.hintLabels;
					
					filterDialog.dismissDialog();
					
				} else {
					
    				filterDialog.alertPanel.showAlert (R.drawable.ic_action_info, R.string.action_info, filterDialog.activity.getString (R.string.no_query), true);
				}
			}
		};
		
		final Message message = handler.obtainMessage();
		final Bundle bundle = new Bundle();
		
		
		final ShopDatabase db = filterDialog.db;
		
		final String filter = this.filter;
		
		final int[] ids = filterDialog.ids;
		
		final int filterType = filterDialog.filterType;
		
		final boolean ascending = filterDialog.ascending;
		
		
		// column names
		final String uid      = "uid";
		final String enter    = "enter";
		final String balance  = "balance";
		final String exit     = "exit";
		final String finished = "finished";
		final String deleted  = "deleted";
		
		
		final ArrayList<Integer> idList = new ArrayList<Integer>();
		
		final SQLiteDatabase readableDb = db.getReadableDatabase();
		
		
		// Every fragment ends with "AND " so the deleted = 0 condition can always follow.
		String selector = "SELECT DISTINCT(" + uid + ") FROM userdata WHERE " + uid + " IS NOT NULL AND " + enter + " IS NOT NULL AND " + filter + " AND ";
		
		// Any other filterType adds no status condition.
		switch (filterType) {
		
			case R.drawable.ic_toolbar_progress:
				
				// In progress means neither finished nor exited.
				selector += (finished + " IS NULL AND " + exit + " IS NULL AND ");
			break;
			
			case R.drawable.ic_toolbar_finished:
				
				// Finished but not yet exited.
				selector += finished + " IS NOT NULL AND " + exit + " IS NULL AND ";
			break;
			
			case R.drawable.ic_toolbar_exit:
				
				selector += exit + " IS NOT NULL AND ";
			break;
			
			case R.drawable.ic_toolbar_balance:
				
				selector += balance + " IS NOT NULL AND ";
			break;
		}			
		
		// Uids come in ascending order when ascending is set, otherwise descending.
		String order = ascending ? "ASC" : "DESC";
		
		Cursor cursor = readableDb.rawQuery (selector + deleted + " = 0 " + "ORDER BY " + uid + " " + order + ";", null);
		
		int size = ids.length;
		
		// A list copy of ids allows contains() lookups per row.
		final ArrayList<Integer> list = new ArrayList<Integer>(size);
		
		for (int i = 0; i < size; i++) list.add (ids[i]);
		
		// size is reused for the cursor's row count.
		size = cursor.getCount();
		
		if (size > 0) {
			
			cursor.moveToFirst();
			
			int foundUid;
			
			for (int i = 0; i < size; i++) {
				
				foundUid = cursor.getInt (0);
				
				// The order comes from the query, but only uids present in filterDialog.ids are kept.
				// contains() scans the list, so the cost is rows times ids.
				if (list.contains (Integer.valueOf (foundUid))) idList.add (Integer.valueOf (foundUid));
				
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		// An empty idList yields an empty array, which the handler treats as no match.
		final int[] unboxed = db.formatter.toIntArray (idList);
		
		bundle.putIntArray ("cmWx0", unboxed);
		
		message.setData (bundle);
		handler.sendMessage (message);		
	}
}
