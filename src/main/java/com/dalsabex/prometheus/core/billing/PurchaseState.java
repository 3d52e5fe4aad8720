/*
 * Maps numeric purchase-state codes to constants. fromCode returns the match, so fromCode(2) gives
 * REFUNDED, while fromCode(3) gives null.
 */
package com.dalsabex.prometheus.core.billing;

public enum PurchaseState {
    PURCHASED(0), CANCELED(1), REFUNDED(2);

    private int code;

    PurchaseState(int code) {
        this.code = code;
    }

    public static PurchaseState fromCode(int code) {
        for (PurchaseState e : values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return null;
    }

    public int getCode() {
        return this.code;
    }
}
