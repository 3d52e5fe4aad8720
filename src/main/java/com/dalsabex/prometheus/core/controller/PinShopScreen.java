package com.dalsabex.prometheus.core.controller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalsabex.prometheus.core.Product;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.ProductConfiguration;
import com.dalsabex.prometheus.core.billing.BillingError;
import com.dalsabex.prometheus.core.billing.BillingManager;
import com.dalsabex.prometheus.core.billing.PinPurchaseImporter;
import com.dalsabex.prometheus.core.billing.PurchaseRecord;
import com.dalsabex.prometheus.core.billing.PurchaseResult;
import com.dalsabex.prometheus.core.importexport.DataImporter;
import com.dalsabex.prometheus.core.model.InAppPurchaseItem;
import com.dalsabex.prometheus.core.model.InAppPurchaseStatus;
import com.dalsabex.prometheus.core.navigation.DialogRequest;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.view.adapter.InAppPurchaseAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The shop in the navigation drawer. It lists the enabled products of the product store, with the
 * store's price or, when the set is already imported, a mark, and a row that restores the
 * purchases. A tap on an offer starts the store's purchase; each verified purchase is imported and
 * then acknowledged with its purchase token. When the store cannot be reached, the offers stay
 * listed and the billing failure is shown in a dialog.
 */
