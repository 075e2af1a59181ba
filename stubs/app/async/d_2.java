// Stands in for the billing library's BillingClientStateListener.
package app.async;

public interface d_2 {
    void onBillingSetupFinished(f_2 billingResult);

    void onBillingServiceDisconnected();
}
