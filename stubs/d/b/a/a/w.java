// Stand-in for a Play Billing internal (inlined as d.b.a.a.w): the querySkuDetailsAsync call to the service.
// No billing service is connected here, so the listener hears SERVICE_DISCONNECTED with no details.
package d.b.a.a;

import java.util.List;
import java.util.concurrent.Callable;

public class w implements Callable<Object> {
    private final j listener;

    public w(d_2 client, String skuType, List<q> skus, j listener) {
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.a(p.l, null);
        return null;
    }
}
