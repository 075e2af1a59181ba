// Stands in for the billing library's ProxyBillingActivity: started by the purchase flow with the
// store's BUY_INTENT, sends it and finishes. The store (BillingStore) only hands out a buy intent
// for a purchase it has accepted; sending it broadcasts PURCHASES_UPDATED with that purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zza;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            buyIntent.send();
        } catch (PendingIntent.CanceledException e) {
            zza.zzk("ProxyBillingActivity", "Got exception while trying to start a purchase flow: " + e);
        }
        finish();
    }
}
