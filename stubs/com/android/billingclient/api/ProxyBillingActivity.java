// Stand-in for Play Billing's com.android.billingclient.api.ProxyBillingActivity (not served here):
// the activity that runs the store's buy intent passed as the extra BUY_INTENT. Without a billing
// service no buy intent exists, so it only closes again.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
