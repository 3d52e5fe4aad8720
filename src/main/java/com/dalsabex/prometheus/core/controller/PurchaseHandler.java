package com.dalsabex.prometheus.core.controller;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalsabex.prometheus.core.billing.PurchaseResult;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import java.util.List;

      /**
       * Carries the fragment and the partial-import flag from importPackages on to RestoreTask and
       * FinishDownloadRunnable.
       */
      class PurchaseHandler implements com.android.billingclient.api.PurchasesResponseListener {

    final boolean partialImport;
    final ExpansionFragment fragment;

    PurchaseHandler(ExpansionFragment expansionFragment, boolean importAgain) {
        fragment =expansionFragment;
        partialImport = importAgain;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

        // If the Billing Service comes back with an "actual" result
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && null != purchases) {
            PurchaseResult result = NavigationHelper.asPrometheusApp(fragment.getActivity().getApplication()).productStore.verifyPurchases(
                    purchases);
            // Are there newly restored orders
            if (null != result.purchases) {
                fragment.getActivity().runOnUiThread(new RestoreTask(this, result));
                return;
            }
        }
        // Without a usable answer nothing is restored, and the setup finishes all the same.
        fragment.getActivity().runOnUiThread(() -> fragment.finishDownload(partialImport));
    }
}
