// Stands in for the billing library's PURCHASES_UPDATED receiver: hands the response code and the
// purchases of each broadcast to the PurchasesUpdatedListener (a). b = registered, c = its manager.
package app.async;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zza;

import java.util.ArrayList;
import java.util.List;

public final class t_2 extends BroadcastReceiver {
    public final j_2 a;
    public boolean b;
    public final BillingBroadcastManager c;

    t_2(BillingBroadcastManager manager, j_2 listener) {
        this.c = manager;
        this.a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        f_2 result = new f_2();
        result.a = zza.zza(intent.getExtras(), "BillingBroadcastManager");
        List<Purchase> purchases = null;
        ArrayList<String> data = intent.getStringArrayListExtra("INAPP_PURCHASE_DATA_LIST");
        if (data != null) {
            purchases = new ArrayList<>();
            for (String json : data) {
                purchases.add(new Purchase(json));
            }
        }
        a.onPurchasesUpdated(result, purchases);
    }
}
