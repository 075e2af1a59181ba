/*
 * Mutable entry for a subscription offer, holding a price, a title, a product id, an itemType and
 * a Play Billing SkuDetails. Equality depends on the product id alone.
 */
package com.telriza.tamilactressalbum.models;

import com.android.billingclient.api.SkuDetails;

import kotlin.text.StringsKt;

public final class SubscribeItem {
    /**
     * Starts at 2 until setItemType changes it, and hashCode adds it last.
     */
    private int itemType = 2;
    private String price;
    private String title;
    private String productId;
    private SkuDetails sku;

    /**
     * Exact, case-sensitive match on productId, because StringsKt.equals is called with ignoreCase
     * false. Two items whose productIds are both null count as equal, and every other field may
     * differ.
     */
    public boolean equals(final Object other) {
        if (!(other instanceof SubscribeItem)) {
            return false;
        } else {
            return StringsKt.equals(productId, ((SubscribeItem) other).productId, false);
        }
    }

    /**
     * Combines price, title, productId, sku and itemType in that order with multiplier 31, and a
     * null field adds 0.
     */
    public int hashCode() {
        int result = price == null ? 0 : price.hashCode();

        result = result * 31 + (title == null ? 0 : title.hashCode());
        result = result * 31 + (productId == null ? 0 : productId.hashCode());
        result = result * 31 + (sku == null ? 0 : sku.hashCode());
        result = result * 31 + itemType;

        return result;
    }

    public final int getItemType() {
        return this.itemType;
    }

    public final void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public final String getPrice() {
        return this.price;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final SkuDetails getSku() {
        return this.sku;
    }

    public final void setSku(SkuDetails sku) {
        this.sku = sku;
    }
}
