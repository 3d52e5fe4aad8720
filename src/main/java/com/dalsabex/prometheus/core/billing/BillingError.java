/*
 * Error kinds that billing callbacks and results report, together with a text message.
 */
package com.dalsabex.prometheus.core.billing;

public enum BillingError {
    DEFAULT,
    BILLING_UNAVAILABLE,
    CANCELD_BY_USER,
    ITEM_ALREADY_POSSESSED,
    ERROR_STARTING_BUY_INTENT,
    NO_NETWORK,
    ERROR_PURCHASING_ITEM,
    ERROR_GET_POSSESSED_ITEMS,
    ERROR_GET_PRODUCT_INFORMATION
}
