/*
 * Forwards a back press to the activity reached through the stored drawer toggle host.
 */
package app.workshop;

// 戻る操作を実行する
public class BackPressRunnable implements Runnable {
	public final NavigationDrawerToggle host;
	
	public BackPressRunnable(final NavigationDrawerToggle host) { this.host = host; }
	
	@Override
	public void run() { this.host.activity.onBackPressed(); }
}
