/*
 * Tests the upgrade that a version 2 start runs over data left by version 1. olderInstall makes
 * that data through a full licensed start and adds user changes. startUpdate then raises the
 * package version code to 2, starts the activity again and lays down the matching expansion file.
 * waitFor alternates real sleeps with main-looper time until the upgrade steps reach a wanted
 * state. The first test follows a successful run to its summary and back to the card screens; the
 * second covers the missing-space dialog and a failing export step.
 */
package com.dalsabex.prometheus.core.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.ProductStore;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.controller.CardViewController;
import com.dalsabex.prometheus.core.controller.RootController;
import com.dalsabex.prometheus.core.database.DatabaseHelper;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.ui.PinHelper;
import com.dalsabex.prometheus.core.ui.PrefKey;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import de.thieme.prometheus.LernKarten.R;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void anUpdateOverOlderDataRunsTheUpgradeStepsAndOkReturnsToTheMainScreens() throws Exception {
        PrometheusApp app = olderInstall();
        // Registers 1000 total, free and available blocks for the external storage. The second
        // test starts once without this and stops at the missing-space message.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The test holds the database, so the first step waits in it while the screen shows it running.
        SQLiteDatabase database = DatabaseHelper.getInstance(app).getDatabase();
        database.beginTransaction();
        // The update starts while the transaction is still open, so the first step blocks in the
        // database until the transaction below ends.
        ActivityController<MainActivity> update = startUpdate(app);
        MainActivity activity = update.get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof UpgradeFragment);
        assertEquals(activity.getString(R.string.app_name_upgrade), activity.getActionBar().getTitle());
        // Only a large screen is held upright for the upgrade.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        ListView steps = activity.findViewById(R.id.task_list);
        // Without the store, the bought packages are not loaded again.
        String[] titles = {"Eigene Pins sichern", "Quizstände sichern", "Lesezeichen sichern", "Karten laden",
                "Eigene Pins wiederherstellen", "Quizstände wiederherstellen", "Lesezeichen wiederherstellen"};
        // Seven rows are listed. The second test, whose store answers, gets one row for every
        // UpgradeStep value.
        assertEquals(titles.length, steps.getAdapter().getCount());
        // Row views exist only after the list has laid out, so the wait checks the child count
        // before reading the first row's progress bar.
        waitFor(() -> steps.getChildCount() > 0
                && steps.getChildAt(0).findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE);
        assertEquals(UpgradeTaskState.RUNNING, UpgradeStep.PINEXPORT.getState());
        // A running step shows the antwort_black icon. The failed row in the second test shows the
        // same icon.
        assertEquals(R.drawable.antwort_black, icon(steps.getChildAt(0)));
        // Committing the empty transaction releases the database, and the blocked export step can
        // go on.
        database.setTransactionSuccessful();
        database.endTransaction();

        waitFor(() -> activity.findViewById(R.id.summary_view).getVisibility() == View.VISIBLE);
        // The finished list gives way to the summary; its rows are bound as done.
        for (int i = 0; i < titles.length; i++) {
            // A fresh row is bound through the adapter with a null convertView, because the list
            // itself is GONE once the summary shows.
            View row = steps.getAdapter().getView(i, null, steps);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.label)).getText().toString());
            assertEquals(R.drawable.check_mark_update, icon(row));
        }
        assertEquals(View.GONE, steps.getVisibility());
        assertEquals(activity.getString(R.string.upgrade_control_success, 1),
                ((TextView) activity.findViewById(R.id.success_headline)).getText().toString());
        ViewGroup regions = activity.findViewById(R.id.imported_card_list);
        // The summary gets one child per body region stored in the database.
        assertEquals(app.database.bodyRegions.count(), regions.getChildCount());
        assertEquals(activity.getString(R.string.import_report_successfull_description, 1),
                ((TextView) activity.findViewById(R.id.import_report_success_description)).getText().toString());

        // Coming back to the finished upgrade shows no error.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // A pause and resume runs the lifecycle again. The latest dialog staying the same object
        // proves that no new dialog was created.
        update.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.ok_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK leads back to the card view as main fragment and the root controller in the drawer.
        assertTrue(activity.navigator.getMainFragment() instanceof CardViewController);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof RootController);
        // The recorded installed version now matches the version code 2 that startUpdate set.
        assertEquals(2, activity.getPreferences(0).getInt(PrefKey.InstalledVersion.getKey(), 0));
        // The user's data came back over the loaded cards.
        assertEquals(Integer.valueOf(1), app.database.cards.findByOrdinal(36).bookmarked);
        assertEquals(Integer.valueOf(1), app.database.pins.getByOrdinal(1).quizState);
        // One pin is returned, the same count the failing test finds after nothing was loaded over
        // the data.
        assertEquals(1, app.database.pins.getAllByDataFormat().size());
        // Only the default product's key is left. The extra key that olderInstall added is gone
        // from the set.
        assertEquals(Collections.singleton(app.productStore.getDefaultProduct().getConfiguration().getKey()),
                PreferenceManager.getDefaultSharedPreferences(app).getStringSet(PrefKey.ImportedProducts.getKey(), null));
    }

    @Test
    public void missingSpaceAndAFailedStepEndInTheErrorDialogWithTheDataKept() throws Exception {
        PrometheusApp app = olderInstall();
        // No storage stats are registered yet, and the upgrade answers with the missing-space
        // message.
        ActivityController<MainActivity> noSpace = startUpdate(app);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.upgrade_error_space_for_export_missed), shadowOf(dialog).getMessage().toString());
        // The first update activity is torn down completely before the second start.
        noSpace.pause().stop().destroy();

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The store answers, but no purchase verifies; the steps are listed all the same.
        app.productStore = new ProductStore(app) {
            @Override
            public void consumePurchase(PurchasesResponseListener listener) {
                try {
                    // Response code 0 is the billing library's OK. The one purchase is built from
                    // a JSON string with an empty signature; a JSONException from it fails the
                    // test.
                    listener.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(
                            new Purchase("{\"productId\":\"de.thieme.prometheus.lernkarten.set.01\",\"purchaseState\":0}", "")));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        };
        // The custom pins cannot be written where the export puts them.
        assertTrue(new File(app.getCacheDir(), "pingroups").createNewFile());
        MainActivity activity = startUpdate(app).get();
        // The wait needs both the ERROR state and a dialog other than the earlier space dialog, so
        // the old dialog cannot satisfy it.
        waitFor(() -> UpgradeStep.PINEXPORT.getState() == UpgradeTaskState.ERROR && ShadowAlertDialog.getLatestAlertDialog() != dialog);

        ListView steps = activity.findViewById(R.id.task_list);
        assertEquals(UpgradeStep.values().length, steps.getAdapter().getCount());
        // The failed first row keeps the running icon, and the step after it, never started, shows
        // upgrade_step.
        assertEquals(R.drawable.antwort_black, icon(steps.getChildAt(0)));
        assertEquals(R.drawable.upgrade_step, icon(steps.getChildAt(1)));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.fehler), shadowOf(error).getTitle().toString());
        // Nothing was loaded over the user's data.
        assertEquals(1, app.database.pins.getAllByDataFormat().size());
        assertEquals(Integer.valueOf(1), app.database.cards.findByOrdinal(36).bookmarked);

        // The negative button finishes the activity and puts the export step back to READY for the
        // next start.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(UpgradeTaskState.READY, UpgradeStep.PINEXPORT.getState());
    }

    /**
     * Version 1 as its first start leaves it (installed version and data format recorded), with a
     * custom pin, a bookmark and a quiz state made since, and an imported package that version 2
     * no longer offers.
     */
    private static PrometheusApp olderInstall() throws Exception {
        // Version 1's first start goes through TestApp, which lays down main.1 since the version
        // code is still 1.
        ActivityController<MainActivity> first = TestApp.startBehindLicence();
        PrometheusApp app = first.get().getApp();
        Card card = app.database.cards.findByOrdinal(36);
        // The custom pin is placed on card 36 at coordinates 0.2 and 0.4 before it is inserted.
        Pin custom = PinHelper.newCustomPin(app, card);
        custom.x = 0.2;
        custom.y = 0.4;
        app.database.pins.insert(custom);
        card.bookmarked = 1;
        app.database.cards.updateAll(Collections.singletonList(card));
        Pin pin = app.database.pins.getByOrdinal(1);
        pin.quizState = 1;
        app.database.pins.updateAll(Collections.singletonList(pin));
        // Android does not allow changes to the set that getStringSet returns, so a copy is edited
        // and written back. commit writes it synchronously.
        Set<String> keys = new HashSet<>(PreferenceManager.getDefaultSharedPreferences(app).getStringSet(PrefKey.ImportedProducts.getKey(), null));
        keys.add("0123456789abcdef0123456789abcdef");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet(PrefKey.ImportedProducts.getKey(), keys).commit();
        // Only the activity is destroyed; the same app object and its database carry over to
        // startUpdate.
        first.pause().stop().destroy();
        return app;
    }

    /**
     * Starts version 2 behind the licence, as a new process: no expansion file opened yet and the
     * upgrade steps ready.
     */
    private static ActivityController<MainActivity> startUpdate(PrometheusApp app) throws Exception {
        // The opened expansion file is cleared and the upgrade reset, so the next start behaves
        // like a new process.
        app.setExpansionFile(null);
        app.resetUpgrade(null);
        // The expansion file's name includes the version code, so raising it to 2 means the file
        // below must be main.2.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        // The same order as TestApp.startBehindLicence: set up the activity, copy the payload,
        // then continue past the licence.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.copyPayload(new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + app.getPackageName() + "/main.2." + app.getPackageName() + ".obb"));
        TestApp.continueAfterLicence(controller.get());
        return controller;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time and advances the looper by 100 ms. After 200
        // rounds, about 4 s real and 20 s of looper time, the final assert fails if the condition
        // never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int icon(View row) {
        // Gives the resource id the row's icon drawable was created from, so rows can be compared
        // by drawable.
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }
}
