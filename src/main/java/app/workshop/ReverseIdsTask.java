package app.workshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Appends values to the shared ids list, reverses it, and sends it to controller.looper. The
 * handler clears ids after applying, so any leftover entries get reversed too.
 */
public class ReverseIdsTask implements Runnable {
	
	public final SearchBarView controller;
	public final ArrayList ids;
	public final int[] values;
	
	public ReverseIdsTask (SearchBarView controller, ArrayList ids, int[] values) {
		
		this.controller = controller;
		this.ids = ids;
		this.values = values;
	}
	
	@Override
	public void run () {
		
		final Handler handler = new Handler (controller.looper) {
			
			@Override
			public void handleMessage (Message message) {
				
				controller.results = message.getData().getIntArray("cmWx0");
				
				controller.applyResults (controller, controller.results);
				
				// Clearing here, after applyResults, leaves the list empty for the next task.
				ids.clear();
			}
		};
		
		for (int i : values) ids.add ((Integer)i);
		
		Collections.reverse (ids);
					
		final Message message = handler.obtainMessage();
		final Bundle bundle = new Bundle();
		
		final int[] unboxed = controller.deviceInfo.toIntArray (ids);
		
		bundle.putIntArray ("cmWx0", unboxed);
		
		message.setData (bundle);
		handler.sendMessage (message);		
	}
}
