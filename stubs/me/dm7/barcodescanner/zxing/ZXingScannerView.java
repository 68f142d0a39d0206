package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for me.dm7.barcodescanner.zxing.ZXingScannerView (dm7 barcode scanner, not served).
 * Each camera frame is decoded with zxing's MultiFormatReader restricted to the set formats. A hit
 * clears the result handler (mResultHandler), stops the preview and reaches
 * handleResult once on the main thread; a miss asks for the next frame.
 */
public class ZXingScannerView extends BarcodeScannerView {

    /** Stand-in for ZXingScannerView.ResultHandler. */
    public interface ResultHandler {
        void handleResult(Result result);
    }

    public volatile ResultHandler mResultHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler handler) {
        mResultHandler = handler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    @Override
    public void onPreviewFrame(Bitmap frame, CameraPreview preview) {
        if (mResultHandler == null) {
            return;
        }
        final int width = frame.getWidth();
        final int height = frame.getHeight();
        final int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (Exception ignored) {
            // Nothing readable in this frame.
        } finally {
            reader.reset();
        }
        if (result == null) {
            preview.next();
            return;
        }
        final Result hit = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final ResultHandler handler = mResultHandler;
                mResultHandler = null;
                if (mPreview != null) {
                    mPreview.stopCameraPreview();
                }
                if (handler != null) {
                    handler.handleResult(hit);
                }
            }
        });
    }
}
