/*
 * Error and message pair; error stays null unless a failure is recorded.
 */
package com.dalsabex.prometheus.core.billing;

public class BillingOutcome {
    public BillingError error;
    public String message;
}
