/*
 * Answers the product store's billing calls from memory, so shop tests can run without a billing
 * service. Each callback is answered at once on the caller's thread with response code 0, and
 * every enabled product gets the same fixed price. The three lists record what the shop launched
 * and acknowledged and which purchases the device owns. A test builds the store, chains
 * owning(...) if needed, puts it into app.productStore, then drives the shop and checks the lists.
 */
package com.dalsabex.prometheus.core.shop;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalsabex.prometheus.core.Product;
import com.dalsabex.prometheus.core.ProductStore;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.billing.BillingManager;
import com.dalsabex.prometheus.core.billing.PurchaseRecord;
import com.dalsabex.prometheus.core.billing.PurchaseResult;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The product store as a device with the Play Store answers it, for tests that begin behind the
 * store: billing is available, every enabled product has a price, the purchase flow and the
 * acknowledgements are recorded, and the owned purchases count as verified.
 */
class PlayStore extends ProductStore {

    /**
     * Skus in the order the shop started a purchase flow for them; no flow is ever finished here,
     * so a purchase stays open until the test reports a verified purchase itself.
     */
    final List<String> launched = new ArrayList<>();
    /**
     * Purchase tokens in the order the shop acknowledged them; a token acknowledged twice appears
     * twice.
     */
    final List<String> acknowledged = new ArrayList<>();
    /**
     * Purchases the device owns, filled by owning(...) and handed back whole whenever the shop
     * queries purchases.
     */
    final List<Purchase> owned = new ArrayList<>();

    PlayStore(PrometheusApp app) {
        super(app);
    }

    /** The sku of the further card set with the given configuration id. */
    static String sku(PrometheusApp app, int set) {
        // Searches app.productStore rather than this store, so it works whichever store the app
        // holds; e.g. set 1 gives the id of the enabled product whose configuration id is 1, and a
        // set with no such product fails the test with an AssertionError.
        for (Product product : app.productStore.getEnabledProducts()) {
            if (Integer.valueOf(set).equals(product.getConfiguration().getId())) {
                return product.getId();
            }
        }
        throw new AssertionError(set);
    }

    /** The record of a verified purchase, as Play signs it. */
    static String purchaseJson(String sku, String token) {
        // The token fills both the order id and purchaseToken, and purchaseState is 0; e.g. sku s
        // with token-1 gives orderId GPA.token-1 and purchaseToken token-1.
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
    }

    static PurchaseRecord record(String sku, String token) throws JSONException {
        return new PurchaseRecord(purchaseJson(sku, token), "signature");
    }

    PlayStore owning(String sku, String token) throws JSONException {
        // Returns this so a test can chain it onto the constructor; the fixed signature passes
        // verifyPurchases below unchecked, while the app's own check refuses it, as the restore
        // failure test shows.
        owned.add(new Purchase(purchaseJson(sku, token), "signature"));
        return this;
    }

    static BillingResult ok() {
        // Response code 0 is the billing library's OK code, so every listener fed by this store
        // sees success.
        return BillingResult.newBuilder().setResponseCode(0).build();
    }

    @Override
    public void checkBillingSupported(BillingManager.SupportedCallback callback) {
        // Reports support at once and on the caller's thread, so the shop goes straight on to
        // query products.
        callback.onBillingSupported();
    }

    @Override
    public void queryProducts(SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            // One inapp detail per enabled product id, each priced 4,99 € with the sku as title;
            // the shop's offer button shows that price.
            for (String sku : getEnabledProductIds()) {
                details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"4,99 €\",\"title\":\"" + sku
                        + "\",\"description\":\"Karten\"}"));
            }
        } catch (JSONException e) {
            // The JSON is built here, so a parse failure means the test itself is broken, and it
            // stops the test.
            throw new AssertionError(e);
        }
        listener.onSkuDetailsResponse(ok(), details);
    }

    @Override
    public void launchPurchaseFlow(BillingManager.PurchasesCallback callback, SkuDetails skuDetails, Activity activity) {
        // Only records the sku: no purchase result ever comes back, so the shop's row stays in its
        // purchasing state.
        launched.add(skuDetails.getSku());
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        acknowledged.add(purchaseToken);
        // Records the token before answering, so a test can read acknowledged as soon as the
        // shop's handling returns.
        listener.onAcknowledgePurchaseResponse(ok());
    }

    @Override
    public void consumePurchase(PurchasesResponseListener listener) {
        // Answers as a purchase query with every owned purchase and code 0; an empty owned list
        // leaves nothing to restore.
        listener.onQueryPurchasesResponse(ok(), owned);
    }

    /** Behind the signature check: the owned purchases come out as verified records. */
    @Override
    public PurchaseResult verifyPurchases(List<Purchase> purchases) {
        // Copies each purchase's JSON and signature into a record without checking the signature;
        // a purchase that fails to parse fails the test.
        PurchaseResult result = new PurchaseResult();
        result.purchases = new ArrayList<>();
        try {
            for (Purchase purchase : purchases) {
                result.purchases.add(new PurchaseRecord(purchase.getOriginalJson(), purchase.getSignature()));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return result;
    }
}
