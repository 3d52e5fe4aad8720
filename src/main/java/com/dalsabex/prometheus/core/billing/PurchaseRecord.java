/*
 * Holds the fields of one purchase, parsed from its JSON data, together with the signature that
 * came with it.
 */
package com.dalsabex.prometheus.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRecord {
    public String productId;
    public String orderId;
    public String packageName;
    public Long purchaseTime;
    public PurchaseState purchaseState;
    public String developerPayload;
    public String purchaseToken;
    /* The signature of this object */
    public String signature;

    public PurchaseRecord() {
        super();
    }

    /**
     * Throws JSONException only if data is not a JSON object. Missing keys do not throw: optString
     * yields an empty string, optLong yields 0, and optInt yields 0, which fromCode maps to
     * PURCHASED.
     */
    public PurchaseRecord(String data, String signature) throws JSONException {
        JSONObject json = new JSONObject(data);
        this.orderId = json.optString("orderId");
        this.packageName = json.optString("packageName");
        this.productId = json.optString("productId");
        this.purchaseTime = json.optLong("purchaseTime");
        this.purchaseState = PurchaseState.fromCode(json.optInt("purchaseState"));
        this.developerPayload = json.optString("developerPayload");
        // falls back to the "purchaseToken" key when "token" is missing
        this.purchaseToken = json.optString("token", json.optString("purchaseToken"));

        this.signature = signature;
    }

    @Override
    public String toString() {
        // Lists every field, including the signature. The label sku shows productId.
        return "Purchase [sku=" + productId + ", orderId=" + orderId + ", packageName=" + packageName + ", purchaseTime=" + purchaseTime + ", purchaseState=" + purchaseState + ", developerPayload=" + developerPayload + ", purchaseToken=" + purchaseToken + ", signature=" + signature + "]";
    }
}
