/*
 * Keeps a fixed catalogue of in-app products and forwards billing work to a BillingManager created
 * in the constructor. The constructor builds a default set, eight numbered sets and a bulk product
 * that holds those eight. queryProducts sends the ids of the enabled products to the billing
 * client. launchPurchaseFlow starts a purchase whose result comes back through
 * BillingManager.onPurchasesUpdated, which then calls verifyPurchases here. verifyPurchases keeps
 * only purchases in state 1 whose signature checks out against the app's public key, while the
 * count of owned packages is read from the application rather than from billing.
 */
package com.dalsabex.prometheus.core;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dalsabex.prometheus.core.billing.BillingError;
import com.dalsabex.prometheus.core.billing.BillingManager;
import com.dalsabex.prometheus.core.billing.PurchaseRecord;
import com.dalsabex.prometheus.core.billing.PurchaseResult;
import com.dalsabex.prometheus.core.store.billing.Security;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the products that can be bought as in-app purchases and passes billing calls on to the billing manager.
 */
public abstract class ProductStore {

    /**
     * Application object used for the log tag, string resources, the public key and the package
     * count.
     */
    protected final PrometheusApp context;
    /**
     * Filled once in the constructor in a fixed order: default set, sets 01 to 08, then the bulk
     * product. The lookups below return the first match in that order.
     */
    protected List<Product> products;

    protected BillingManager billing;

    public ProductStore(PrometheusApp context) {
        super();
        this.context = context;

        try {
            // Billing is created before the catalogue, so the manager already exists and is
            // connecting even if building the products throws. On IllegalAccessException, products
            // is left unassigned.
            initBilling(context);

            Product setDefault = new Product(null, "de.thieme.prometheus.lernkarten.set.00", 0, 0, false, "21c12071a3a64306d243298b09485ee7", null, null);
            Product set01 = new Product(null, "de.thieme.prometheus.lernkarten.set.01", 0, 1, true, "9d40e50b40fbf09664077f5802096262", null, 2);
            Product set02 = new Product(null, "de.thieme.prometheus.lernkarten.set.02", 0, 2, true, "e3859904388456417be3fe485dd35537", null, 3);
            Product set03 = new Product(null, "de.thieme.prometheus.lernkarten.set.03", 0, 3, true, "58a6b933b8f198e244c223f9086d6cb5", null, 4);
            Product set04 = new Product(null, "de.thieme.prometheus.lernkarten.set.04", 0, 4, true, "fb66bc74a2a6cdab635b98232a07f755", null, 5);
            Product set05 = new Product(null, "de.thieme.prometheus.lernkarten.set.05", 0, 5, true, "114f8f167490a5d1d37cae547d0e0109", null, 6);
            Product set06 = new Product(null, "de.thieme.prometheus.lernkarten.set.06", 0, 6, true, "60790d5b049a0eac70cb7da360c29597", null, 7);
            Product set07 = new Product(null, "de.thieme.prometheus.lernkarten.set.07", 0, 7, true, "8cb373aeef5d600da0cb7430cd01f5d3", null, 8);
            Product set08 = new Product(null, "de.thieme.prometheus.lernkarten.set.08", 0, 8, true, "8a5141e1e7d6466554ed3c4fcdf50126", null, 9);
            List<Product> sets = new ArrayList<>();
            sets.add(set01);
            sets.add(set02);
            sets.add(set03);
            sets.add(set04);
            sets.add(set05);
            sets.add(set06);
            sets.add(set07);
            sets.add(set08);
            // Unlike every other entry, the bulk product gets the eight sets as its first argument
            // and no value in the fourth position.
            Product bulkBuy = new Product(sets, "de.thieme.prometheus.lernkarten.set.0all", 0, null, true, null, null, 1);

            products = new ArrayList<>();
            products.add(setDefault);
            products.addAll(sets);
            products.add(bulkBuy);
        } catch (IllegalAccessException ex) {
            Log.e(context.getLogTag(), "Could not find the playstore on this device");
        }
    }

    /**
     * Initializes and connects the BillingClient.
     */
    private void initBilling(PrometheusApp context) {
        this.billing = new BillingManager(context);
    }

