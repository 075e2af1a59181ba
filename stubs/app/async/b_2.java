// Stands in for the billing library's BillingClient as the fragment uses it: a(type, listener) is
// queryPurchaseHistoryAsync.
package app.async;

public abstract class b_2 {
    public abstract void a(String type, PurchaseHistoryResponseListener listener);
}
