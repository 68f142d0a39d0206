// Stand-in for a Play Billing internal (inlined as d.b.a.a.v): the plain getBuyIntent call.
// No billing service is connected here, so there is no buy intent to get: the call fails.
package d.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class v implements Callable<Object> {
    public v(d_2 client, SkuDetails sku, String skuType) {
    }

    @Override
    public Object call() {
        throw new IllegalStateException("No billing service connected.");
    }
}
