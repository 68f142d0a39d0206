// Stand-in for a Play Billing internal (inlined as d.b.a.a.k): the queryPurchasesAsync call to the service.
// No billing service is connected here, so the listener hears SERVICE_DISCONNECTED with no purchases.
package d.b.a.a;

import java.util.Collections;
import java.util.concurrent.Callable;

public class k implements Callable<Object> {
    private final h_2 listener;

    public k(d_2 client, String skuType, h_2 listener) {
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.a(p.l, Collections.emptyList());
        return null;
    }
}
