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
 * The looper thread then shows it in qrPane with a bold, centred caption.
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
		Handler uiHandler = new Handler(QrCodeTask.this.host.looper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();

				
				// Skipped when the pane is gone or rendering failed, so no half-built views are
				// added.
				if (null != QrCodeTask.this.host.footerView && extras.getBoolean("x0leQ", false)) {
					
					androidx.appcompat.widget.AppCompatImageView qrCode = new androidx.appcompat.widget.AppCompatImageView(QrCodeTask.this.host.context);
					qrCode.setImageBitmap(QrCodeTask.this.qrBitmap);

					
					TextView qrLabel = new androidx.appcompat.widget.AppCompatTextView(QrCodeTask.this.host.context, null);
					qrLabel.setTypeface(Typeface.DEFAULT_BOLD);
					qrLabel.setTextSize(12);
					qrLabel.setGravity(Gravity.CENTER);
					qrLabel.setTextColor(QrCodeTask.this.host.blackColor);
					qrLabel.setText(QrCodeTask.this.host.receiptNumber);

					
					LinearLayout footer = (LinearLayout)QrCodeTask.this.host.footerView;
					// The code is added first, so the caption follows it in the pane.
					footer.addView(qrCode);
					footer.addView(qrLabel);
					QrCodeTask.this.host.footerView = footer;
				}

				
				// Always counted; ready once both codes are done, so DialogWaiter shows the dialog even without a code.
				QrCodeTask.this.host.ready = ++QrCodeTask.this.host.codesDrawn >= 2;
			}
		};

		
		// Width and height both take size, giving a square code.
		boolean isCreated = PreviewDialog.drawCode(QrCodeTask.this.host, QrCodeTask.this.host.receiptNumber, QrCodeTask.this.qrBitmap, BarcodeFormat.QR_CODE, QrCodeTask.this.size, QrCodeTask.this.size);

		
		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putBoolean("x0leQ", isCreated);

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
