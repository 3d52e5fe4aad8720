/*
 * Runs on the UI thread after PurchaseHandler found verified purchases: it shows a restore dialog,
 * imports the content package of each restored purchase's product in order, and then leaves
 * closing the dialog and finishing the setup to a ProgressTimerTask. The fragment and the
 * partial-import flag come from purchaseHandler.
 */
package com.dalsabex.prometheus.core.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.dalsabex.prometheus.core.billing.PurchaseRecord;
import com.dalsabex.prometheus.core.billing.PurchaseResult;
import com.dalsabex.prometheus.core.importexport.DataImporter;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

import java.io.IOException;
import java.util.Timer;

      class RestoreTask implements Runnable {

    final PurchaseResult purchaseResult;
    final PurchaseHandler purchaseHandler;

    RestoreTask(PurchaseHandler purchaseHandler, PurchaseResult purchaseResult) {
        this.purchaseHandler = purchaseHandler;
        this.purchaseResult = purchaseResult;
    }

    @Override
    public void run() {
        final ProgressDialog progressDialog = new ProgressDialog(purchaseHandler.fragment.getActivity());
        progressDialog.setTitle(R.string.kaeufe_wiederherstellen);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        // The maximum is the number of restored purchases.
        progressDialog.setMax((purchaseResult.purchases.size()));
        progressDialog.setProgressNumberFormat("Paket %1d von %2d");
        progressDialog.setCancelable(true);
        progressDialog.show();

        DataImporter.ProgressCallback listener;

        // Each package is imported synchronously on the UI thread; the other packages get a null
        // callback, and the last one's callback adds one each time the importer calls it.
        for (int index = 0; index < purchaseResult.purchases.size(); index++) {
            final PurchaseRecord pr = purchaseResult.purchases.get(index);
            // Only the last package advances the progress
            listener = index == purchaseResult.purchases.size()-1 ?
                    (int i, int t) -> progressDialog
                            .setProgress(progressDialog.getProgress() + 1)
                    : null;

            // A failing package does not stop the loop, so the remaining purchases are still
            // imported.
            try {
                DataImporter
                        .importPackage(NavigationHelper.asPrometheusApp(purchaseHandler.fragment.getActivity().getApplication()), NavigationHelper.asPrometheusApp(purchaseHandler.fragment.getActivity().getApplication()).productStore.findProduct(pr.productId).getConfiguration(),
                                listener);
            } catch (IOException e) {
                // Each failure opens its own cancelable message, so several failures stack several
                // dialogs.
                AlertDialog.Builder dialog = new AlertDialog.Builder(purchaseHandler.fragment.getActivity(), 3);
                dialog.setCancelable(true);
                dialog.setMessage(purchaseHandler.fragment.getString(R.string.error_could_not_import_cards));
                dialog.show();
            }
        }
        // After 1000 ms a new Timer runs ProgressTimerTask, which closes the dialog and finishes
        // the setup, even when some imports failed.
        new Timer().schedule(new ProgressTimerTask(this, progressDialog), 1000);
    }
}
