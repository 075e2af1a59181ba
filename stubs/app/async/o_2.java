// Stands in for the billing library's ServiceConnection to the Play Store billing service: takes
// the bound binder as the store, reads what it supports into the client and reports the setup.
package app.async;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.android.billingclient.api.BillingStore;
import com.google.android.gms.internal.play_billing.zza;

public final class o_2 implements ServiceConnection {
    private final c_2 client;
    private final d_2 listener;

    public o_2(c_2 client, d_2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        zza.zzj("BillingClient", "Billing service connected.");
        IInterface local = binder == null ? null : binder.queryLocalInterface(BillingStore.DESCRIPTOR);
        String packageName = client.e.getPackageName();
        if (!(local instanceof BillingStore)
                || ((BillingStore) local).isBillingSupported(3, packageName, "inapp") != 0) {
            zza.zzk("BillingClient", "The bound service is not a billing service that supports this app.");
            client.a = 0;
            listener.onBillingSetupFinished(p_2.b);
            return;
        }
        BillingStore store = (BillingStore) local;
        client.h = store.isBillingSupported(3, packageName, "subs") == 0;
        client.j = store.isBillingSupported(6, packageName, "subs") == 0;
        client.k = store.isBillingSupported(9, packageName, "subs") == 0;
        // Offer id tokens and multi-item purchases come with API 9 in this stand-in.
        client.m = client.k;
        client.o = client.k;
        client.n = store.isBillingSupported(15, packageName, "subs") == 0;
        client.service = store;
        client.a = 2;
        listener.onBillingSetupFinished(p_2.j);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        zza.zzk("BillingClient", "Billing service disconnected.");
        client.service = null;
        client.a = 0;
        listener.onBillingServiceDisconnected();
    }
}
