/*
 * Tests the upgrade path when billing answers unavailable, and the refusal of a purchase whose
 * signature does not verify. The first test stores purchase data and finishes Main. It then resets
 * the static session fields as a new process would have them and starts Main again, so the billing
 * check runs during sign-in. The second test signs a purchase with a key other than the stored one
 * and hands it directly to BillingController.handlePurchase.
 */
package app.workshop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.renlenia.mobileworkshop.App;
import com.renlenia.mobileworkshop.Main;
import com.renlenia.mobileworkshop.Screen;
import com.renlenia.mobileworkshop.ShadowLicenseValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

import app.core.session.AdminSession;

/** J19: the in-app upgrade, against the billing stand-in that answers "unavailable". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLicenseValidator.class)
public class BillingTest {
    @Test
    public void upgradeWithoutBillingSaysSoClearsStoredPurchaseAndStaysUnpaid() {
        Main main = App.signIn();
        // Left by an earlier run: a stored purchase, and the store's "no purchase yet" (Upgrade offered).
        main.prefs.setOrderId("GPA.1234-5678");
        main.prefs.setOrderSign("c2lnbg");
        main.prefs.setPurchaseToken("token");
        main.prefs.setInAppBilling(true);
        main.finish();
        AdminSession.currentScreen = 0; // a new process: home screen, the notice not shown yet
        AdminSession.billingNoticeShown = false;

        main = Robolectric.buildActivity(Main.class).setup().get(); // the saved login signs in
        Screen.run(3000);
        // After 3000 ms the notice is shown, and the order id, signature and token are all
        // cleared. The last two are read by the raw keys the preferences store them under.
        assertTrue(Screen.texts().contains("Billing is not available on this device."));
        assertNull(main.prefs.getOrderId());
        assertNull(main.prefs.prefsEditor.getString("b3JkZXJTaWdu", null));
        assertNull(main.prefs.prefsEditor.getString("cHVyY2hhc2VUb2tlbg", null));

        Screen.run(4000); // the notice closes
        App.openDrawer(main);
        Screen.click("Upgrade");
        assertTrue(Screen.texts().contains("Upgrade to use every feature."));
        Screen.click("OK");
        // With billing unavailable, OK starts no activity, the in-app billing flag stays set and
        // no order id is stored.
        assertNull(shadowOf(main).getNextStartedActivity()); // no purchase flow
        assertTrue(main.prefs.isInAppBilling());
        assertNull(main.prefs.getOrderId());
    }

    @Test
    public void purchaseWithWrongSignatureIsRefusedAndItsDataCleared() throws Exception {
        Main main = App.start();
        // Two separate 2048-bit RSA pairs are made. One pair's public key is stored and the other
        // pair signs, so verification must fail.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair stored = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        // The stored key as AppPrefs holds it once read (its stored form needs the maker's hidden path suffix).
        main.prefs.publicTokenCache = Base64.encodeToString(stored.getPublic().getEncoded(), Base64.NO_WRAP);
        // An order id is stored beforehand, so the test can show that the refusal clears it.
        main.prefs.setOrderId("GPA.1234-5678");
        String json = "{\"orderId\":\"GPA.9999-0000\",\"purchaseToken\":\"token\",\"purchaseState\":0}";
        // The purchase JSON is signed with SHA1withRSA over its UTF-8 bytes, and the signature is
        // passed as Base64 without line wraps.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(other.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        Purchase purchase = new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));

        BillingController billing = new BillingController(main, main.prefs, main.licenseManager, main.dialogHelper);
        // handlePurchase returns false for the refused purchase, and the stored order id and token
        // are cleared.
        assertFalse(BillingController.handlePurchase(billing, Collections.singletonList(purchase)));
        assertNull(main.prefs.getOrderId());
        assertNull(main.prefs.prefsEditor.getString("cHVyY2hhc2VUb2tlbg", null));
    }
}
