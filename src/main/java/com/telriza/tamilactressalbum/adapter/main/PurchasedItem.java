/*
 * Mutable holder for four strings describing one purchase, each with a plain getter and setter.
 * All fields start null, and the setters store any value, including null, without checks.
 */
package com.telriza.tamilactressalbum.adapter.main;

public final class PurchasedItem {

    private String orderId;

    private String packageName;

    private String productId;

    private String purchaseToken;


    public final String getOrderId() {
        return this.orderId;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
