// Stands in for the billing library's Purchase, as handed to PurchasesUpdatedListener: a = the
// store's purchase JSON.
package com.android.billingclient.api;

public class Purchase {
    public final String a;

    public Purchase(String json) {
        this.a = json;
    }
}
