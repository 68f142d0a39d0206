// Stand-in for Play Billing's com.android.billingclient.api.Purchase (not served here), with the
// members the app reads: the purchase JSON (a), its signature (b), the parsed JSON (c), the token a().
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String a;
    public final String b;
    public final JSONObject c;

    public Purchase(String json, String signature) throws JSONException {
        this.a = json;
        this.b = signature;
        this.c = new JSONObject(json);
    }

    /** The purchase token. */
    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }
}
