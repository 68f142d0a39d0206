/*
 * Shares files with the Shared activity the way another app would, through ACTION_SEND intents
 * that carry file URIs. It then checks what lands under the app's external files folder and which
 * toast is shown. share builds and sets up the activity, calls Screen.run(1000), requires the
 * activity to be finishing and returns the latest toast text. The one test sends, in turn, a real
 * backup database, a PNG logo, a text file and a fake database.
 */
package com.renlenia.mobileworkshop;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J15: another app shares a file with this one (the Shared activity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedTest {
    /** Shares the file as another app does and returns the message shown. */
    static String share(File file) {
        // The type is the wildcard, so the intent itself does not tell the files apart; the
        // outcomes below differ only by file name and content.
        Shared shared = Robolectric.buildActivity(Shared.class, new Intent(Intent.ACTION_SEND)
                .setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup().get();
        Screen.run(1000);
        // Both accepted and refused files must leave the activity finishing.
        assertTrue(shared.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void backupAndLogoAreImportedAndOtherFilesRefused() throws Exception {
        File outside = Files.createTempDirectory("other-app").toFile();
        File root = org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null);

        File backup = new File(outside, "MW20250101120000.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(backup, null);
        // Creating a table makes this a real SQLite file rather than just a file with a
        // backup-style name.
        db.execSQL("CREATE TABLE userdata (uid LONG)");
        db.close();
        assertEquals("Save\n" + new File(root, "database/MW20250101120000.db"), share(backup));
        // The backup is kept byte for byte under database/ with its own name.
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(new File(root, "database/MW20250101120000.db").toPath()));

        // a logo of another size is scaled to 380x120 and kept as logo/logo.bmp, a real BMP
        Bitmap picture = Bitmap.createBitmap(760, 240, Bitmap.Config.ARGB_8888);
        // The file is PNG data under a .bmp name, and 760x240 halves exactly to 380x120.
        picture.eraseColor(Color.RED);
        File logo = new File(outside, "logo_shop.bmp");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File kept = new File(root, "logo/logo.bmp");
        assertEquals("Save\n" + kept, share(logo));
        byte[] bmp = Files.readAllBytes(kept.toPath());
        // "BM" is the BMP file signature, so the PNG input was re-encoded.
        assertEquals("BM", new String(bmp, 0, 2));
        Bitmap read = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        assertEquals(380, read.getWidth());
        assertEquals(120, read.getHeight());
        // The centre pixel shows the colour survives scaling and re-encoding.
        assertEquals(Color.RED, read.getPixel(190, 60));
        // The shared name is dropped; the logo is always stored as logo.bmp.
        assertFalse(new File(root, "logo/logo_shop.bmp").exists());

        // anything else is refused with a message and not kept
        File notes = new File(outside, "notes.txt");
        Files.write(notes.toPath(), "hello".getBytes());
        File fake = new File(outside, "MW20250101120001.db");
        // This has the same name pattern as the accepted backup, so refusal must come from
        // content, not name.
        Files.write(fake.toPath(), "not a database".getBytes());
        assertEquals("Error\nThis file is not a workshop database.", share(notes));
        assertEquals("Error\nThis file is not a workshop database.", share(fake));
        assertFalse(new File(root, "logo/notes.txt").exists());
        assertFalse(new File(root, "database/MW20250101120001.db").exists());
        // A refused share leaves the earlier logo in place.
        assertTrue(kept.exists());
    }
}
