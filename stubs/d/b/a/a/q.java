// Stand-in for Play Billing's SKU query entry (inlined as d.b.a.a.q): one SKU id.
package d.b.a.a;

public class q {
    public final String a;

    public q(String sku) {
        this.a = sku;
    }
}
