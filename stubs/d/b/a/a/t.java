// Stand-in for a Play Billing internal (inlined as d.b.a.a.t): the timeout of the acknowledgement.
// No billing service is connected here, so it is reached only as a timeout: the listener hears SERVICE_TIMEOUT.
package d.b.a.a;

public class t implements Runnable {
    private final b_2 listener;

    public t(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(p.m);
    }
}
