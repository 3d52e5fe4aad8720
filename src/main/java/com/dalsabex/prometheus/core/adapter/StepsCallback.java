/*
 * Receives the upgrade step list once it is known, or null when the upgrade cannot start.
 */
package com.dalsabex.prometheus.core.adapter;

public interface StepsCallback {
    void onStepsReady(UpgradeStep[] steps);
}
