/*
 * Saves the bitmap, scaled to 480 pixels wide, as a quality-50 JPEG under images/ in external
 * storage on a worker thread. The looper then starts a share task if the save succeeded, recycles
 * the bitmap and dismisses the preview.
 */
package app.workshop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;

import app.util.AppUtils;

class ImageSaveTask implements Runnable {
	
	
	private final PreviewDialog host;

	private final String fileName;
	private final Bitmap bitmap;

	
	ImageSaveTask(PreviewDialog host, String fileName, Bitmap bitmap) {
		this.host = host;
		this.fileName = fileName;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		Handler uiHandler = new Handler(host.looper) {
			@Override
			public void handleMessage(Message message) {
				Bundle extras = message.getData();
				if (extras.getBoolean("x0leQ", false)) {
					Intent intent = new Intent("android.intent.action.SEND");
					new Thread(new ShareImageTask(host.context, intent, fileName)).start();
				}

				
				// The bitmap is recycled whether or not the save worked, so it must not be used
				// after this message.
				bitmap.recycle();

				
				host.dismiss();
			}
		};

		// Stays false if opening, scaling or compressing throws, which skips the share step.
		boolean saved = false;

		try (FileOutputStream stream = new FileOutputStream(new File(host.storage.getExternalDir(), "images/" + fileName))) {
			Bitmap scaledBitmap = AppUtils.scaleToWidth(bitmap, 480);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			stream.flush();
			stream.close();
			scaledBitmap.recycle();
			saved = true;
		} catch (Exception e) {
		}

		Message uiMessage = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putBoolean("x0leQ", saved);

		
		uiMessage.setData(data);
		uiHandler.sendMessage(uiMessage);
	}
}
