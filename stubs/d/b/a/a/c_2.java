// Stand-in for Play Billing's BillingClient (com.android.billingclient.api.BillingClient, inlined as
// d.b.a.a.c_2), which is not served here. Only the member the app calls.
package d.b.a.a;

public abstract class c_2 {
    /** endConnection */
    public abstract void a();
}
