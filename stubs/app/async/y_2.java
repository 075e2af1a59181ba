// Stands in for the billing library's buy-intent request with extra params: returns the store's
// answer Bundle (RESPONSE_CODE, and BUY_INTENT when the store accepts).
package app.async;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class y_2 implements Callable<Bundle> {
    private final c_2 client;
    private final int apiVersion;
    private final SkuDetails details;
    private final String type;
    private final Bundle extras;

    public y_2(c_2 client, int apiVersion, SkuDetails details, String type, e_2 params, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.details = details;
        this.type = type;
        this.extras = extras;
    }

    @Override
    public Bundle call() throws Exception {
        return client.service.getBuyIntentExtraParams(apiVersion, client.e.getPackageName(), details.a(), type, null, extras);
    }
}