    /**
     * Acknowledges the purchase identified by the given id.
     */
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener responseListener){
        this.billing.acknowledgePurchase(purchaseToken, responseListener);
    }

    public void queryProducts(SkuDetailsResponseListener responseListener) {
        // Only enabled products are sent, so a disabled product never gets details back. If none
        // is enabled, the manager skips the query and the listener is never called.
        ArrayList<String> params = toProductIds(getEnabledProducts());
        this.billing.queryProducts(params, responseListener);
    }

    public List<Product> getEnabledProducts() {
        List<Product> result = new ArrayList<>();

        for (Product product : this.products) {
            if (product.isEnabled()) {
                result.add(product);
            }
        }

        return result;
    }

    /**
     * Returns the first product whose type is 0, or null if there is none.
     */
    public Product getDefaultProduct() {
        Product result = null;
        for (Product product : this.products) {
            if (product.getType() == 0) {
                result = product;
                break;
            }
        }
        return result;
    }

    /** The packages obtained so far, the base one included: those recorded as imported. */
    public final Purchases purchases = new Purchases();

    /**
     * count() asks the application on every call, so it reflects the package count recorded there
     * rather than anything known to billing.
     */
    public class Purchases {
        public int count() {
            return context.getPackageCount();
        }
    }

    /**
     * Queries the in-app purchases through the billing client.
     */
    public void consumePurchase(PurchasesResponseListener purchase) {
        this.billing.consumePurchase(purchase);
    }

    public Product findProduct(String sku) {
        Product result = null;

        for (Product product : this.products) {
            // Matching ignores case, so a sku of "DE.THIEME.PROMETHEUS.LERNKARTEN.SET.01" finds
            // set01. A null sku matches nothing, and the method then returns null.
            if (product.getId().equalsIgnoreCase(sku) ) {
                result = product;
                break;
            }
        }

        return result;
    }

    /**
     * Gives the same ids as toProductIds(getEnabledProducts()), in catalogue order.
     */
    public ArrayList<String> getEnabledProductIds() {
        ArrayList<String> products = new ArrayList<>();

        for (Product product : getEnabledProducts()) {
            products.add(product.getId());
        }

        return products;
    }

    public ArrayList<String> toProductIds(List<Product> products) {
        ArrayList<String> result = new ArrayList<>();

        for (Product product : products) {
            result.add(product.getId());
        }

        return result;
    }

    public void checkBillingSupported(final BillingManager.SupportedCallback callback) {
        this.billing.checkBillingSupported(callback);
    }

    public void launchPurchaseFlow(BillingManager.PurchasesCallback callback, SkuDetails skuDetails, Activity activity){
        this.billing.launchPurchaseFlow(callback, skuDetails, activity);
    }

    /**
     * Handles the data of the in-app purchases and checks if their signatures are valid.
     * @return Result object with the verified purchases. The error and message are set if a signature could not
     * be verified; if a purchase could not be read as json, no purchases are set.
     */
    public PurchaseResult verifyPurchases(List<Purchase> purchases){
        // Purchases in any state other than 1 are skipped without touching error, so a list with
        // no purchased items gives an empty list and a null error.
        PurchaseResult result = new PurchaseResult();

        List<PurchaseRecord> verifiedPurchases = new ArrayList<>();

        for (Purchase rp : purchases) {
            // purchase state 1 means purchased
            if (rp.getPurchaseState() == 1) {
                // Declared outside the try so that the JSON error message can report what was read
                // before parsing failed. Both stay null when the original JSON itself cannot be
                // parsed.
                String sku = null;
                String orderId = null;
                try {
                    String signature = rp.getSignature();
                    String data = rp.getOriginalJson();
                    JSONObject json = new JSONObject(data);
                    orderId = json.optString("orderId");
                    sku = json.optString("productId");

                    // A failed signature records the error, but the loop goes on. With two
                    // purchases where only the second verifies, error is set and purchases holds
                    // just the second record, and the caller then treats the whole result as
                    // failed.
                    if (Security.verify(context.getString(R.string.BASE64_PUBLIC_KEY), data, signature)) {
                        // purchase is valid
                        verifiedPurchases.add(new PurchaseRecord(data, signature));
                    } else {
                        Log.e(context.getLogTag(), "Could not verify signature");
                        result.message = "Could not verify signature for sku: " + sku + " and orderId: " + orderId;
                        result.error = BillingError.ERROR_GET_POSSESSED_ITEMS;
                    }
                } catch (JSONException ex) {
                    Log.e(context.getLogTag(), "Could not map purchases to json");
                    result.message = "Could not map purchases to json for sku: " + sku + " and orderId: " + orderId;
                    result.error = BillingError.ERROR_GET_POSSESSED_ITEMS;
                    // Returns at once with purchases left null, which drops records verified
                    // earlier. This catch also covers a JSONException thrown by the PurchaseRecord
                    // constructor.
                    return result;
                }
            }
        }
        // Set only when no JSON error occurred, even if some signatures failed.
        result.purchases = verifiedPurchases;
        return result;
    }
}
