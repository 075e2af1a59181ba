package app.async;

// Stands in for the billing library's BillingClient as the fragment uses it: a(type, listener) is
// queryPurchaseHistoryAsync.
public abstract class b_2 {
    public abstract void a(String type, PurchaseHistoryResponseListener listener);
}
