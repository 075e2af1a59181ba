package com.android.billingclient.api;

// Stands in for the billing library's Purchase, as handed to PurchasesUpdatedListener: a = the
// store's purchase JSON.
public class Purchase {
    public final String a;

    public Purchase(String json) {
        this.a = json;
    }
}
