// Stands in for the billing library's SKU details query: asks the store for the SKUs of one type
// and answers the listener on the main thread.
package app.async;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.internal.play_billing.zza;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Gathers the asked SKU ids into ITEM_ID_LIST, queries the client's bound store for that type, and
 * posts the result to the listener on the main looper; the list is null unless the code is 0.
 */
public final class v_2 implements Callable<Object> {
    private final c_2 client;
    private final String type;
    private final List<s_2> skus;
    private final SkuDetailsResponseListener listener;

    public v_2(c_2 client, String type, List<s_2> skus, SkuDetailsResponseListener listener) {
        this.client = client;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Object call() throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        for (s_2 sku : skus) {
            ids.add(sku.a);
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", ids);
        Bundle reply = client.service.getSkuDetails(3, client.e.getPackageName(), type, query);
        f_2 result = new f_2();
        result.a = zza.zza(reply, "BillingClient");
        List<SkuDetails> details = null;
        if (result.a == 0) {
            details = new ArrayList<>();
            for (String json : reply.getStringArrayList("DETAILS_LIST")) {
                details.add(new SkuDetails(json));
            }
        }
        List<SkuDetails> answer = details;
        client.c.post(() -> listener.onSkuDetailsResponse(result, answer));
        return null;
    }
}
