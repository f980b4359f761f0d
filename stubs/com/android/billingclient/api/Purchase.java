// Stand-in for Play Billing 4's Purchase (see BillingClient.kt): a purchase as JSON with "orderId",
// "productIds" (or "productId"), "purchaseToken", "acknowledged" and "purchaseState" (a PurchaseState
// value, PURCHASED when absent).
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public String getOrderId() { return json.optString("orderId"); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public boolean isAcknowledged() { return json.optBoolean("acknowledged"); }
    /**
     * Reads the JSON value as the state itself, whereas the library maps the store's raw value, so
     * that a 4 gives PENDING there and any other value gives PURCHASED.
     */
    public int getPurchaseState() { return json.optInt("purchaseState", PurchaseState.PURCHASED); }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids == null) skus.add(json.optString("productId"));
        else for (int i = 0; i < ids.length(); i++) skus.add(ids.optString(i));
        return skus;
    }

    @Override
    public String toString() { return "Purchase. Json: " + originalJson; }
}
