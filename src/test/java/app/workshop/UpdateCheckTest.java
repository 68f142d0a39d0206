/*
 * Starts a local update server that reports a version above the app's, signs in and expects the
 * update dialog. The dialog's OK must start a VIEW intent for the app's store page. The server is
 * stopped in finally, so it cannot answer the update checks of later tests, which would otherwise
 * have to close the dialog.
 */
package app.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import updateserver.UpdateServer;

/** J20: the update check the main screen starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLicenseValidator.class)
public class UpdateCheckTest {
    @Test
    public void newerVersionOnServerShowsUpdateDialogWhoseOkOpensStorePage() throws Exception {
        UpdateServer server = new UpdateServer("Repair Workshop", 868); // the app is 867
        try {
            Main main = App.signIn();
            assertTrue(Screen.texts().contains("A new version is available."));
            Screen.click("OK");
            // getNextStartedActivity returns null when nothing was started, so a missing store
            // intent shows up as a NullPointerException on the next line.
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.renlenia.mobileworkshop", store.getDataString());
        } finally {
            server.stop();
        }
    }
}
