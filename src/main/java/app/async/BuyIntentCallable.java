/*
 * Wraps one buy-intent request to the billing service so it can be run off the calling thread, for
 * example by an executor. The constructor stores the service, API version, SKU details, type and
 * extras, and call() sends them in a single remote call and returns that call's result unchanged.
 */
package app.async;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class BuyIntentCallable implements Callable {
    public final BillingService billing;
    public final int apiVersion;
    public final SkuDetails skuDetails;
    public final String type;
    public final Bundle extras;

    public BuyIntentCallable(BillingService billingService, int apiVersion, SkuDetails skuDetails, String type, BillingParams params, Bundle extras) {
        this.billing = billingService;
        this.apiVersion = apiVersion;
        this.skuDetails = skuDetails;
        this.type = type;
        this.extras = extras;
    }

    @Override
    public final Object call() throws RemoteException {
        BillingService billing = this.billing;
        int apiVersion = this.apiVersion;
        SkuDetails skuDetails = this.skuDetails;
        String type = this.type;
        Bundle extras = this.extras;
        // The package name comes from the billing service's own context and the SKU value from
        // skuDetails.a(). The fifth argument is always null. A RemoteException is not caught here,
        // so an executor's Future reports it as the cause of an ExecutionException.
        return billing.service.zzg(apiVersion, billing.context.getPackageName(), skuDetails.a(), type, null, extras);
    }
}
