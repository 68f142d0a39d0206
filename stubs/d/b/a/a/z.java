// Stand-in for a Play Billing internal (inlined as d.b.a.a.z): the timeout of the SKU details query.
// No billing service is connected here, so it is reached only as a timeout: the listener hears SERVICE_TIMEOUT.
package d.b.a.a;

public class z implements Runnable {
    private final j listener;

    public z(j listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(p.m, null);
    }
}
