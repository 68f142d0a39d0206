/*
 * Builds a whole print job for one record in the in-memory buffer out, and then writes it to the
 * Bluetooth socket in a single call. run first picks the code page and the charset that line and
 * printCode encode with, resets the printer, and prints either the label code or the receipt. It
 * then feeds the paper, optionally cuts it, and sends the job only if running is still set. cancel
 * does not stop the work; it only prevents sending and error reporting. running is cleared at the
 * end of every run, and the outcome, printed or failed, is reported through MessageSender.
 */
package app.workshop;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.model.ListenerSource;
import app.util.CurrencyFormatter;
import app.util.DateFormatter;
import app.viewmodel.FormViewModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Prints one record on the connected ESC/POS receipt printer (58 mm head, 384 dots, 32 columns of
 * font A): the receipt laid out as PreviewDialog shows it, or the label (the receipt number as a
 * CODE_128 code). It follows the printer settings: encoding, logo, text wrap, POS barcode and
 * paper cut. The outcome goes to Main's handler through MessageSender.
 */
public class BluetoothReaderThread extends Thread {

    /**
     * At 12 dots per font A character, 32 columns fill the 384-dot head.
     */
    public static final int COLUMNS = 32, DOTS = 384;
    // In AppPrefs.getEncodingIndex order: default (the printer's own page, the platform charset),
    // IBM437, Windows-1252, ISO8859-15. The numbers are the ESC t code pages.
    public static final int[] CODE_PAGES = {-1, 0, 16, 40};
    /**
     * A null entry means the platform default charset; the other names are standard Java charset
     * names for the matching code pages.
     */
    public static final String[] CHARSETS = {null, "IBM437", "windows-1252", "ISO-8859-15"};

    // Set before start(); while it is true Main refuses another print. cancel() clears it.
    public volatile boolean running;
    public final Main activity;
    public final AppPrefs prefs;
    public final DateFormatter dates;
    public final IdGenerator idGenerator;
    public final CurrencyFormatter amounts;
    public final MessageSender sender;
    public final ShopDatabase database;
    public final FormViewModel counts;
    public final BluetoothSocket socket;
    public final ListenerSource source;
    public final boolean label;
    /**
     * The whole job is buffered here; nothing reaches the printer before the last step of run.
     */
    public final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Set at the start of run; line and printCode encode with it, so they must not be used before
     * run has chosen it.
     */
    public Charset charset;

    public BluetoothReaderThread(Main activity, AppPrefs prefs, DateFormatter dates, IdGenerator idGenerator,
                                 CurrencyFormatter amounts, MessageSender sender, ShopDatabase database,
                                 FormViewModel counts, BluetoothSocket socket, ListenerSource source, boolean label) {
        this.activity = activity;
        this.prefs = prefs;
        this.dates = dates;
        this.idGenerator = idGenerator;
        this.amounts = amounts;
        this.sender = sender;
        this.database = database;
        this.counts = counts;
        this.socket = socket;
        this.source = source;
        this.label = label;
    }

    /**
     * Only clears the flag: the job is still built, but it is not sent and no result or error is
     * reported.
     */
    public void cancel() {
        running = false;
    }

