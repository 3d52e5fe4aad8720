/*
 * Adds the verified purchase records; null when JSON reading failed.
 */
package com.dalsabex.prometheus.core.billing;

import java.util.List;

public class PurchaseResult extends BillingOutcome {
    public List<PurchaseRecord> purchases;
}
