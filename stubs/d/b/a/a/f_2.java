// Stand-in for Play Billing's BillingFlowParams (inlined as d.b.a.a.f_2).
package d.b.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class f_2 {
    /** a: package name set; b: account id; c: old purchase token; d: profile id; e: proration; f: SKUs; g: vr. */
    public boolean a;
    public String b, c, d;
    public int e;
    public ArrayList<SkuDetails> f;
    public boolean g;
}
