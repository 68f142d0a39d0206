/*
 * Drives the receipt scanner under Robolectric. Each test signs in with the license shadow set to
 * activated, adds records, taps Scan button under Settings and goes back, grants the camera
 * permission, and then opens the scanner from its button. The qr helper draws a code into a
 * bitmap, which the tests put in StillCamera.picture before letting the scanner run. One test
 * checks what an unknown and a known receipt number show. The other checks that destroying the
 * activity while the scanner starts leaves no camera open.
 */
package app.report.calendar;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import app.workshop.Records;

import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.R;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import me.dm7.barcodescanner.core.StillCamera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLicenseValidator.class)
public class ScannerTest {
    /**
     * Encodes the text as a 200 by 200 QR bit matrix and copies it pixel by pixel into an ARGB
     * bitmap. Set modules become opaque black and the rest opaque white, so the image has full
     * contrast. BitMatrix.get takes x then y, in the same order as setPixel.
     */
    static Bitmap qr(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++) picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        return picture;
    }

    /** J12: search bar -> Scan; an unknown number says so and scans again; a record's receipt number shows that record. */
    @Test
    public void scannedReceiptNumberShowsItsRecord() throws WriterException {
        ShadowLicenseValidator.activate(true);
        Main main = App.signIn();
        Records.add("Bob", "", "Phone", "Broken screen", null);
        ViewGroup idRow = Screen.withId(R.id.user_id);
        // The receipt number is read from the last child of the user_id row. It is captured before
        // the second record is added, so it belongs to the first record.
        String receipt = ((TextView) idRow.getChildAt(idRow.getChildCount() - 1)).getText().toString();
        Records.add("Alice", "", "Phone", "Broken screen", null);
        AccountListTest.drawer(main, "Settings");
        Screen.click("Scan button");
        Screen.back();
        // The permission is granted at the application level before the scanner button is pressed,
        // so opening the scanner needs no prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // Every digit becomes 9, so RW0000000001 turns into RW9999999999, which matches no record.
        // After 3000 ms of run time the screen must say Nothing found.
        StillCamera.picture = qr(receipt.replaceAll("\\d", "9"));
        Screen.<View>withId(R.id.button_scan).performClick();
        Screen.run(3000);
        assertTrue(Screen.texts().toString(), Screen.texts().contains("Nothing found."));

        // The picture is swapped without another click, so this relies on the scanner scanning
        // again after Nothing found. Within 6000 ms it must open the first record, showing its
        // uppercased name and not the second customer's.
        StillCamera.picture = qr(receipt);
        Screen.run(6000);
        List<String> texts = Screen.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of(receipt, "BOB")));
        assertFalse(texts.contains("ALICE"));
    }

    /** The screen turned or the app closed while the scanner opens: its camera is not opened afterwards. */
    @Test
    public void scannerLeftBeforeItsCameraStartsOpensNoCamera() {
        ShadowLicenseValidator.activate(true);
        Main main = App.signIn();
        Records.add("Bob", "", "Phone", "Broken screen", null);
        AccountListTest.drawer(main, "Settings");
        Screen.click("Scan button");
        Screen.back();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Screen.<View>withId(R.id.button_scan).performClick();
        // Idling runs only what is already due on the main looper, enough for the click to set
        // scannerFragment. The fragment is captured before the activity goes away.
        shadowOf(Looper.getMainLooper()).idle();
        ScannerFragment scanner = main.scannerFragment;
        // The activity's controller is read reflectively from its shadow, so it can be paused,
        // stopped and destroyed in system order while the scanner is still opening.
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(main), "controller").pause().stop().destroy();
        Screen.run(1000);
        // One more second of run time passes, and both camera fields of the scanner view must
        // still be null, so no camera thread or camera was started after the teardown.
        assertNull(scanner.scannerView.mCameraHandlerThread);
        assertNull(scanner.scannerView.mCameraWrapper);
    }
}
