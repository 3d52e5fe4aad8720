/*
 * Checks how the shop fails: without a billing service, a purchase attempt and a restore each show
 * one error dialog and import nothing. The app's own signature check refuses purchases whose
 * signature does not match and skips one whose purchaseState is 4. The first and third tests run
 * on a started activity and count shown dialogs around a tap; the second calls verifyPurchases
 * directly on a fresh app.
 */
package com.dalsabex.prometheus.core.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.ProductStore;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.billing.BillingError;
import com.dalsabex.prometheus.core.billing.PurchaseResult;
import com.dalsabex.prometheus.core.controller.PinShopScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.thieme.prometheus.LernKarten.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopFailureTest {

    private static String latestMessage() {
        // Read after each step that should open an alert, so each check sees the dialog that step
        // opened.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void withoutPlayBillingNothingIsBoughtOrRestoredAndTheShopSaysWhyOnce() throws Exception {
        // Keeps the app's own product store, which reports billing as unavailable here, unlike
        // PlayStore.
        MainActivity activity = TestApp.startBehindLicence().get();
        String set1 = PlayStore.sku(activity.getApp(), 1);
        PinShopScreen shop = ShopTest.openShop(activity);

        // An offer without the store's details cannot be bought yet; a tap on it starts nothing.
        ShopTest.tap(activity, ShopTest.row(activity, set1));
        assertTrue(ShopTest.shows(ShopTest.row(activity, set1), R.id.in_app_purchase_item_button_status_offer));

        // With details the purchase flow starts, and fails on a device without the Play Store:
        // the row is an offer again and the failure is shown once, though billing reports it twice.
        shop.onSkuDetailsResponse(PlayStore.ok(), Collections.singletonList(new SkuDetails(
                "{\"productId\":\"" + set1 + "\",\"type\":\"inapp\",\"price\":\"4,99 €\",\"title\":\"Set\"}")));
        // Runs what the details response left on the main looper, so the row has taken in the
        // details before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        // Counting just before the tap keeps the next check free of dialogs shown earlier, such as
        // the unavailable-billing alert when the shop opened.
        int shown = ShadowDialog.getShownDialogs().size();
        ShopTest.tap(activity, ShopTest.row(activity, set1));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // Exactly one more dialog: a second report of the same failure must not open another.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.error_during_purchase), latestMessage());
        assertTrue(ShopTest.shows(ShopTest.row(activity, set1), R.id.in_app_purchase_item_button_status_offer));

        ShopTest.tapRestore(activity);
        // A new alert, rather than the purchase failure still being the latest, proves the restore
        // showed its own message.
        assertNotSame(failed, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.billing_nicht_verfuegbar), latestMessage());
        // Card 101 is the card set 1 delivers, as ShopTest shows, so null means nothing was
        // imported.
        assertNull(activity.getApp().database.cards.findByOrdinal(101));
    }

    @Test
    public void aPurchaseIsVerifiedAgainstTheAppKeySoARealSignatureNeverPassesAndAPendingOneIsSkipped() throws Exception {
        PrometheusApp app = TestApp.fresh();
        String set1 = PlayStore.sku(app, 1);
        String set2 = PlayStore.sku(app, 2);

        // Both purchases carry a signature the app key does not match; the first has purchaseState
        // 0, the second purchaseState 4 and no order id.
        PurchaseResult result = app.productStore.verifyPurchases(Arrays.asList(
                new Purchase(PlayStore.purchaseJson(set1, "token-1"), "c2lnbmF0dXJl"),
                new Purchase("{\"productId\":\"" + set2 + "\",\"purchaseState\":4,\"purchaseToken\":\"token-2\"}", "c2lnbmF0dXJl")));
        // One refused purchase empties the whole result rather than letting the others through,
        // and the message names the refused sku.
        assertTrue(result.purchases.isEmpty());
        assertEquals(BillingError.ERROR_GET_POSSESSED_ITEMS, result.error);
        assertTrue(result.message, result.message.contains(set1));

        // Alone, the purchaseState 4 purchase gives no error despite the same signature, so it is
        // skipped, not refused.
        assertNull(app.productStore.verifyPurchases(Collections.singletonList(
                new Purchase("{\"productId\":\"" + set2 + "\",\"purchaseState\":4}", "c2lnbmF0dXJl"))).error);
    }

    @Test
    public void aRestoreWhosePurchaseDoesNotVerifyShowsTheErrorAndImportsNothing() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        PrometheusApp app = activity.getApp();
        // The store holds a purchase of set 1, and the app's own signature check refuses it.
        ProductStore signatureCheck = app.productStore;
        app.productStore = new PlayStore(app) {
            @Override
            public PurchaseResult verifyPurchases(List<Purchase> purchases) {
                // Only verification goes to the real check; support, product details and the owned
                // purchase still come from PlayStore.
                return signatureCheck.verifyPurchases(purchases);
            }
        }.owning(PlayStore.sku(app, 1), "token-1");
        ShopTest.openShop(activity);
        int shown = ShadowDialog.getShownDialogs().size();

        // The restore queries the owned purchase of set 1, whose fixed signature the real check
        // refuses.
        ShopTest.tapRestore(activity);

        // One dialog with the purchase error, and card 101 of set 1 is still missing.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.error_during_purchase), latestMessage());
        assertNull(app.database.cards.findByOrdinal(101));
    }
}
