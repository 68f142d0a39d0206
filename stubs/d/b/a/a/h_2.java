// Stand-in for Play Billing's PurchasesResponseListener (inlined as d.b.a.a.h_2).
package d.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h_2 {
    void a(g_2 result, List<Purchase> purchases);
}
