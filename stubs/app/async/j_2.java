// Stands in for the billing library's PurchasesUpdatedListener.
package app.async;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface j_2 {
    void onPurchasesUpdated(f_2 billingResult, List<Purchase> purchases);
}
