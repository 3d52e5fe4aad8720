/*
 * Robolectric tests of WebViewFragment's page loading, loading spinner, alert dialogs and back
 * navigation. openBrowser posts a ScreenRequest on the app's bus with the start address under
 * "URL_TARGET", then keeps the fragment's WebView and its WebViewClient in fields. The tests call
 * the client's callbacks and add history entries themselves, in the order the platform would. PAGE
 * and LINK are the two addresses this history moves between.
 */
package com.dalsabex.prometheus.core.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.controller.CardViewController;
import com.dalsabex.prometheus.core.controller.RootController;
import com.dalsabex.prometheus.core.controller.WebViewFragment;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.view.SpinnerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.thieme.prometheus.LernKarten.R;

import java.time.Duration;

/**
 * The WebView is Robolectric's shadow: it loads nothing, so the test calls the client as the
 * platform would and records the pages the platform would keep in its history.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    private static final String PAGE = "https://example.com/wiki/Musculus";
    private static final String LINK = "https://example.com/wiki/Humerus";

    /**
     * Set by openBrowser, so each test calls it before touching activity, web or client.
     */
    private MainActivity activity;
    private WebView web;
    private WebViewClient client;

    /** Opens the browser as the pin details' search buttons do. */
    private void openBrowser() throws Exception {
        activity = TestApp.startBehindLicence().get();
        Bundle bundle = new Bundle();
        bundle.putString("URL_TARGET", PAGE);
        // Placement.CONTENT puts the browser into R.id.content. Idling then runs the fragment
        // change before the view is looked up.
        activity.getApp().getBus().post(new ScreenRequest(activity, WebViewFragment.class, Placement.CONTENT, bundle));
        idle();
        web = activity.findViewById(R.id.activity_main_webview);
        // The client comes from the shadow, which keeps the WebViewClient the fragment installed.
        client = shadowOf(web).getWebViewClient();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void loadsThePageWithASpinnerAndBackGoesThroughItsHistoryBeforeLeaving() throws Exception {
        openBrowser();
        assertTrue(content() instanceof WebViewFragment);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // The action bar subtitle shows the address being loaded.
        assertEquals(PAGE, activity.getActionBar().getSubtitle());

        client.onPageStarted(web, PAGE, null);
        // onPageStarted must show a SpinnerDialog, and onPageFinished must hide that same dialog.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof SpinnerDialog && spinner.isShowing());
        client.onPageFinished(web, PAGE);
        assertFalse(spinner.isShowing());
        // The shadow records no history of its own, so each loaded page is added by hand for
        // goBack to have something to return to.
        shadowOf(web).pushEntryToHistory(PAGE);

        // A tapped link opens in the same view and its address becomes the title.
        assertTrue(client.shouldOverrideUrlLoading(web, LINK));
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
        assertEquals(LINK, activity.getActionBar().getSubtitle());
        shadowOf(web).pushEntryToHistory(LINK);

        // The first back goes back once in the page history and leaves the fragment in place. The
        // second back leaves the browser for CardViewController.
        activity.onBackPressed();
        idle();
        assertTrue(content() instanceof WebViewFragment);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(PAGE, activity.getActionBar().getSubtitle());
        activity.onBackPressed();
        idle();
        assertTrue(content() instanceof CardViewController);
    }

    @Test
    public void aTimeoutAndTheFirstLoadErrorShowAlerts() throws Exception {
        openBrowser();
        client.onPageStarted(web, PAGE, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        // Moving the looper ahead by network_timeout_in_seconds after a page start hides the
        // spinner and shows the timeout alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(activity.getResources().getInteger(R.integer.network_timeout_in_seconds)));
        assertFalse(spinner.isShowing());
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(timeout.isShowing());
        assertEquals(activity.getString(R.string.timeout_title), shadowOf(timeout).getTitle().toString());

        // A load error replaces the timeout alert with an error alert, whose title is the server
        // error text and whose message is the error description.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(timeout.isShowing());
        assertEquals(activity.getString(R.string.server_error_title), shadowOf(error).getTitle().toString());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(error).getMessage().toString());

        // After an error, later errors and page starts leave the alert as it is.
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT", PAGE);
        client.onPageStarted(web, LINK, null);
        assertSame(error, ShadowDialog.getLatestDialog());
        assertTrue(error.isShowing());
    }

    @Test
    public void aDrawerScreenOverThePageGoesFirstAndLeavingDuringALoadEndsItsDialogs() throws Exception {
        openBrowser();
        shadowOf(web).pushEntryToHistory(PAGE);
        client.shouldOverrideUrlLoading(web, LINK);
        shadowOf(web).pushEntryToHistory(LINK);
        // Tell-a-friend opens in the left drawer while the page stays in the content.
        InfoScreensTest.tapMenuRow(activity, R.id.action_tell);

        // The first back closes the drawer screen without touching the page history. Only the
        // second back calls goBack.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof RootController);
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        activity.onBackPressed();
        idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // Leaving during a load must close the spinner. A minute later no new dialog may have
        // appeared, so the pending timeout does not fire.
        client.onPageStarted(web, PAGE, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        idle();
        assertTrue(content() instanceof CardViewController);
        assertFalse(spinner.isShowing());
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
