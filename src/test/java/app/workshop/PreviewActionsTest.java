/*
 * Checks two actions of a record's option sheet, Share and Send, with the license shadow reporting
 * an activated app. Each test adds one record, opens its sheet from the list and inspects the
 * intent Main starts. Records.waitFor polls until the preview bitmap, a started activity or an
 * expected option text appears, so the checks do not depend on fixed delays.
 */
package app.workshop;

import android.content.Intent;
import android.net.Uri;

import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J10 and J11: the option sheet's Share and Message (activated app). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseValidator.class)
public class PreviewActionsTest {

    @Test
    public void shareSendsReceiptJpeg() throws Exception {
        ShadowLicenseValidator.activate(true);
        Main main = App.signIn();
        Records.closeUpdateDialog();
        Records.add("Alice", "0812345678", "Phone A", "Screen broken", null);
        Screen.click("ALICE");
        Screen.click("Share");
        // Share must have its preview bitmap ready before OK, and then the started chooser wraps
        // the send intent.
        Records.waitFor(() -> main.previewDialog.previewBitmap != null);
        Screen.click("OK");
        Records.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The uri is the provider's images path with the receipt number and .jpg.
        assertEquals("content://com.renlenia.mobileworkshop.provider/images/RW0000000001.jpg", String.valueOf(uri));
        // The JPEG behind the uri: images/ in the app's external files folder (file_paths.xml).
        byte[] image = Files.readAllBytes(new File(main.getExternalFilesDir(null), "images/RW0000000001.jpg").toPath());
        // The saved file begins with FF D8, the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
    }

    @Test
    public void messageOpensWhatsAppOrSms() {
        ShadowLicenseValidator.activate(true);
        Main main = App.signIn();
        Records.closeUpdateDialog();
        Records.add("Alice", "0812345678", "Phone A", "Screen broken", null);
        // WhatsApp: the leading 0 becomes the workshop's country code (+1 by default), without the +.
        Screen.click("ALICE");
        Screen.click("Send");
        Records.waitFor(() -> Screen.texts().contains("WhatsApp"));
        Screen.click("WhatsApp");
        Screen.click("OK");
        Intent whatsApp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        // For example, 0812345678 drops its leading 0 and gains 1, giving 1812345678, followed by
        // an empty text parameter.
        assertEquals("https://api.whatsapp.com/send?phone=1812345678&text=", whatsApp.getDataString());
        // SMS to the contact as entered.
        Screen.click("ALICE");
        Screen.click("Send");
        Records.waitFor(() -> Screen.texts().contains("SMS"));
        Screen.click("SMS");
        Screen.click("OK");
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The sms: uri carries the contact unchanged, leading 0 included.
        assertEquals("sms:0812345678", sms.getDataString());
    }
}
