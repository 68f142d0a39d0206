// Stand-in for Play Billing's BillingClientImpl (inlined as d.b.a.a.d_2), which is not served here.
// There is no billing service on this device: connecting answers BILLING_UNAVAILABLE on the main
// looper, the client never becomes ready and nothing can be scheduled, so nothing can be bought.
package d.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class d_2 extends c_2 {
    /** Library version sent with requests. */
    public final String b;
    /** Handler on the main looper; listeners are called through it. */
    public final Handler c;
    public final Context e;
    /** Features the service reports once connected: subscriptions, extra params, API 9, offer token, API 15, multi-item. */
    public boolean h, j, k, m, n, o;
    /** enablePendingPurchases */
    public final boolean p_2;
    private final i listener;

    public d_2(String version, boolean enablePendingPurchases, Context context, i listener) {
        this.b = version != null ? version : "4.0.0";
        this.c = new Handler(Looper.getMainLooper());
        this.e = context.getApplicationContext();
        this.p_2 = enablePendingPurchases;
        this.listener = listener;
    }

    /** startConnection: no billing service can be bound, so the listener hears BILLING_UNAVAILABLE. */
    public void c(final e_2 stateListener) {
        final g_2 result = new g_2();
        result.a = 3;
        result.b = "Billing service unavailable on device.";
        c.post(new Runnable() {
            @Override
            public void run() {
                stateListener.a(result);
            }
        });
    }

    /** isReady: never, as no service is connected. */
    public boolean b() {
        return false;
    }

    @Override
    public void a() {
        // endConnection: no service connection to unbind.
    }

    /** The handler of the calling looper, else the main one. */
    public Handler d() {
        return Looper.myLooper() == null ? c : new Handler(Looper.myLooper());
    }

    /** Reports a failed purchase flow to the purchases-updated listener on the main looper. */
    public void e(final g_2 result) {
        c.post(new Runnable() {
            @Override
            public void run() {
                listener.a(result, null);
            }
        });
    }

    /** Result for a request that could not be scheduled. */
    public g_2 f() {
        return p.l;
    }

    /** executeAsync: without a service connection there is nothing to run it on, so null. */
    public Future g(Callable callable, long timeoutMillis, Runnable onTimeout, Handler handler) {
        return null;
    }
}
