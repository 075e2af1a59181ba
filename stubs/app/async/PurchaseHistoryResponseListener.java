// Stands in for the billing library's PurchaseHistoryResponseListener (the fragment passes it as a
// lambda to b_2.a).
package app.async;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(f_2 billingResult, List<PurchaseHistoryRecord> records);
}
