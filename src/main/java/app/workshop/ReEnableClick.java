/*
 * Restores a pressed view by resetting its background to the transparent color resource and
 * enabling it.
 */
package app.workshop;

import android.view.View;

import com.renlenia.mobileworkshop.R;

public class ReEnableClick implements Runnable {
	public final View view;
	
	public ReEnableClick(final LoginDialog owner, final View view) {
		
		this.view = view;
	}
	
	@Override
	public void run() {
		
		this.view.setBackgroundResource(R.color.transparent);
		this.view.setEnabled(true);
	}
}
