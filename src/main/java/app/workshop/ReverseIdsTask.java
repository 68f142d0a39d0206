package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Appends values to the shared ids list, reverses it, and sends it to searchBar.looper. The
 * handler clears ids after applying, so any leftover entries get reversed too.
 */
public class ReverseIdsTask implements Runnable {
	
	public final SearchBarView searchBar;
	public final ArrayList ids;
	public final int[] values;
	
	public ReverseIdsTask (SearchBarView searchBar, ArrayList ids, int[] values) {
		
		this.searchBar = searchBar;
		this.ids = ids;
		this.values = values;
	}
	
	@Override
	public void run () {
		
		final Handler handler = new Handler (searchBar.looper) {
			
			@Override
			public void handleMessage (Message message) {
				
				searchBar.results = message.getData().getIntArray("cmWx0");
				
				searchBar.applyResults (searchBar, searchBar.results);
				
				// Clearing here, after applyResults, leaves the list empty for the next task.
				ids.clear();
			}
		};
		
		for (int i : values) ids.add (i);
		
		Collections.reverse (ids);
					
		final Message message = handler.obtainMessage();
		final Bundle bundle = new Bundle();
		
		final int[] unboxed = searchBar.deviceInfo.toIntArray (ids);
		
		bundle.putIntArray ("cmWx0", unboxed);
		
		message.setData (bundle);
		handler.sendMessage (message);		
	}
}
