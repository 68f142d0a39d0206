// Stand-in for a Play Billing internal (inlined as d.b.a.a.b0): the getBuyIntent call with extra params.
// No billing service is connected here, so there is no buy intent to get: the call fails.
package d.b.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class b0 implements Callable<Object> {
    public b0(d_2 client, int apiVersion, SkuDetails sku, String skuType, f_2 params, Bundle extras) {
    }

    @Override
    public Object call() {
        throw new IllegalStateException("No billing service connected.");
    }
}
