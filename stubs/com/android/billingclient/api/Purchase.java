// Stand-in for Play Billing's Purchase: one owned subscription, read from its JSON as the store
// gives it (orderId, productId, type, purchaseTime, purchaseToken, autoRenewing, acknowledged).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        json = new JSONObject(originalJson);
    }

    static Purchase of(SkuDetails sku, long time) {
        try {
            JSONObject j = new JSONObject();
            j.put("orderId", "GPA." + time);
            j.put("productId", sku.getSku());
            j.put("type", sku.getType());
            j.put("purchaseTime", time);
            j.put("purchaseToken", "token-" + time);
            j.put("autoRenewing", BillingClient.SkuType.SUBS.equals(sku.getType()));
            j.put("acknowledged", false);
            return new Purchase(j.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() { return json.optString("orderId"); }

    public String getSku() { return json.optString("productId"); }

    String getType() { return json.optString("type", BillingClient.SkuType.SUBS); }

    public long getPurchaseTime() { return json.optLong("purchaseTime"); }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public boolean isAutoRenewing() { return json.optBoolean("autoRenewing"); }

    public synchronized boolean isAcknowledged() { return json.optBoolean("acknowledged"); }

    synchronized void acknowledge() {
        try { json.put("acknowledged", true); } catch (JSONException ignored) { }
    }

    public static class PurchasesResult {
        private final BillingResult result;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public int getResponseCode() { return result.getResponseCode(); }

        public List<Purchase> getPurchasesList() { return purchases; }
    }
}
