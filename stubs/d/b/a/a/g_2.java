// Stand-in for Play Billing's BillingResult (inlined as d.b.a.a.g_2): response code and debug message.
package d.b.a.a;

public class g_2 {
    public int a;
    public String b;

    public g_2() {
    }
}
