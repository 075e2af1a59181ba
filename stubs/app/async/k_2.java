// Stands in for two billing library requests: k_2(client, details, type) asks the store for a buy
// intent (API 3) and returns its answer Bundle; k_2(client, params, listener) asks it to consume a
// purchase and answers the listener on the main thread.
package app.async;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class k_2 implements Callable<Object> {
    private final c_2 client;
    private final SkuDetails details;
    private final String type;
    private final g_2 params;
    private final ConsumeResponseListener listener;

    public k_2(c_2 client, SkuDetails details, String type) {
        this.client = client;
        this.details = details;
        this.type = type;
        this.params = null;
        this.listener = null;
    }

    public k_2(c_2 client, g_2 params, ConsumeResponseListener listener) {
        this.client = client;
        this.details = null;
        this.type = null;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Object call() throws Exception {
        String packageName = client.e.getPackageName();
        if (params == null) {
            return client.service.getBuyIntent(3, packageName, details.a(), type, null);
        }
        f_2 result = new f_2();
        result.a = client.service.consumePurchase(3, packageName, params.a);
        client.c.post(() -> listener.onConsumeResponse(result, params.a));
        return null;
    }
}
