// Stand-in for a Play Billing listener (inlined as d.b.a.a.e_2): BillingClientStateListener.onBillingSetupFinished.
package d.b.a.a;

public interface e_2 {
    void a(g_2 result);
}
