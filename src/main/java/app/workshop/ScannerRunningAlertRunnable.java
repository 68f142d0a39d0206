/*
 * Wraps an error alert with the scanner-running message in a Runnable so callers can post it. The
 * alert is shown through the activity's dialog helper.
 */
package app.workshop;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

public class ScannerRunningAlertRunnable implements Runnable {
	public final Main activity;
	
	public ScannerRunningAlertRunnable(final Main activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		this.activity.dialogHelper.showAlert(R.drawable.ic_action_error,
				R.string.action_error, this.activity.getString(R.string.msg_scanner_running),
				true);
				
	}
}
