package app.workshop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;

/**
 * Renders the receipt number as a CODE_128 barcode into barcodeBitmap off the UI thread, then adds it
 * to labelPane on the looper thread.
 */
class BarcodeTask implements Runnable {
	
	
	private final PreviewDialog host;

	private final Bitmap barcodeBitmap;

	private final int width;
	private final int height;

	
	BarcodeTask(PreviewDialog host, Bitmap barcodeBitmap, int width, int height) {
		this.host = host;
		this.barcodeBitmap = barcodeBitmap;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(host.looper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();
				// The view is added only when rendering succeeded and the pane still exists.
				if (null != host.labelPane && extras.getBoolean("x0leQ", false)) {
					
					androidx.appcompat.widget.AppCompatImageView barcode = new androidx.appcompat.widget.AppCompatImageView(host.context);
					barcode.setImageBitmap(barcodeBitmap);

					
					LinearLayout pane = (LinearLayout)host.labelPane;
					pane.addView(barcode);
					host.labelPane = pane;
				}

				
				// Counted even when rendering failed; ready once both codes are done, so DialogWaiter stops waiting.
				host.ready = ++host.codesDrawn >= 2;
			}
		};

		
		boolean isCreated = PreviewDialog.drawCode(host, host.receiptNumber, barcodeBitmap, BarcodeFormat.CODE_128,
				width, height);

		
		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putBoolean("x0leQ", isCreated);

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
