/*
 * Callback that receives the result of a billing setup request. When the billing client exists,
 * field a of the result is 0 and isValid rejects field b, it asks the client for purchases of type
 * inapp and passes them to BillingController.handlePurchase. If that does not report success, the
 * in-app billing flag is set in the preferences. Otherwise it shows a one-time billing notice on
 * the first screen and clears the stored order id, signature and purchase tokens.
 */
package app.workshop;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.renlenia.mobileworkshop.R;

import java.util.List;

import app.core.session.AdminSession;

/** Silently checks for in-app purchases. */
public class InAppPurchaseQuery implements d.b.a.a.e_2 {

    public final BillingController billingHelper;


    public InAppPurchaseQuery(BillingController helper) {
        billingHelper = helper;
    }

    @Override
    public void a(d.b.a.a.g_2 billingResult) {
        if (billingHelper.billingClient != null && billingResult.a == 0
                && !billingHelper.isValid(billingResult.b)) {
            d.b.a.a.c_2 client = billingHelper.billingClient;
            d.b.a.a.h_2 listener = new d.b.a.a.h_2() {
                @Override
                public void a(d.b.a.a.g_2 result, List<Purchase> purchases) {
                    if (result.a == 0 && BillingController.handlePurchase(billingHelper, purchases)) {
                        return; // success, exit now
                    }
                    // Reached when a of the query result is not 0 or handlePurchase returns false.
                    billingHelper.store.setInAppBilling(true);
                }
            };
            // query in-app purchases
            d.b.a.a.d_2 clientImpl = (d.b.a.a.d_2) client;
            d.b.a.a.g_2 queryResult;
            if (!clientImpl.b()) {
                queryResult = d.b.a.a.p.l;
            } else if (TextUtils.isEmpty("inapp")) {
                d.d.a.a.d.c.a.f("BillingClient", "Please provide a valid SKU type.");
                queryResult = d.b.a.a.p.f;
            } else {
                // The query is scheduled with a 30000 ms limit; a non-null return means the
                // listener is called later, so nothing more happens here.
                if (clientImpl.g(new d.b.a.a.k(clientImpl, "inapp", listener), 30000L,
                        new d.b.a.a.y(listener), clientImpl.d()) != null) {
                    return;
                }
                queryResult = clientImpl.f();
            }
            // Every branch that did not return ends here and hands its result to the listener
            // directly.
            listener.a(queryResult, (List) d.d.a.a.d.c.l.g);
        } else {
            // Shown only while billingNoticeShown is false and currentScreen is 0.
            // billingNoticeShown is set right after, so the alert appears once.
            if (!AdminSession.billingNoticeShown && AdminSession.currentScreen == 0) {
                String errorMsg = BillingController.getAppString(billingHelper, R.string.billing_unavailable);
                billingHelper.alertPanel.showAlert(R.drawable.ic_action_info, R.string.action_info, errorMsg, false);
                AdminSession.billingNoticeShown = true;
            }
            // Stored purchase data is cleared each time this branch runs, even when the notice was
            // already shown.
            final AppPrefs settings = billingHelper.store;
            settings.setOrderId(null);
            settings.setOrderSign(null);
            settings.setPurchaseToken(null);
            settings.clearConsumeToken(null);
        }
    }
}