    @Override
    public void run() {
        try {
            int encoding = prefs.getEncodingIndex();
            // An out-of-range stored index falls back to the default entry, with no ESC t sent.
            if (encoding < 0 || encoding >= CODE_PAGES.length) encoding = 0;
            // Charset.forName throws for a name this platform lacks; the catch below then reports
            // it as a print error.
            charset = CHARSETS[encoding] == null ? Charset.defaultCharset() : Charset.forName(CHARSETS[encoding]);
            // ESC @ resets the printer, clearing modes such as bold or alignment left over from an
            // earlier job.
            out.write(new byte[]{27, 64});
            // ESC t n selects the printer's code page so that its characters match the bytes that
            // charset produces.
            if (CODE_PAGES[encoding] >= 0) out.write(new byte[]{27, 116, (byte) CODE_PAGES[encoding]});
            // The same receipt number as the preview shows.
            String receiptNumber = idGenerator.formatId(counts.getIdOffset() + source.id);
            // A label holds only the receipt number as a CODE_128 code with the number beneath it;
            // the receipt body is skipped.
            if (label) printCode(receiptNumber, BarcodeFormat.CODE_128);
            else printReceipt(receiptNumber);
            // ESC d 4 feeds the paper past the tear bar; GS V B 0 then cuts it partly.
            out.write(new byte[]{27, 100, 4});
            if (prefs.isPaperCut()) out.write(new byte[]{29, 86, 66, 0});
            // Checked after the job is built, so a cancel that arrives while it is being built
            // still stops the send.
            if (running) {
                OutputStream stream = socket.getOutputStream();
                stream.write(out.toByteArray());
                stream.flush();
                // The message depends on whether the record is finished.
                sender.sendResult(source.finished ? R.string.print_billing : R.string.print_receipt, null);
            }
        } catch (Exception e) {
            // Some exceptions carry no message, so their toString is reported instead.
            if (running) sender.sendResult(R.string.print_error, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        // Cleared after both success and failure, so Main accepts the next print.
        running = false;
    }

    public final void printReceipt(String receiptNumber) throws Exception {
        // ids and values are parallel: ids[i] is the label string id of column i and values[i] is
        // its value.
        int[] ids = prefs.getUserLabelIds();
        String[] values = source.values;
        // ESC a 1 centres the following lines; ESC a 0 further down returns to left alignment.
        out.write(new byte[]{27, 97, 1});
        // When the logo is off, or the file is missing or cannot be decoded, this is null and the
        // workshop name in bold and the company are printed instead.
        Bitmap logo = prefs.isLogoEnabled() ? BitmapFactory.decodeFile(new File(activity.fileHelper.getExternalDir(), "logo/logo.bmp").getPath()) : null;
        if (logo != null) {
            raster(toMatrix(logo));
        } else {
            out.write(new byte[]{27, 69, 1});
            line(prefs.getWorkshopProfile(0));
            out.write(new byte[]{27, 69, 0});
            line(prefs.getWorkshopProfile(1));
        }
        out.write(new byte[]{27, 97, 0});
        line(text(R.string.setting_workshop_address) + text(R.string.app_dot) + " " + prefs.getWorkshopProfile(2));
        line(text(R.string.setting_workshop_contact) + text(R.string.app_dot) + " " + prefs.getWorkshopProfile(3));
        // 32 asterisks, one full line.
        String divider = new String(new char[COLUMNS]).replace('\0', '*');
        line(divider);
        // As in the preview: the last usable enter, exit or finished value replaces the current
        // date and time, and cost or price, commission, total, deposit and balance feed the footer.
        String[] dateTime = dates.formatDateTime().split(" ");
        String price = null, commission = null, total = null, deposit = null, balance = null;
        for (int i = 0; i < ids.length; i++) {
            switch (ids[i]) {
                case R.string.user_enter:
                case R.string.user_exit:
                case R.string.user_finished:
                    if (database.isPresent(values[i])) dateTime = values[i].split(" ");
                    break;
                case R.string.user_cost:
                case R.string.user_price:
                    price = values[i];
                    break;
                case R.string.user_commission:
                    commission = values[i];
                    break;
                case R.string.user_total:
                    total = values[i];
                    break;
                case R.string.user_deposit:
                    deposit = values[i];
                    break;
                case R.string.user_balance:
                    balance = values[i];
                    break;
            }
        }
        // Date on the left and time on the right edge of one 32-column line.
        line(row(dateTime[0], dateTime[1]));
        line(divider);
        for (int i = 0; i < ids.length; i++) {
            String value = values[i];
            // Values that are not present are skipped entirely, so no empty label is printed.
            if (!database.isPresent(value)) continue;
            switch (ids[i]) {
                case R.string.user_id:
                    // The id column prints the formatted receipt number instead of the stored id.
                    value = receiptNumber;
                    break;
                case R.string.user_damaged:
                case R.string.user_warranty:
                    // Damaged and warranty appear only on a finished record.
                    if (!source.finished) continue;
                    value = idGenerator.nullToDash(value);
                    break;
                case R.string.user_exit:
                case R.string.user_enter:
                case R.string.user_finished:
                case R.string.user_oid:
                case R.string.user_price:
                case R.string.user_cost:
                case R.string.user_total:
                case R.string.user_deposit:
                case R.string.user_balance:
                case R.string.user_modal:
                case R.string.user_revenue:
                case R.string.user_commission:
                    // These columns are either shown in the date line and the footer or left off
                    // the receipt.
                    continue;
                default:
                    value = idGenerator.nullToDash(value);
                    break;
            }
            line(text(ids[i]) + text(R.string.app_dot) + " " + value);
        }
        if (source.finished) {
            // When a commission applies, the total replaces the price or cost in the footer.
            if (database.isPresent(price) && database.isPresent(commission) && database.isPresent(total)) price = total;
            // The divider is printed only if at least one amount line follows it.
            if (database.isPresent(price) || database.isPresent(deposit) || database.isPresent(balance)) line(divider);
            // The label follows the price mode, even when the amount came from the other column or
            // from the total.
            if (database.isPresent(price)) line(row(text(prefs.isPriceMode() ? R.string.user_price : R.string.user_cost), amounts.formatCurrency(price)));
            if (database.isPresent(deposit)) line(row(text(R.string.user_deposit), amounts.formatCurrency(deposit)));
            if (database.isPresent(balance)) line(row(text(R.string.user_balance), amounts.formatCurrency(balance)));
        } else if (database.isPresent(deposit)) {
            line(divider);
            line(row(text(R.string.user_deposit), amounts.formatCurrency(deposit)));
        }
        line(divider);
        // The QR code of the footer, made only with the scanner option, as in the preview.
        if (prefs.isShowScanner() && database.isPresent(receiptNumber)) printCode(receiptNumber, BarcodeFormat.QR_CODE);
        out.write(new byte[]{27, 97, 1});
        // Profile index 5 is the note, printed centred as the last line.
        line(prefs.getWorkshopProfile(5));
    }

    // The printer's own code command when POS barcode is set, else the code drawn by zxing as a
    // raster image; the number follows as text.
    public final void printCode(String contents, BarcodeFormat format) throws Exception {
        out.write(new byte[]{27, 97, 1});
        byte[] data = contents.getBytes(charset);
        // The QR code uses GS ( k: set model 2, set module size 8, store the data, then print it.
        // The store length n counts 3 command bytes plus the data, sent low byte first; a 10-byte
        // number gives n = 13, that is 13, 0.
        if (prefs.isPosBarcode() && format == BarcodeFormat.QR_CODE) {
            int n = data.length + 3;
            out.write(new byte[]{29, 40, 107, 4, 0, 49, 65, 50, 0, 29, 40, 107, 3, 0, 49, 67, 8});
            out.write(new byte[]{29, 40, 107, (byte) n, (byte) (n >> 8), 49, 80, 48});
            out.write(data);
            out.write(new byte[]{29, 40, 107, 3, 0, 49, 81, 48});
        } else if (prefs.isPosBarcode()) {
            // GS h 80 sets an 80-dot height and GS w 2 the module width; GS k 73 prints CODE128
            // with a length of data + 2, since {B, which selects code set B, comes before the
            // data.
            out.write(new byte[]{29, 104, 80, 29, 119, 2, 29, 107, 73, (byte) (data.length + 2), 123, 66});
            out.write(data);
        } else {
            boolean qr = format == BarcodeFormat.QR_CODE;
            // zxing draws the QR code at 240 by 240 and CODE_128 at 384 by 80; raster crops
            // anything wider than 384 dots.
            raster(new MultiFormatWriter().encode(contents, format, qr ? 240 : DOTS, qr ? 240 : 80, null));
        }
        // A blank line after the code, then the code's text.
        line("");
        line(contents);
    }

    // GS v 0: a 1-bit raster image, at most the head's 384 dots wide.
    public final void raster(BitMatrix matrix) {
        // Bytes per row round up: 240 dots give 30 and 384 give 48. Width and height are each sent
        // as a low byte and then a high byte.
        int width = Math.min(matrix.getWidth(), DOTS), bytes = (width + 7) / 8, height = matrix.getHeight();
        out.write(new byte[]{29, 118, 48, 0, (byte) bytes, (byte) (bytes >> 8), (byte) height, (byte) (height >> 8)}, 0, 8);
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < bytes; b++) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    // The most significant bit is the leftmost dot of each group of eight; dots
                    // past width stay blank.
                    if (x < width && matrix.get(x, y)) bits |= 0x80 >> bit;
                }
                out.write(bits);
            }
        }
    }

    public final BitMatrix toMatrix(Bitmap bitmap) {
        BitMatrix matrix = new BitMatrix(bitmap.getWidth(), bitmap.getHeight());
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Luminance with weights 299, 587 and 114 (sum 1000) is compared with 128000,
                // which is 128 scaled by 1000. Pure red (255, 0, 0) gives 76245 and prints black,
                // while a pixel with alpha 127 or less stays blank.
                if (Color.alpha(c) > 127 && Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 128000) matrix.set(x, y);
            }
        }
        return matrix;
    }

    public final void line(String text) throws Exception {
        if (text == null) text = "";
        if (prefs.isWrapText()) {
            // Word wrap at the line width; a word longer than a line is cut.
            StringBuilder wrapped = new StringBuilder();
            // Example: for 40 characters with the last space within the first 32 at index 28, the
            // first line holds 28 characters and the rest loses its leading spaces.
            while (text.length() > COLUMNS) {
                int cut = text.lastIndexOf(' ', COLUMNS);
                // With no space, or only one at index 0, the text is cut hard at 32 characters.
                if (cut <= 0) cut = COLUMNS;
                wrapped.append(text, 0, cut).append('\n');
                text = text.substring(cut).replaceFirst("^ +", "");
            }
            text = wrapped.append(text).toString();
        }
        // Each line ends with LF and is encoded with the chosen charset, so characters outside the
        // code page do not print as typed.
        out.write((text + "\n").getBytes(charset));
    }

    // Label left, value right, as the preview's rows.
    public final String row(String left, String right) {
        // Example: a 7-character label and a 6-character amount leave a gap of 19, filling 32
        // columns exactly.
        int gap = COLUMNS - left.length() - right.length();
        // When the two parts together reach 32 characters or more, a single space separates them
        // and the line may be wrapped by line.
        return left + (gap > 0 ? new String(new char[gap]).replace('\0', ' ') : " ") + right;
    }

    public final String text(int id) {
        // Strings come from the activity's resources.
        return activity.getString(id);
    }
}
