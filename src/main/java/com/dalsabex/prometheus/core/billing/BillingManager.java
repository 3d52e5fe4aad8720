/*
 * Wraps a Play Billing client, which the constructor builds with this object as both purchase
 * listener and connection listener before it starts connecting. connected turns true only after
 * setup succeeds. After a disconnect or a failed setup, a reconnect is posted to the main thread
 * with a delay that doubles up to fifteen minutes. A purchase runs in two steps:
 * launchPurchaseFlow stores the callback, and the client later calls onPurchasesUpdated, which
 * verifies through the app's ProductStore and reports to that stored callback. Product details,
 * purchase queries and acknowledgements pass straight to the client with the caller's listener.
 */
package com.dalsabex.prometheus.core.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dalsabex.prometheus.core.PrometheusApp;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A helper class for the play store billing mechanisms
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "d";
    /**
     * Reconnect runnables run on the main looper whichever thread schedules them.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Starts at one second. scheduleReconnect doubles it after each post, and a successful setup
     * resets it to 1000.
     */
    private long retryDelayMs = TimeUnit.SECONDS.toMillis(1);
    /**
     * Set only by the connection callbacks. checkBillingSupported needs both this flag and
     * isReady.
     */
    private boolean connected = false;


    private final PrometheusApp context;
    BillingClient billingClient;

    //pending callback
    private PurchasesCallback pendingCallback;

    public BillingManager(PrometheusApp context) {


        this.context = context;
        BillingClient.Builder builder = BillingClient.newBuilder(this.context);
        // Registering this object routes every purchase result, including ones not started by
        // launchPurchaseFlow, to onPurchasesUpdated.
        builder.setListener(this);
        builder.enablePendingPurchases();
        this.billingClient = builder.build();

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        this.billingClient.startConnection(this);

    }

    /**
     * Schedules a reconnect to the play store.
     */
    private void scheduleReconnect() {
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                billingClient.startConnection(BillingManager.this);
            }
        }, retryDelayMs);
        // The current delay is used first and only then doubled, capped at 900000 ms. Consecutive
        // failures therefore wait 1 s, 2 s, 4 s and so on up to 512 s, then 1024 s is cut to 900
        // s, and every later retry waits 900 s until setup succeeds.
        retryDelayMs = Math.min(retryDelayMs * 2, TimeUnit.MINUTES.toMillis(15));
    }

    /**
     * Handles the result of an in-app purchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // response code 0 means OK, 1 means canceled by the user
        if (billingResult.getResponseCode() == 0
                && !purchases.isEmpty()) {
            // Reached only for code 0 with a non-empty list. Code 0 with an empty list falls
            // through to the last branch and is reported as ERROR_PURCHASING_ITEM.
            Log.d(TAG, "onPurchasesUpdated: Billing resuld code: " + billingResult.getResponseCode());

            PurchaseResult result = this.context.productStore.verifyPurchases(purchases);
            // Any signature failure sets error, so one unverifiable purchase fails the whole
            // update even if others verified. A JSON error leaves purchases null.
            if (result.error == null && result.purchases != null) {
                // All outcomes go to the callback stored by the most recent launchPurchaseFlow.
                pendingCallback.onPurchasesVerified(result.purchases);
            } else {
                Log.e(context.getLogTag(), "Could not verify payload");
                pendingCallback.onFailure(BillingError.ERROR_PURCHASING_ITEM, "Could not verify payload in activity result");
            }
        } else if (billingResult.getResponseCode() == 1) {
            pendingCallback.onFailure(BillingError.CANCELD_BY_USER, "RESULT_CANCELED  on purchase a product");
        } else {
            pendingCallback.onFailure(BillingError.ERROR_PURCHASING_ITEM, "RESULT_NOT_OK_CANCELED  ion purchase a product");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Cleared before reconnecting so that checkBillingSupported reports BILLING_UNAVAILABLE
        // until setup succeeds again.
        connected = false;
        scheduleReconnect();
    }


    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The BillingClient is ready.
            retryDelayMs = 1000;
            connected = true;
        } else {
            // A failed setup retries with the growing delay and does not change connected.
            scheduleReconnect();
        }
    }


    /**
     * Acknowledges the purchase identified by the given id.
     */
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener responseListener){
        AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();
        paramsBuilder.setPurchaseToken(purchaseToken);
        AcknowledgePurchaseParams acknowledgePurchaseParams = paramsBuilder.build();
        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, responseListener);
    }

    /**
     * Queries the in-app purchases through the billing client.
     */
    public void consumePurchase(PurchasesResponseListener purchase) {
        // Results go to the given listener; nothing is consumed or acknowledged here.
        BillingManager.this.billingClient.queryPurchasesAsync("inapp", purchase);
    }

    /**
     * Queries the details of the given in-app products. Nothing is queried for a missing or empty list.
     */
    public void queryProducts(ArrayList<String> productIds, SkuDetailsResponseListener responseListener) {
        if (productIds != null && !productIds.isEmpty()) {
            this.billingClient.querySkuDetailsAsync(
                    SkuDetailsParams
                            .newBuilder()
                            .setType("inapp")
                            .setSkusList(productIds)
                            .build(),
                    responseListener
            );
        }
    }

    public void checkBillingSupported(SupportedCallback callback){
        // Fails with BILLING_UNAVAILABLE during the initial connection, while a reconnect is
        // pending, or when the client is not ready. The callback is called synchronously either
        // way.
        if (this.connected && this.billingClient.isReady()) {
            callback.onBillingSupported();
        } else {
            callback.onFailure(BillingError.BILLING_UNAVAILABLE, "BILLING_UNAVAILABLE because of BILLING_RESPONSE_RESULT is not ok in BillingSupported");
        }
    }

    public void launchPurchaseFlow(PurchasesCallback callback, SkuDetails skuDetails, Activity activity)
    {
        // Stored before launching because the outcome arrives later in onPurchasesUpdated, which
        // reports to this field. A second launch replaces the earlier callback.
        this.pendingCallback = callback;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult billingResult = this.billingClient.launchBillingFlow(activity, params);
        // OK only means the purchase screen started. The actual outcome arrives through
        // onPurchasesUpdated.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "purchaseProduct: Billing flow has been launched successfully.");
        } else {
            // A failed launch is reported directly to the given callback with a localized message.
            callback.onFailure(BillingError.ERROR_PURCHASING_ITEM, activity.getString(R.string.error_during_purchase));
        }
    }

    /**
     * Receives the verified purchases of a purchase flow.
     */
    public interface PurchasesCallback extends FailureCallback {
        void onPurchasesVerified(List<PurchaseRecord> purchases);
    }

    public interface SupportedCallback extends FailureCallback {
        void onBillingSupported();
    }

    public interface FailureCallback {
        void onFailure(BillingError error, String message);
    }
}