public class PinShopScreen extends BaseFragment implements BillingManager.SupportedCallback,
        BillingManager.PurchasesCallback, SkuDetailsResponseListener {

    /** The offers in list order, then the restore row. */
    private final List<InAppPurchaseItem> items = new ArrayList<>();
    private InAppPurchaseAdapter adapter;
    private ListView list;

    @Override
    public void updateTitle() {
        MenuEntry entry = new MenuEntry(getHostActivity(), getHostActivity().getApp().getString(R.string.app_name));
        entry.setLabel(getHostActivity().getApp().getString(R.string.shop_title));
        NavigationHelper.getBus(getHostActivity().getApplication()).post(entry);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeContent();
    }

    @Override
    public void pauseContent() {
    }

    /**
     * Shows which offers are held by now and asks the store for the prices once it is known to be
     * available; otherwise the screen says that billing is unavailable.
     */
    @Override
    public void resumeContent() {
        showHeldProducts();
        getHostActivity().getApp().productStore.checkBillingSupported(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lka_pin_shop_controller, container, false);
        list = (ListView) rootView.findViewById(R.id.pin_shop_list);
        adapter = new InAppPurchaseAdapter(getHostActivity(), items);
        list.setAdapter(adapter);
        listProducts();
        list.setOnItemClickListener((parent, view, position, id) -> {
            InAppPurchaseItem item = (InAppPurchaseItem) adapter.getItem(position);
            if (item.status == InAppPurchaseStatus.BACKUP) {
                restorePurchases();
            } else if (item.status == InAppPurchaseStatus.OFFER && item.skuDetails != null) {
                item.status = InAppPurchaseStatus.PURCHASING;
                adapter.bindButton(item, view);
                getHostActivity().getApp().productStore.launchPurchaseFlow(this, item.skuDetails, getHostActivity());
            }
        });
        return rootView;
    }

    @Override
    public void onBillingSupported() {
        getHostActivity().getApp().productStore.queryProducts(this);
    }

    /**
     * The store's title, description and price for each offer; only an offer with these details
     * can be bought.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
            onFailure(BillingError.ERROR_GET_PRODUCT_INFORMATION, billingResult.getDebugMessage());
            return;
        }
        getHostActivity().runOnUiThread(() -> {
            for (SkuDetails details : skuDetailsList) {
                for (InAppPurchaseItem item : items) {
                    if (details.getSku().equalsIgnoreCase(item.sku)) {
                        item.headline = details.getTitle();
                        item.description = details.getDescription();
                        item.prize = details.getPrice();
                        item.skuDetails = details;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onPurchasesVerified(List<PurchaseRecord> purchases) {
        for (PurchaseRecord purchase : purchases) {
            unlock(purchase);
        }
        // A bundle also holds its sets, and rows out of sight were not marked by the importer.
        showHeldProducts();
    }

    /**
     * A failed purchase turns its row back into an offer. The failure is shown unless the user
     * cancelled; a purchase failure only once, although the store may report it twice.
     */
    @Override
    public void onFailure(BillingError error, String message) {
        Log.e(getHostActivity().getApp().getLogTag(), "Shop: " + error + ": " + message);
        boolean purchasing = false;
        for (InAppPurchaseItem item : items) {
            if (item.status == InAppPurchaseStatus.PURCHASING) {
                item.status = InAppPurchaseStatus.OFFER;
                purchasing = true;
            }
        }
        adapter.notifyDataSetChanged();
        if (error == BillingError.BILLING_UNAVAILABLE || error == BillingError.ERROR_GET_POSSESSED_ITEMS
                || (purchasing && error != BillingError.CANCELD_BY_USER)) {
            String text = getString(error == BillingError.BILLING_UNAVAILABLE ? R.string.billing_nicht_verfuegbar : R.string.error_during_purchase);
            NavigationHelper.getBus(getHostActivity().getApplication()).post(
                    new DialogRequest(getHostActivity(), getString(R.string.shop_title), text, false));
        }
    }

    /**
     * Asks the store for the purchases made so far and imports each verified one again, under a
     * progress dialog that closes a second after the import. When one does not verify, nothing is
     * imported and the failure is shown.
     */
    private void restorePurchases() {
        PrometheusApp app = getHostActivity().getApp();
        app.productStore.consumePurchase((billingResult, purchases) -> getHostActivity().runOnUiThread(() -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onFailure(BillingError.BILLING_UNAVAILABLE, billingResult.getDebugMessage());
                return;
            }
            PurchaseResult result = app.productStore.verifyPurchases(purchases);
            if (result.error != null) {
                onFailure(result.error, result.message);
            } else if (result.purchases != null) {
                ProgressDialog progressDialog = ProgressDialog.show(getHostActivity(),
                        getString(R.string.kaeufe_wiederherstellen), null, true, true);
                onPurchasesVerified(result.purchases);
                list.postDelayed(progressDialog::dismiss, 1000);
            }
        }));
    }

    /**
     * Imports the purchased package; PinPurchaseImporter then marks the product's row as held,
     * places the waiting pins and acknowledges the purchase with its token.
     */
    private void unlock(PurchaseRecord purchase) {
        PrometheusApp app = getHostActivity().getApp();
        try {
            DataImporter.importPackage(app, app.productStore.findProduct(purchase.productId).getConfiguration(),
                    new PinPurchaseImporter(getHostActivity(), list.findViewWithTag(purchase.productId), items, adapter,
                            purchase.purchaseToken, false));
        } catch (IOException e) {
            Log.e(app.getLogTag(), "Could not import the package of " + purchase.productId, e);
            NavigationHelper.getBus(app).post(new DialogRequest(getHostActivity(),
                    getString(R.string.shop_title), getString(R.string.error_could_not_import_cards), false));
        }
    }

    /**
     * One offer per enabled product in list order, each named until the store gives its title,
     * then the restore row.
     */
    private void listProducts() {
        items.clear();
        for (Product product : getHostActivity().getApp().productStore.getEnabledProducts()) {
            InAppPurchaseItem item = new InAppPurchaseItem();
            item.sku = product.getId();
            Integer set = product.getConfiguration().getId();
            item.headline = set != null ? getString(R.string.shop_set_title, set) : getString(R.string.shop_all_sets_title);
            item.orderId = product.getListOrder();
            item.status = InAppPurchaseStatus.OFFER;
            items.add(item);
        }
        Collections.sort(items, (a, b) -> a.orderId.compareTo(b.orderId));
        InAppPurchaseItem restore = new InAppPurchaseItem();
        restore.headline = getString(R.string.kaeufe_wiederherstellen);
        restore.description = getString(R.string.kaeufe_wiederherstellen_beschreibung);
        restore.orderId = 0;
        restore.status = InAppPurchaseStatus.BACKUP;
        items.add(restore);
        adapter.setItems(items);
    }

    /** Marks each offer whose packages are all imported as held. */
    private void showHeldProducts() {
        PrometheusApp app = getHostActivity().getApp();
        Set<String> imported = app.getImportedProducts();
        for (InAppPurchaseItem item : items) {
            if (item.sku != null && isImported(app.productStore.findProduct(item.sku).getConfiguration(), imported)) {
                item.status = InAppPurchaseStatus.HOLDING;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** A bundle counts as imported when all its parts are. */
    private static boolean isImported(ProductConfiguration configuration, Set<String> imported) {
        if (configuration.getKey() != null) {
            return imported.contains(configuration.getKey());
        }
        for (ProductConfiguration part : configuration.getSubConfigurations()) {
            if (!imported.contains(part.getKey())) {
                return false;
            }
        }
        return true;
    }
}
