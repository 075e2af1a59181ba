// Stands in for the billing library's PurchaseHistoryRecord: a = the store's purchase JSON,
// a() = its purchase token.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    public final String a;
    private final JSONObject parsed;

    public PurchaseHistoryRecord(String json) throws JSONException {
        this.a = json;
        this.parsed = new JSONObject(json);
    }

    public String a() {
        return parsed.optString("purchaseToken");
    }
}
