package h.a.a.b;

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

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for me.dm7.barcodescanner.zxing.ZXingScannerView (dm7 barcode scanner, not served).
 * Each camera frame is decoded with zxing's MultiFormatReader restricted to the set formats. A hit
 * clears the result handler (field A, mResultHandler), stops the preview and reaches
 * handleResult once on the main thread; a miss asks for the next frame.
 */
public class a extends h.a.a.a.a {

    /** Stand-in for ZXingScannerView.ResultHandler. */
    public interface b_2 {
        void handleResult(Result result);
    }

    public volatile b_2 A;
    private final MultiFormatReader reader = new MultiFormatReader();

    public a(Context context) {
        super(context);
    }

    public void setResultHandler(b_2 handler) {
        A = handler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    @Override
    public void onPreviewFrame(Bitmap frame, h.a.a.a.d_2 preview) {
        if (A == null) {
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
                final b_2 handler = A;
                A = null;
                if (f != null) {
                    f.f();
                }
                if (handler != null) {
                    handler.handleResult(hit);
                }
            }
        });
    }
}
