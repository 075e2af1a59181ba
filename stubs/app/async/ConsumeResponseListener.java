// Stands in for the billing library's ConsumeResponseListener (the fragment passes it as a lambda
// to k_2 and x_2).
package app.async;

public interface ConsumeResponseListener {
    void onConsumeResponse(f_2 billingResult, String purchaseToken);
}
