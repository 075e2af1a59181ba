// Stands in for the host's Play Store in-app billing service: the binder its
// "com.android.vending.billing.InAppBillingService.BIND" service returns. The launcher and tests
// register it for that intent; o_2 finds it through queryLocalInterface(DESCRIPTOR). It sells the
// subscriptions of catalogue.json, starts with no purchase history, and refuses every purchase
// (BILLING_UNAVAILABLE) unless paid is set.
package com.android.billingclient.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingStore extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /** Only tests set this. While false every buy request is refused. */
    public volatile boolean paid;

    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private final List<JSONObject> history = new ArrayList<>();

    public BillingStore(Context context) {
        this.context = context;
        attachInterface(this, DESCRIPTOR);
        try (InputStream in = BillingStore.class.getResourceAsStream("catalogue.json")) {
            JSONArray skus = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < skus.length(); i++) {
                JSONObject sku = skus.getJSONObject(i);
                catalogue.put(sku.getString("productId"), sku);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the billing catalogue", e);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Billing API versions 3 to 9, for in-app items and subscriptions. */
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        boolean known = "inapp".equals(type) || "subs".equals(type);
        return known && apiVersion >= 3 && apiVersion <= 9 ? 0 : 3;
    }

    /** DETAILS_LIST holds the catalogue JSON of each asked SKU that the catalogue has with that type. */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject sku = catalogue.get(id);
            if (sku != null && type.equals(sku.optString("type"))) {
                details.add(sku.toString());
            }
        }
        Bundle reply = response(0, null);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws JSONException {
        return getBuyIntentExtraParams(apiVersion, packageName, sku, type, developerPayload, null);
    }

    /**
     * Unpaid: BILLING_UNAVAILABLE. Paid: records the purchase and answers OK with a BUY_INTENT
     * that broadcasts PURCHASES_UPDATED with it to the buying package.
     */
    public synchronized Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku,
            String type, String developerPayload, Bundle extraParams) throws JSONException {
        if (!paid) {
            return response(3, "Purchases are not available.");
        }
        JSONObject item = catalogue.get(sku);
        if (item == null || !type.equals(item.optString("type"))) {
            return response(4, "The item is not for sale.");
        }
        for (JSONObject owned : history) {
            if (packageName.equals(owned.optString("packageName")) && sku.equals(owned.optString("productId"))) {
                return response(7, "The item is already owned.");
            }
        }
        JSONObject purchase = new JSONObject()
                .put("orderId", "order." + (history.size() + 1))
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseToken", UUID.randomUUID().toString());
        history.add(purchase);
        ArrayList<String> data = new ArrayList<>();
        data.add(purchase.toString());
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .setPackage(packageName)
                .putExtra("RESPONSE_CODE", 0)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", data);
        Bundle reply = response(0, null);
        reply.putParcelable("BUY_INTENT",
                PendingIntent.getBroadcast(context, history.size(), update, PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    /** INAPP_PURCHASE_DATA_LIST holds the package's purchases of items of that type. */
    public synchronized Bundle getPurchaseHistory(int apiVersion, String packageName, String type,
            String continuationToken, Bundle extraParams) {
        ArrayList<String> data = new ArrayList<>();
        for (JSONObject purchase : history) {
            JSONObject item = catalogue.get(purchase.optString("productId"));
            if (packageName.equals(purchase.optString("packageName")) && type.equals(item.optString("type"))) {
                data.add(purchase.toString());
            }
        }
        Bundle reply = response(0, null);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return reply;
    }

    /** The catalogue holds only subscriptions, which cannot be consumed. */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (JSONObject purchase : history) {
            if (purchaseToken.equals(purchase.optString("purchaseToken"))) {
                return 5;
            }
        }
        return 8;
    }

    private static Bundle response(int responseCode, String debugMessage) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", responseCode);
        if (debugMessage != null) {
            reply.putString("DEBUG_MESSAGE", debugMessage);
        }
        return reply;
    }
}
