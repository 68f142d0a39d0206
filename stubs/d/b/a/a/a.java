// Stand-in for Play Billing's AcknowledgePurchaseParams (inlined as d.b.a.a.a): the purchase token.
package d.b.a.a;

public class a {
    public String a;
}
