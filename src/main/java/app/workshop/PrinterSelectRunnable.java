/*
 * Runs the printer dialog's button action, chosen by the pressed view's id. OK reads the label of
 * the last child in the dialog's container. If the label is the Bluetooth action text, it opens
 * the settings intent and clears the saved printer. Otherwise it takes the label's last line as
 * the printer address, saves it, and connects on a new thread. The dialog is dismissed after the
 * switch on every path.
 */
package app.workshop;

import android.view.View;
import android.widget.LinearLayout;

import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

/**
 * プリンター選択
 */

public class PrinterSelectRunnable implements Runnable {
	public final BluetoothDialog owner;
	public final View view;
	
	public PrinterSelectRunnable(final BluetoothDialog owner, final View view) {
		
		this.owner = owner;
		this.view = view;
	}
	
	@Override
	public void run() {
		
		switch (this.view.getId()) {
			case R.string.action_cancel:
				this.owner.progressController.dismissOverlay();
				break;
			case R.string.action_ok:
				
				if (this.owner.container != null) {
					
					final LinearLayout container = this.owner.container;
					final androidx.appcompat.widget.AppCompatTextView labelView =
							(androidx.appcompat.widget.AppCompatTextView) container.getChildAt(container.getChildCount() - 1);
					final String text = String.valueOf(labelView.getText());
					
					if (text.equals(this.owner.activity.getString(R.string.action_bluetooth))) {
						
						try {
							
							this.owner.activity.startActivity(this.owner.settingsIntent);
						}
						catch (final Exception exception) {
							
							this.owner.alertPanel.showAlert(R.drawable.ic_action_error,
								R.string.action_error, this.owner.getString(R.string.no_activity),
								false);
						}
						// The saved address is cleared even when no activity could handle the
						// settings intent and an alert was shown instead.
						this.owner.prefs.setPrinterAddress(null);
						this.owner.progressController.dismissOverlay();
					}
					else {
						
						final Main main = this.owner.activity;
						final String value = this.owner.lastLine(text);
						
						if (main.isNonBlank(value)) {
							
							final BluetoothConnectTask connectTask =
									new BluetoothConnectTask(main, value);
									
							final Thread thread = new Thread(connectTask);
							
							// 最後の接続プリンターを保存  Сүүлчийн холболтын принтерийг хадгалах
							main.prefs.setPrinterAddress(value);
							
							thread.start();
						}
						else {
							
							// A blank address clears the saved printer before the no-printer
							// alert.
							main.prefs.setPrinterAddress(null);
							
							// プリンターが選択されていない  Хэвлэгч сонгоогүй байна
							main.dialogHelper.showAlert(R.drawable.ic_action_error,
								R.string.action_error, main.getString(R.string.no_printer),
								false);
								
						}
						// The overlay is shown whether or not a connection thread was started.
						this.owner.progressController.showOverlay(true);
					}
				}
				break;
			default: break;
		}
		this.owner.dismissDialog();
	}
}
