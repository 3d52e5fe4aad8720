/*
 * Five states that InAppPurchaseItem.status can hold; the enum has no fields or methods.
 */
package com.dalsabex.prometheus.core.model;

public enum InAppPurchaseStatus {
    OFFER,

    PURCHASING,

    HOLDING,

    BACKUP,

    UNLOCK_ALL_CARDS_IN_DEBUG_MODE
}
