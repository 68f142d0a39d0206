package app.workshop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;

/**
 * Renders the receipt number as a CODE_128 barcode into qrBitmap off the UI thread, then adds it
 * to labelPane on the looper thread.
 */
class BarcodeTask implements Runnable {
	
	
	private final PreviewDialog host;

	private final Bitmap qrBitmap;

	private final int width;
	private final int height;

	
	BarcodeTask(PreviewDialog host, Bitmap qrBitmap, int width, int height) {
		this.host = host;
		this.qrBitmap = qrBitmap;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(BarcodeTask.this.host.looper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();
				// The view is added only when rendering succeeded and the pane still exists.
				if (null != BarcodeTask.this.host.labelPane && extras.getBoolean("x0leQ", false)) {
					
					androidx.appcompat.widget.AppCompatImageView barcode = new androidx.appcompat.widget.AppCompatImageView(BarcodeTask.this.host.context);
					barcode.setImageBitmap(BarcodeTask.this.qrBitmap);

					
					LinearLayout footer = (LinearLayout)BarcodeTask.this.host.labelPane;
					footer.addView(barcode);
					BarcodeTask.this.host.labelPane = footer;
				}

				
				// Counted even when rendering failed; ready once both codes are done, so DialogWaiter stops waiting.
				BarcodeTask.this.host.ready = ++BarcodeTask.this.host.codesDrawn >= 2;
			}
		};

		
		boolean isCreated = PreviewDialog.drawCode(BarcodeTask.this.host, BarcodeTask.this.host.receiptNumber, BarcodeTask.this.qrBitmap, BarcodeFormat.CODE_128,
				BarcodeTask.this.width, BarcodeTask.this.height);

		
		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putBoolean("x0leQ", isCreated);

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
