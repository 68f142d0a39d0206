package app.workshop;

import android.view.Gravity;

import com.renlenia.mobileworkshop.Main;

// ナビゲーションドロワーを閉じる
public class DrawerOpenRunnable implements Runnable {
	public final Main activity;
	
	public DrawerOpenRunnable(final Main activity) { this.activity = activity; }
	
	/**
	 * Closes the drawer; Gravity.START resolves to left or right by layout direction.
	 */
	@Override
	public void run() { this.activity.drawerLayout.closeDrawer(Gravity.START); }
}
