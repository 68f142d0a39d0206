// Stand-in for Play Billing's SkuDetailsResponseListener (inlined as d.b.a.a.j).
package d.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface j {
    void a(g_2 result, List<SkuDetails> skuDetails);
}
