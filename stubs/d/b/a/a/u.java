// Stand-in for a Play Billing internal (inlined as d.b.a.a.u): the acknowledgePurchase call to the service.
// No billing service is connected here, so the listener hears SERVICE_DISCONNECTED.
package d.b.a.a;

import java.util.concurrent.Callable;

public class u implements Callable<Object> {
    private final b_2 listener;

    public u(d_2 client, a params, b_2 listener) {
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.a(p.l);
        return null;
    }
}
