/*
 * Receives purchase updates from the billing client. When the client exists, field a of the result
 * is 0, handlePurchase accepts the list and the list is not empty, only the first purchase is
 * examined. If it is not pending and not yet acknowledged, its token is sent for acknowledgement;
 * a successful reply clears the in-app billing flag and shows a success alert. Any other outcome
 * shows field b of the result as an error alert when isValid accepts it.
 */
package app.workshop;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.renlenia.mobileworkshop.R;

import java.util.List;

/** Handles in-app purchase updates. */
public class PurchaseUpdateListener implements d.b.a.a.i {

    public final BillingController billingHelper;


    public PurchaseUpdateListener(BillingController helper) {
        this.billingHelper = helper;
    }

    @Override
    public void a(d.b.a.a.g_2 billingResult, List<Purchase> purchases) {
        if (billingHelper.billingClient != null && billingResult.a == 0
                && BillingController.handlePurchase(billingHelper, purchases)
                && purchases != null && !purchases.isEmpty()) {
            Purchase item = purchases.get(0);
            // purchased (state 4 is pending) and not yet acknowledged
            if (item != null && (item.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1
                    && !item.c.optBoolean("acknowledged", true)) {
                String purchaseToken = item.a();
                // Thrown on the calling thread rather than reported through the listener.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                d.b.a.a.a parameters = new d.b.a.a.a();
                parameters.a = purchaseToken;
                d.b.a.a.c_2 client = billingHelper.billingClient;
                d.b.a.a.b_2 listener = new d.b.a.a.b_2() {
                    @Override
                    public void a(d.b.a.a.g_2 result) {
                        // The reply counts as success only when a is 0 and isValid rejects b.
                        if (result.a == 0 && !billingHelper.isValid(result.b)) {
                            billingHelper.store.setInAppBilling(false);
                            final int titleId = R.string.action_info;
                            final int iconId = R.drawable.ic_action_info;
                            String stringData = billingHelper.activity.getString(R.string.billing_success);
                            billingHelper.alertPanel.showAlert(iconId, titleId, stringData, false);
                        }
                    }
                };
                // NOTE: acknowledge in-app purchase
                d.b.a.a.d_2 clientImpl = (d.b.a.a.d_2) client;
                d.b.a.a.g_2 ackResult;
                if (!clientImpl.b()) {
                    ackResult = d.b.a.a.p.l;
                } else if (TextUtils.isEmpty(parameters.a)) {
                    d.d.a.a.d.c.a.f("BillingClient", "Please provide a valid purchase token.");
                    ackResult = d.b.a.a.p.i;
                } else if (!clientImpl.k) {
                    ackResult = d.b.a.a.p.b;
                } else {
                    // Scheduled with a 30000 ms limit; a non-null return means the listener gets
                    // its reply later.
                    if (clientImpl.g(new d.b.a.a.u(clientImpl, parameters, listener), 30000L,
                            new d.b.a.a.t(listener), clientImpl.d()) != null) {
                        return;
                    }
                    ackResult = clientImpl.f();
                }
                listener.a(ackResult);
            }
            // Once the list is accepted no error alert is shown, even when no acknowledgement was
            // sent.
            return;
        }
        String errorMsg = billingResult.b;
        if (billingHelper.isValid(errorMsg)) {
            billingHelper.alertPanel.showAlert(R.drawable.ic_action_error, R.string.action_error, errorMsg, false);
        }
    }
}
