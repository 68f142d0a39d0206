package app.workshop;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

/**
 * Renders the receipt number as a QR code of size by size pixels into qrBitmap off the UI thread.
 * The looper thread then shows it in host.footerView with a bold, centred caption.
 */
class QrCodeTask implements Runnable {
	
	
	private final PreviewDialog host;

	private final Bitmap qrBitmap;

	private final int size;

	QrCodeTask(PreviewDialog host, Bitmap qrBitmap, int size) {
		this.host = host;
		this.qrBitmap = qrBitmap;
		this.size = size;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(this.host.looper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();

				
				// Skipped when the pane is gone or rendering failed, so no half-built views are
				// added.
				if (null != host.footerView && extras.getBoolean("x0leQ", false)) {
					
					androidx.appcompat.widget.AppCompatImageView qrCode = new androidx.appcompat.widget.AppCompatImageView(host.context);
					qrCode.setImageBitmap(qrBitmap);

					
					TextView qrLabel = new androidx.appcompat.widget.AppCompatTextView(host.context, null);
					qrLabel.setTypeface(Typeface.DEFAULT_BOLD);
					qrLabel.setTextSize(12);
					qrLabel.setGravity(Gravity.CENTER);
					qrLabel.setTextColor(host.blackColor);
					qrLabel.setText(host.receiptNumber);

					
					LinearLayout footer = (LinearLayout)host.footerView;
					// The code is added first, so the caption follows it in the pane.
					footer.addView(qrCode);
					footer.addView(qrLabel);
					host.footerView = footer;
				}

				
				// Always counted; ready once both codes are done, so DialogWaiter shows the dialog even without a code.
				host.ready = ++host.codesDrawn >= 2;
			}
		};

		
		// Width and height both take size, giving a square code.
		boolean isCreated = PreviewDialog.drawCode(this.host, this.host.receiptNumber, this.qrBitmap, BarcodeFormat.QR_CODE, this.size, this.size);

		
		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putBoolean("x0leQ", isCreated);

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
