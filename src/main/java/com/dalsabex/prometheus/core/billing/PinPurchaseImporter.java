package com.dalsabex.prometheus.core.billing;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.RootController;
import com.dalsabex.prometheus.core.importexport.DataImporter;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.InAppPurchaseItem;
import com.dalsabex.prometheus.core.model.InAppPurchaseStatus;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.ScoreTotals;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.view.adapter.InAppPurchaseAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.List;

/** Updates the view to the new status, imports the waiting pins and acknowledges the purchase. */
public class PinPurchaseImporter implements DataImporter.ProgressCallback {
    /** The calling activity. */
    private final MainActivity host;
    /** The button view whose data are updated. */
    private final View view;
    /** The items of the calling activity. */
    private final List<InAppPurchaseItem> items;
    /** Adapter that updates the item's button. */
    private final InAppPurchaseAdapter adapter;
    /** The purchase token passed on to the product store to acknowledge the purchase. */
    private String purchaseToken;
    /** Whether to navigate to the root screen after the import. */
    private final boolean showNavigation;

    /**
     * Update view to the new status when a pin is being imported.
     *
     * @param hostActivity The calling activity.
     * @param buttonView   The button view whose data are updated.
     * @param items        The items of the calling activity.
     * @param adapter      Adapter that updates the item's button.
     */
    public PinPurchaseImporter(final MainActivity hostActivity, final View buttonView, final List<InAppPurchaseItem> items, final InAppPurchaseAdapter adapter, final String token, final boolean navigate) {
        super();
        this.host = hostActivity;
        this.view = buttonView;
        this.items = items;
        this.adapter = adapter;
        this.purchaseToken = token;
        this.showNavigation = navigate;
    }

    /**
     * Imports the waiting pins and acknowledges the purchase afterwards.
     */
    @Override
    public void onProgress(final int step, final int total) {
        // step and total are not read, so every call repeats the whole import and acknowledgement.
        // Without a view the status update is skipped and the import still runs.
        if (this.view != null) {
            for (final InAppPurchaseItem item : this.items) {
                // The view's tag is compared with each item's sku, ignoring case. Only the first
                // matching item is set to HOLDING and rebound.
                if (item.sku.equalsIgnoreCase(view.getTag().toString())) {
                    item.status = InAppPurchaseStatus.HOLDING;
                    adapter.bindButton(item, view);
                    break;
                }
            }
        }

        // Copies the waiting pins into a new list before saving and importing them.
        List<ImportBuffer> waitingPins = new ArrayList<>(this.host.getApp().database.waitingPins.getAll().values());

        // The group comes from the preference key and falls back to the default group's uuid while
        // the preference is unset.
        PinGroup defaultPinGroup = this.host.getApp().database.pinGroups.getByUuid(
                PreferenceManager.getDefaultSharedPreferences(this.host.getApp()).getString
                        (
                                this.host.getApp().getString(R.string.einstellungen_key_default_custom_pin_group),
                                this.host.getApp().database.pinGroups.getFirst().uuid
                        )
        );

        // Each waiting pin is taken out of the waiting pins and its group set to that group's
        // ordinal before importPins receives the list; importPins stores the ones whose card is
        // still not bought as waiting pins again.
        for (ImportBuffer pin : waitingPins) {
            this.host.getApp().database.waitingPins.delete(pin);
            pin.pinGroup = defaultPinGroup.ordinal;
        }

        ScoreTotals scoreTotals = DataImporter.importPins(this.host.getApp(), waitingPins);
        Log.d(this.host.getApp().getLogTag(), "Imported some of the waiting Pins (amount: " + scoreTotals.getImported() + ")");

        //After the pins have been imported the purchase is acknowledged
        this.host.getApp().productStore.acknowledgePurchase(
                this.purchaseToken,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // response code 0 means OK
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Only a 0 response shows the toast, and other codes end silently. The
                            // toast goes through runOnUiThread so it appears on the UI thread
                            // whichever thread runs the listener.
                            host.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(host, host.getString(R.string.product_consumed), Toast.LENGTH_LONG).show();
                                    }
                                }
                            );
                        }
                    }
                }
        );

        // Navigation is posted without waiting for the acknowledgement, which completes
        // asynchronously.
        if (this.showNavigation) {
            host.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ScreenRequest request = new ScreenRequest(host, RootController.class, Placement.NAVIGATION, new Bundle());
                            NavigationHelper.getBus(host.getApplication()).post(request);
                        }
                    }
            );
        }
    }
}
