// Stands in for the billing library's SkuDetailsResponseListener (the fragment passes it as a lambda
// to v_2 and m_2).
package app.async;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(f_2 billingResult, List<SkuDetails> skuDetailsList);
}
