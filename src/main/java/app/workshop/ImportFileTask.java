/*
 * Copies a file picked by the user from a content Uri into app storage and reports the outcome
 * through shared.notifier. A file ending in .db goes to the database folder and is kept only if
 * Shared.checkDatabase accepts it. Any other file goes to the logo folder and is kept only when it
 * is named logo*.bmp and decodes; it is rescaled to 380x120 when it has another size, then renamed
 * to logo.bmp. A rejected copy is deleted, and each path ends in a sendResult call: action_save
 * with the kept path, or action_error with a message.
 */
package app.workshop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.renlenia.mobileworkshop.R;
import com.renlenia.mobileworkshop.Shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.AppUtils;

public class ImportFileTask implements Runnable {
    public final String fileName;
    public final Uri fileUri;
    /**
     * Supplies the content resolver, storage, name check, notifier and strings. Its isDatabase
     * flag is written by run.
     */
    public final Shared shared;

    public ImportFileTask(Shared shared, String fileName, Uri fileUri) {
        this.shared = shared;
        this.fileName = fileName;
        this.fileUri = fileUri;
    }

    @Override
    public void run() {

        try {
            // An invalid name skips straight to the no_file error at the end, without opening the
            // Uri.
            if (shared.isValidFileName(fileName)) {
                InputStream is = shared.getContentResolver().openInputStream(fileUri);

                // openInputStream may return null, and that case also falls through to the final
                // no_file error.
                if (is != null) {
                    shared.isDatabase = fileName.endsWith(".db");
                    String type = shared.isDatabase ? "database" : "logo";

                    // For example, shop.db lands in database/shop.db and logo2.bmp in
                    // logo/logo2.bmp, both under the external directory.
                    File file = new File(shared.storage.getExternalDir(), type + "/" + fileName);

                    OutputStream os = new FileOutputStream(file);

                    int size;
                    byte[] buffer = new byte[1024];

                    // write the file contents into the storage.
                    while ((size = is.read(buffer)) > 0) {
                        os.write(buffer, 0, size);
                    }

                    // close the file streams - flush contents.
                    os.flush();
                    os.close();
                    is.close();

                    // Keep the file if it is a valid database; otherwise it gets deleted below.
                    if (shared.isDatabase && Shared.checkDatabase(shared, file, fileName)) {
                        shared.notifier.sendResult(R.string.action_save, String.valueOf
                                (file));
                        return;
                    } else if (!shared.isDatabase) {
                        // A non-database file is kept only when its name starts with logo and ends
                        // with .bmp. Anything else is deleted below.
                        if (shared.isValidFileName(fileName) && fileName.startsWith("logo") && fileName
                                .endsWith(".bmp")) {
                            boolean valid = (file.isFile() && file.exists() && file.canRead());

                            if (valid) {
                                valid = false;
                                try {
                                    // Decode the bitmap from the copied file.
                                    FileInputStream fis = new FileInputStream(file);
                                    Bitmap src = BitmapFactory.decodeStream(fis);
                                    fis.close();

                                    // If decoding fails, src is null, getWidth throws, the empty
                                    // catch swallows the exception and valid stays false.
                                    int w = src.getWidth();
                                    int h = src.getHeight();
                                    // An image of exactly 380x120 is kept as copied. Any other
                                    // size is rescaled, and valid then depends on writeBmp for the
                                    // scaled bitmap.
                                    valid = (w == 380 && h == 120);

                                    if (!valid) {
                                        // Scale the bitmap to 380x120.
                                        float scaleWidth = ((float) 380 / w);
                                        float scaleHeight = ((float) 120 / h);

                                        Matrix matrix = new Matrix();

                                        // Resize the bit map.
                                        matrix.postScale(scaleWidth, scaleHeight);

                                        // Recreate the new Bitmap.
                                        Bitmap scaled = Bitmap.createBitmap(src, 0, 0, w, h,
                                                matrix, true);
                                        valid = AppUtils.writeBmp(scaled, file);
                                        scaled.recycle();
                                    }
                                    src.recycle();
                                } catch (Exception e) {}

                                // A kept logo becomes logo/logo.bmp, the file the printout reads
                                File logo = new File(file.getParentFile(), "logo.bmp");
                                // If valid is false or the rename fails, control falls through to
                                // the delete step below, which removes the copy.
                                if (valid && file.renameTo(logo)) {
                                    shared.notifier.sendResult(R.string.action_save, String
                                            .valueOf(logo));
                                    return;
                                }
                            }
                        }
                    }

                    // Delete the rejected file and report the error.
                    String message;
                    // Because of the short-circuit, delete always runs first. no_file_database is
                    // reported only when the copy was removed.
                    if (file.delete() && shared.isValidFileName(fileName)) {
                        message = shared.getString(R.string
                                .no_file_database);
                    } else {
                        message = shared.getString(R.string
                                .no_file);
                    }

                    shared.notifier.sendResult(R.string.action_error, message);
                    return;
                }
            }
        } catch (Exception e) {}
        // Reached for an invalid name, a null stream, or any exception thrown inside the try.
        shared.notifier.sendResult(R.string.action_error, shared.getString(R.string.no_file));
    }
}
