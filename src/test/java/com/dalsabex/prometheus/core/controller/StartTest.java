/*
 * Robolectric tests drive MainActivity through its start. A fresh app stops at a non-cancelable
 * licence dialog whose button finishes the activity. The TestApp helpers that get past the licence
 * lead to card 36 in the content pane and the home menu in the drawer. Two tests bind a
 * Robolectric-built ObbDownloaderService so the expansion download runs inside the test, and they
 * check that a lifecycle restart keeps a single progress dialog. The last tests show that
 * recreating the activity keeps its screens. After most actions the main looper is idled so that
 * queued work runs before the asserts.
 */
package com.dalsabex.prometheus.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.navigation.DeletePinEvent;
import com.dalsabex.prometheus.core.play.downloader.ObbDownloaderService;
import com.dalsabex.prometheus.core.view.ItemListView;
import com.dalsabex.prometheus.core.view.PinView;
import com.dalsabex.prometheus.core.view.PinnedCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.thieme.prometheus.LernKarten.R;

import java.io.File;
import java.time.Duration;

/**
 * Runs under Robolectric so the framework classes, dialogs and main looper work on the JVM, and
 * shadowOf exposes state such as dialog titles, toasts and started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void coldStartEndsInTheLicenceDialogWhoseButtonClosesTheApp() {
        // After TestApp.fresh(), setup() takes the activity through create, start and resume. The
        // asserts below show that the start then halts at the licence dialog.
        TestApp.fresh();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper tasks queued during setup before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.fehler_lizenz), shadowOf(dialog).getTitle().toString());
        // Because the dialog is not cancelable, back or a tap outside can't dismiss it and leave
        // the start running past the licence.
        assertFalse(shadowOf(dialog).isCancelable());
        // While the dialog is up, the content pane still holds the start screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof StartScreenFragment);
        // The drawer stays shut while the start runs.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));

        // Clicking the positive button and idling lets its handler run. After that the activity is
        // finishing, so the app closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPinShownBeforeTheCardExistsLeavesTheStartAsItIs() {
        TestApp.fresh();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Posts a DeletePinEvent that names CardViewController while no card screen exists yet.
        // The test passes only if delivering it leaves the start screen in place and throws
        // nothing.
        activity.getApp().getBus().post(new DeletePinEvent(activity, CardViewController.class, new Pin()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof StartScreenFragment);
    }

    @Test
    public void startBehindTheLicenceShowsTheDefaultCardAndTheHomeMenu() throws Exception {
        // startBehindLicence returns the controller of an activity that is already past the
        // licence, and get() hands out that activity.
        MainActivity activity = TestApp.startBehindLicence().get();

        assertNotNull(activity.getApp().getExpansionFile());
        CardViewController card = activity.navigator.getMainFragment();
        assertNotNull(card);
        // The subtitle is the card ordinal padded to three digits, so card 36 shows as 036 (and
        // card 37 as 037 in the group tests).
        assertEquals("036", activity.getActionBar().getSubtitle());
        // Counts only the PinViews whose pin belongs to card 36. A view of any other card adds 0.
        int pins = 0;
        for (android.view.View view : TestApp.find(activity.findViewById(R.id.content), PinView.class)) {
            pins += ((PinView) view).getLKAPin().card == 36 ? 1 : 0;
        }
        // Ordinary and muscle pins show by default, expert pins only when switched on.
        assertEquals(3, pins);
        // Each pinned card view in the content pane must have its image set.
        for (android.view.View view : TestApp.find(activity.findViewById(R.id.content), PinnedCardView.class)) {
            assertNotNull(((PinnedCardView) view).getDrawable());
        }

        // The drawer holds RootController, whose three lists are counted next: 3 categories, 3
        // entries and 7 menu items.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof RootController);
        ItemListView categories = activity.findViewById(R.id.card_list);
        assertEquals(3, categories.getChildCount());
        assertEquals(3, ((ItemListView) activity.findViewById(R.id.list)).getChildCount());
        assertEquals(7, ((ItemListView) activity.findViewById(R.id.menu_list)).getChildCount());
        // Once the start is over the drawer is unlocked, unlike the locked-closed mode asserted
        // while the licence dialog shows.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
    }

    @Test
    public void withoutTheExpansionFileTheDownloadRunsAndTheStartGoesOn() throws Exception {
        // The controller comes from TestApp with the storage permission in place. The licence is
        // passed later, with continueAfterLicence.
        ActivityController<MainActivity> controller = TestApp.startWithStoragePermission();
        MainActivity activity = controller.get();
        // Copies the test payload to expansion.zip in the external download folder before the
        // download is started.
        TestApp.copyPayload(new File(activity.getExternalFilesDir("download"), "expansion.zip"));
        // Robolectric does not run a real service on bind. So the service is built and created
        // here, and its binder is registered, and the activity's bindService then receives this
        // binder.
        ServiceController<ObbDownloaderService> service = Robolectric.buildService(ObbDownloaderService.class).create();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, ObbDownloaderService.class), service.get().onBind(null));

        TestApp.continueAfterLicence(activity);

        // The latest dialog is the download progress dialog that shows after the licence.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // startCommand calls the service's onStartCommand with flags 0 and start id 1, which sets
        // the download going.
        service.startCommand(0, 1);
        // A real 50 ms sleep gives work on other threads time to proceed, and each round also
        // advances the main looper by 100 ms. The loop stops once the card screen exists, or after
        // 100 rounds, about 5 s of real time.
        for (int i = 0; i < 100 && activity.navigator.getMainFragment() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // When the download is done, the dialog is gone, the card image can be read from the
        // expansion file, card 36 is in the database and the card screen is shown.
        assertFalse(progress.isShowing());
        assertNotNull(activity.getApp().getExpansionFile().getInputStream("cards/99/c036.jpg"));
        assertNotNull(activity.getApp().database.cards.findByOrdinal(36));
        assertNotNull(activity.navigator.getMainFragment());
    }

    @Test
    public void aDownloadGoingOnAfterTheAppCameBackKeepsItsOneProgressDialog() throws Exception {
        ActivityController<MainActivity> controller = TestApp.startWithStoragePermission();
        MainActivity activity = controller.get();
        // The binder is registered as in the test above, but no start command is sent, so the
        // download stays in progress.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(activity, ObbDownloaderService.class),
                Robolectric.buildService(ObbDownloaderService.class).create().get().onBind(null));
        TestApp.continueAfterLicence(activity);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

        // Takes the activity through pause, stop, restart, start and resume, as when the app comes
        // back to the foreground, and then passes the licence a second time.
        controller.pause().stop().restart().start().resume();
        TestApp.continueAfterLicence(activity);
        // Counts the shown dialogs that are progress dialogs and still showing. The second pass
        // must not add one, and the first one stays up.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()).count());
        assertTrue(progress.isShowing());
    }

    @Test
    public void backAtTheRootShowsTheCloseHintAndARecreatedActivityKeepsItsScreens() throws Exception {
        ActivityController<MainActivity> controller = TestApp.startBehindLicence();

        // Back on the root screen shows the close hint as a toast instead of finishing the
        // activity.
        controller.get().onBackPressed();
        assertEquals(controller.get().getString(R.string.close_application_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());

        // recreate() destroys the activity and builds a new one from its saved state, as a
        // configuration change does. controller.get() then returns the new instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity recreated = controller.get();
        assertTrue(recreated.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CardViewController);
        assertTrue(recreated.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof RootController);
        assertEquals("036", recreated.getActionBar().getSubtitle());
    }

    @Test
    public void aDrawerScreenStaysOpenWithItsTitleOverARotation() throws Exception {
        ActivityController<MainActivity> controller = TestApp.startBehindLicence();
        // The home menu's drawer stands open, as its animation leaves it on a device.
        ((DrawerLayout) controller.get().findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        ((ItemListView) controller.get().findViewById(R.id.list)).getChildAt(1).performClick();
        // Clicking the second entry of the home list opens QuizCardListController in the drawer
        // with the title Bein, as the asserts after the recreation show.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity recreated = controller.get();
        // The open drawer, its screen and its title all survive the recreation.
        assertTrue(((DrawerLayout) recreated.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertTrue(recreated.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof QuizCardListController);
        assertEquals("Bein", recreated.getActionBar().getTitle());
    }
}
