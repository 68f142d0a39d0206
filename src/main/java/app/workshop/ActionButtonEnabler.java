package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.R;

class ActionButtonEnabler implements Runnable {	//task that clears the background of an action view and enables it again

	
	private final View view;

	
	/**
	 * The host argument is not kept; only the view is used.
	 */
	ActionButtonEnabler(EntryDialog host, View view) {
		this.view = view;
	}

	@Override
	public void run() {	
		this.view.setBackgroundResource(R.color.transparent);
		this.view.setEnabled(true);
	}
}
