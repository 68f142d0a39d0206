package app.util;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

/** The app's own utilities: date parts, bitmaps and the search highlight. */
public class AppUtils {
    /** Two-digit month from a 0-based month: 0 gives "01". */
    public static String twoDigitMonth(int month) {
        return twoDigitDay(month);
    }

    /** Two-digit day from a 0-based index: 8 gives "09". */
    public static String twoDigitDay(int day) {
        return (day + 1 < 10 ? "0" : "") + (day + 1);
    }

    /** Scaled to the given width, keeping the aspect ratio. */
    public static Bitmap scaleToWidth(Bitmap source, int width) {
        int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /** An independent copy, so that the source may be recycled. */
    public static Bitmap copyBitmap(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Writes the bitmap as a 24-bit uncompressed BMP; false when it could not be written. */
    public static boolean writeBmp(Bitmap bitmap, File file) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), rowSize = (w * 3 + 3) & ~3, size = 54 + rowSize * h;
        byte[] data = new byte[size];
        int[] header = {0x4D42, 2, size, 4, 0, 4, 54, 4, 40, 4, w, 4, h, 4, 1, 2, 24, 2, 0, 4, rowSize * h, 4, 2835, 4, 2835, 4, 0, 4, 0, 4};
        for (int k = 0, pos = 0; k < header.length; pos += header[k + 1], k += 2) {
            put(data, pos, header[k], header[k + 1]);
        }
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, h - 1 - y, w, 1);
            int p = 54 + y * rowSize;
            for (int c : row) {
                data[p++] = (byte) c;
                data[p++] = (byte) (c >> 8);
                data[p++] = (byte) (c >> 16);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void put(byte[] data, int pos, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            data[pos + i] = (byte) (value >> (8 * i));
        }
    }

    /** Colours the text, and each case-insensitive match of the query in the highlight colour. */
    public static void highlightQuery(TextView view, String query, int textColor, int highlightColor) {
        view.setTextColor(textColor);
        CharSequence text = view.getText();
        if (query == null || query.trim().isEmpty() || text == null) {
            return;
        }
        String lower = text.toString().toLowerCase(), q = query.trim().toLowerCase();
        SpannableString spannable = new SpannableString(text);
        for (int i = lower.indexOf(q); i >= 0; i = lower.indexOf(q, i + q.length())) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor), i, i + q.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }
}
