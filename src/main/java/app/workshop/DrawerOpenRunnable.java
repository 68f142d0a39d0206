package app.workshop;

import android.view.Gravity;

import com.renlenia.mobileworkshop.Main;

// ナビゲーションドロワーを開く
public class DrawerOpenRunnable implements Runnable {
	public final Main activity;
	
	public DrawerOpenRunnable(final Main activity) { this.activity = activity; }
	
	/**
	 * Gravity.START resolves to left or right by layout direction.
	 */
	@Override
	public void run() { this.activity.drawerLayout.c(Gravity.START); }
}
