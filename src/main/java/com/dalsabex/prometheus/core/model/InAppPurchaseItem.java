/*
 * Serializable description of one purchasable item: display texts, a prize string, an order id,
 * the sku, an InAppPurchaseStatus and the billing library's SkuDetails.
 */
package com.dalsabex.prometheus.core.model;

import com.android.billingclient.api.SkuDetails;

import java.io.Serializable;

public class InAppPurchaseItem implements Serializable {

    public String additionalDescription;

    public String description;

    public String headline;

    public String name;

    public String prize;

    public Integer orderId;

    public String sku;

    public InAppPurchaseStatus status;

    public SkuDetails skuDetails;

    @Override
    public String toString() {
        // skuDetails is left out of this text.
        return "InAppPurchaseItem [orderId=" + this.orderId + ", sku=" + this.sku + ", name=" + this.name + ", headline=" + this.headline
                + ", description=" + this.description + ", additionalDescription=" + this.additionalDescription + ", status=" + this.status
                + ", prize=" + this.prize + "]";
    }
}
