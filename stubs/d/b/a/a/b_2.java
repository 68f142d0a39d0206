// Stand-in for a Play Billing listener (inlined as d.b.a.a.b_2): AcknowledgePurchaseResponseListener.
package d.b.a.a;

public interface b_2 {
    void a(g_2 result);
}
