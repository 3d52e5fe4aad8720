/*
 * Drives the shop screen through the drawer of a started activity and checks what purchases do. It
 * checks which rows show offer, purchasing or holding, which cards, pins and images get imported,
 * and which tokens are acknowledged. Most tests put a PlayStore into app.productStore after start,
 * open the shop, then hand verified records straight to PinShopScreen.onPurchasesVerified, because
 * PlayStore never finishes a purchase flow. After each step the main looper is idled so that work
 * the UI queued runs before the checks, and the static helpers are shared with ShopFailureTest.
 */
package com.dalsabex.prometheus.core.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.controller.PinShopScreen;
import com.dalsabex.prometheus.core.controller.QuizCardListController;
import com.dalsabex.prometheus.core.controller.RootController;
import com.dalsabex.prometheus.core.importexport.DataImporter;
import com.dalsabex.prometheus.core.model.CardFilterType;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.InAppPurchaseItem;
import com.dalsabex.prometheus.core.model.InAppPurchaseStatus;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.RegionListItem;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.ui.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.thieme.prometheus.LernKarten.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** Taps the drawer menu's row of the given item. */
    static void tapMenu(MainActivity activity, int itemId) {
        // Every row under the menu list whose tag is a MenuItem with this id is clicked, not just
        // the first.
        for (View row : TestApp.find(activity.findViewById(R.id.menu_list), View.class)) {
            if (row.getTag() instanceof MenuItem && ((MenuItem) row.getTag()).getItemId() == itemId) {
                row.performClick();
            }
        }
        // Idling lets the screen the click opens be in place when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first start behind the licence, on a device whose Play Store holds a purchase of the set. */
    static MainActivity startBehindLicenceOwning(int set, String token) throws Exception {
        MainActivity activity = TestApp.startWithStoragePermission().get();
        // The store is swapped before the licence step goes on, so the purchase restore at first
        // start already sees the owned purchase.
        activity.getApp().productStore = new PlayStore(activity.getApp()).owning(PlayStore.sku(activity.getApp(), set), token);
        // Puts the payload under the main expansion file name for version code 1, so at first
        // start the file is found and no download is needed.
        TestApp.copyPayload(new File(android.os.Environment.getExternalStorageDirectory(),
                "Android/obb/" + activity.getPackageName() + "/main.1." + activity.getPackageName() + ".obb"));
        TestApp.continueAfterLicence(activity);
        return activity;
    }

    static PinShopScreen openShop(MainActivity activity) {
        tapMenu(activity, R.id.action_buy);
        // The shop is expected in the left drawer; the cast fails if the menu tap left anything
        // else there.
        return (PinShopScreen) activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
    }

    /** The shown row of the product with the given sku (rows are tagged with their sku). */
    static View row(MainActivity activity, Object tag) {
        // Rows are searched among the list's current child views, so a row scrolled out of view is
        // not found and null comes back.
        return ((ListView) activity.findViewById(R.id.pin_shop_list)).findViewWithTag(tag);
    }

    static boolean shows(View row, int id) {
        // A row without a view of this id, or a null row, ends in a NullPointerException.
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void tap(MainActivity activity, View row) {
        ListView list = activity.findViewById(R.id.pin_shop_list);
        // The position comes from the row itself, so the click reaches the list's item listener as
        // a touch on that row would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Idled so the dialogs and row changes the click causes are visible to the checks that
        // follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the restore row, the last one, and taps it. */
    static void tapRestore(MainActivity activity) {
        ListView list = activity.findViewById(R.id.pin_shop_list);
        // Selecting the last position makes the list lay out the restore row, which row(...)
        // cannot find while it is off screen.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity, row(activity, InAppPurchaseStatus.BACKUP));
    }

    /** Runs the main looper until the condition holds, for work that a timer thread hands back. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 50 rounds, each sleeping 50 ms so a real timer thread can post and then advancing
        // the looper 100 ms to run what it posted; that is about 2.5 s real and 5 s looper time
        // before the final check fails.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theShopListsTheOffersWithTheirStateAndSaysThatBillingIsUnavailable() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        PrometheusApp app = activity.getApp();
        String set1 = PlayStore.sku(app, 1);
        // Imports set 1's package directly, so the shop lists it as held without any purchase.
        DataImporter.importPackage(app, app.productStore.findProduct(set1).getConfiguration(), null);

        openShop(activity);

        ListView list = activity.findViewById(R.id.pin_shop_list);
        // The bundle first, then sets 1 to 8, then the restore row.
        assertEquals(10, list.getCount());
        assertEquals(activity.getString(R.string.shop_all_sets_title),
                ((TextView) list.getChildAt(0).findViewById(R.id.in_app_purchase_item_headline)).getText().toString());
        assertEquals(activity.getString(R.string.shop_set_title, 1),
                ((TextView) row(activity, set1).findViewById(R.id.in_app_purchase_item_headline)).getText().toString());
        // Set 1 shows holding because its package was imported above, while the bundle, not
        // bought, is still an offer.
        assertTrue(shows(row(activity, set1), R.id.in_app_purchase_item_button_status_holding));
        assertTrue(shows(list.getChildAt(0), R.id.in_app_purchase_item_button_status_offer));
        assertFalse(shows(list.getChildAt(0), R.id.in_app_purchase_item_button_status_holding));
        // With the app's own store and no billing service, opening the shop shows the
        // unavailable-billing alert.
        assertEquals(activity.getString(R.string.billing_nicht_verfuegbar),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void buyingASetLaunchesThePurchaseOfItAndItsVerifiedPurchaseIsHeld() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        // Swapped in after start, so the shop opened below gets its support answer and prices from
        // this store.
        PlayStore store = new PlayStore(activity.getApp());
        activity.getApp().productStore = store;
        String set1 = PlayStore.sku(activity.getApp(), 1);
        PinShopScreen shop = openShop(activity);
        // The offer button shows the price PlayStore's product details give every product.
        assertEquals("4,99 €", ((TextView) row(activity, set1).findViewById(R.id.in_app_purchase_item_button_status_offer)).getText().toString());

        tap(activity, row(activity, set1));

        // Only set 1 was launched, and once.
        assertEquals(Collections.singletonList(set1), store.launched);
        // Purchasing lasts until a result arrives; PlayStore never sends one, so the test delivers
        // it below.
        assertTrue(shows(row(activity, set1), R.id.in_app_purchase_item_button_status_purchasing));

        // Hands the shop a verified record as if verification had just passed, skipping the
        // billing round trip.
        shop.onPurchasesVerified(Collections.singletonList(PlayStore.record(set1, "token-1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(row(activity, set1), R.id.in_app_purchase_item_button_status_holding));
        assertFalse(shows(row(activity, set1), R.id.in_app_purchase_item_button_status_purchasing));
    }

    @Test
    public void theBoughtSetIsImportedItsWaitingPinsBecomePinsAndThePurchaseIsAcknowledgedWithItsToken() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        PrometheusApp app = activity.getApp();
        PlayStore store = new PlayStore(app);
        app.productStore = store;
        String set1 = PlayStore.sku(app, 1);
        // A shared pin on card 101, which is not bought yet, waits.
        ImportBuffer waiting = new ImportBuffer();
        waiting.card = 101;
        waiting.x = 0.5;
        waiting.y = 0.2;
        waiting.title = "Membrana interossea";
        waiting.pinGroup = app.database.pinGroups.getFirst().ordinal;
        // Card 101 does not exist yet, so the pin is kept as waiting instead of being placed.
        DataImporter.importPins(app, new ArrayList<>(Collections.singletonList(waiting)));
        assertEquals(1, app.database.waitingPins.count());

        // Delivers set 1 as bought; the shop imports its package, turns pins waiting on the new
        // card into pins and acknowledges the token.
        openShop(activity).onPurchasesVerified(Collections.singletonList(PlayStore.record(set1, "token-1")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Unterarm", app.database.cards.findByOrdinal(101).title);
        // Body region 1 is marked bought with the value 1.
        assertEquals(1, (int) app.database.bodyRegions.findByOrdinal(1).bought);
        assertEquals(0, app.database.waitingPins.count());
        List<String> titles = new ArrayList<>();
        // Looks the pin up at the position and card it waited for, x 0.5, y 0.2 on card 101, so it
        // kept them.
        for (Pin pin : app.database.pins.getByPosition(0.5, 0.2, 101).values()) {
            titles.add(app.database.pinTitles.getByOrdinal(pin.pinTitle).title);
        }
        assertEquals(Collections.singletonList("Membrana interossea"), titles);
        assertEquals(Collections.singletonList("token-1"), store.acknowledged);
        assertEquals(activity.getString(R.string.product_consumed), ShadowToast.getTextOfLatestToast());

        // Opens the root screen through the bus, then clicks the ALL filter row, so the card list
        // shows every card and the new card must be among them.
        app.getBus().post(new ScreenRequest(activity, RootController.class, Placement.NAVIGATION, new Bundle()));
        shadowOf(Looper.getMainLooper()).idle();
        for (View row : TestApp.find(activity.findViewById(R.id.card_list), View.class)) {
            if (row.getTag() == CardFilterType.ALL) {
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The card list also takes the left drawer, in place of the shop.
        QuizCardListController cards = (QuizCardListController) activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        ListView cardList = cards.getView().findViewById(R.id.cardlist);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < cardList.getCount(); i++) {
            listed.add(((RegionListItem) cardList.getItemAtPosition(i)).getTitle());
        }
        // The listed titles go into the failure message, so a failure shows what was listed.
        assertTrue(listed.toString(), listed.contains("Unterarm"));
    }

    @Test
    public void aBoughtSetBeyondTheFirstAndTheBundleDeliverTheirCardsAndImages() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        PrometheusApp app = activity.getApp();
        String set2 = PlayStore.sku(app, 2);
        PlayStore store = new PlayStore(app);
        app.productStore = store;
        PinShopScreen shop = openShop(activity);

        // Set 2 delivers card 102, so sets beyond the first map to card 100 plus their set number.
        shop.onPurchasesVerified(Collections.singletonList(PlayStore.record(set2, "token-2")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Oberschenkel", app.database.cards.findByOrdinal(102).title);
        assertTrue(shows(row(activity, set2), R.id.in_app_purchase_item_button_status_holding));

        // The bundle, first in the list, delivers every set with its card image; all offers are held.
        ListView list = activity.findViewById(R.id.pin_shop_list);
        // The bundle's sku is read from the list's first item rather than looked up by
        // configuration id.
        shop.onPurchasesVerified(Collections.singletonList(PlayStore.record(((InAppPurchaseItem) list.getItemAtPosition(0)).sku, "token-all")));
        shadowOf(Looper.getMainLooper()).idle();
        // Sets 1 to 8 map to cards 101 to 108; each needs its card and an image stream.
        for (int set = 1; set <= 8; set++) {
            assertNotNull(app.database.cards.findByOrdinal(100 + set));
            assertNotNull(ImageLoader.openCardStream(100 + set, app));
        }
        // The last item is the restore row, which has no purchase state to check.
        for (int i = 0; i < list.getCount() - 1; i++) {
            assertEquals(InAppPurchaseStatus.HOLDING, ((InAppPurchaseItem) list.getItemAtPosition(i)).status);
        }
        // containsAll, since neither the order nor repeats of acknowledgements are checked here.
        assertTrue(store.acknowledged.containsAll(Arrays.asList("token-2", "token-all")));
    }

    @Test
    public void ownedSetsAreImportedAgainUnderTheProgressDialogAtFirstStartAndFromTheShop() throws Exception {
        MainActivity activity = startBehindLicenceOwning(1, "token-1");
        PlayStore store = (PlayStore) activity.getApp().productStore;
        String set1 = PlayStore.sku(activity.getApp(), 1);

        // By the time start returns, the first-start restore shows a progress dialog and has
        // already imported set 1's card 101.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.kaeufe_wiederherstellen), shadowOf(progress).getTitle().toString());
        assertEquals("Unterarm", activity.getApp().database.cards.findByOrdinal(101).title);
        // The dialog closes through work a timer thread hands back, so the test waits with await
        // until it is gone and the main screen is in place.
        await(() -> !progress.isShowing() && activity.navigator.getMainFragment() != null);

        openShop(activity);
        assertTrue(shows(row(activity, set1), R.id.in_app_purchase_item_button_status_holding));
        tapRestore(activity);

        Dialog restoring = ShadowDialog.getLatestDialog();
        assertTrue(restoring instanceof ProgressDialog && restoring.isShowing() && restoring != progress);
        // Still a single token-1, so across first start and the shop's restore the owned purchase
        // was acknowledged once.
        assertEquals(Collections.singletonList("token-1"), store.acknowledged);
        // One second of looper time lets the restore finish and close its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(restoring.isShowing());
    }
}
