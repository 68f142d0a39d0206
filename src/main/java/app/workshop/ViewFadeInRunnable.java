/*
 * Sets the given view back to full opacity and re-enables it when run.
 */
package app.workshop;

import android.view.View;

public class ViewFadeInRunnable implements Runnable {
	public final View view;
	
	public ViewFadeInRunnable(final NavigationDrawerToggle host, final View view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		
		this.view.setAlpha(1f);
		this.view.setEnabled(true);
	}
}
