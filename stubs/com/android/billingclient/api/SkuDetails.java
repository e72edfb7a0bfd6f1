// Stand-in for Play Billing's SkuDetails: one product as the store describes it in JSON
// (productId, type, price, freeTrialPeriod).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException { json = new JSONObject(originalJson); }

    public String getSku() { return json.optString("productId"); }

    public String getType() { return json.optString("type"); }

    public String getPrice() { return json.optString("price"); }

    public String getFreeTrialPeriod() { return json.optString("freeTrialPeriod"); }
}
