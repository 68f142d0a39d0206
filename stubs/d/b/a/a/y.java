// Stand-in for a Play Billing internal (inlined as d.b.a.a.y): the timeout of the purchases query.
// No billing service is connected here, so it is reached only as a timeout: the listener hears SERVICE_TIMEOUT.
package d.b.a.a;

import java.util.Collections;

public class y implements Runnable {
    private final h_2 listener;

    public y(h_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(p.m, Collections.emptyList());
    }
}
