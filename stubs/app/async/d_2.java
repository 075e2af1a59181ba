package app.async;

// Stands in for the billing library's BillingClientStateListener.
public interface d_2 {
    void onBillingSetupFinished(f_2 billingResult);

    void onBillingServiceDisconnected();
}
