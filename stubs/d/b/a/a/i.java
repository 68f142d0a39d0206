// Stand-in for Play Billing's PurchasesUpdatedListener (inlined as d.b.a.a.i).
package d.b.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface i {
    void a(g_2 result, List<Purchase> purchases);
}
