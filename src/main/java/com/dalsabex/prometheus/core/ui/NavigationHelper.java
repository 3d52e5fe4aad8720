/*
 * Static helpers for the main activity and the application. They cast the application to
 * PrometheusApp for its bus and log tag, check connectivity and free storage, and lock or unlock
 * the navigation drawer. showCardsFragment gathers all card ordinals and picks the last opened
 * card from preferences, or a default. It stores both in the app's shared cardArguments bundle and
 * posts a ScreenRequest for CardViewController on the app bus.
 */
package com.dalsabex.prometheus.core.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.controller.CardViewController;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.squareup.otto.Bus;

import de.thieme.prometheus.LernKarten.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class NavigationHelper {

    public static String getLogTag(Application application) {
        return asPrometheusApp(application).getLogTag();
    }

    public static Bus getBus(Application application) {
        return asPrometheusApp(application).getBus();
    }

    /**
     * Throws ClassCastException when the application is not a PrometheusApp; getLogTag and getBus
     * depend on this cast.
     */
    public static PrometheusApp asPrometheusApp(Application application) {
        return (PrometheusApp) application;
    }

    /**
     * Returns false when there is no active network, and true only when the active one is
     * connected or connecting.
     */
    public static boolean isNetworkAvailable(Application application) {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	@SuppressWarnings("deprecation")
	public static float getAvailableMegabytes(File file) {
        StatFs stat = new StatFs(file.getPath());
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        return (float) (bytesAvailable / (1024.f * 1024.f));
    }

	/**
	 * In portrait the drawer is closed and locked closed; in landscape it is left as it is. Up and
	 * home are disabled in both orientations, and the options menu is rebuilt.
	 */
	public static void hideNavigation(MainActivity activity) {
		if (!activity.getApp().isLandscape()) {
			activity.navigator.drawerLayout.closeDrawer(Gravity.START);
			// lock the drawer closed
			activity.navigator.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		activity.getActionBar().setDisplayHomeAsUpEnabled(false);
		activity.getActionBar().setHomeButtonEnabled(false);
		activity.invalidateOptionsMenu();
	}

	/**
	 * Unlocks and opens the drawer in any orientation. Up and home are enabled only in portrait.
	 * The requested orientation is reset to unspecified, so the system decides it again.
	 */
	public static void showNavigation(MainActivity activity) {
		// unlock the drawer
		activity.navigator.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		activity.navigator.drawerLayout.openDrawer(Gravity.START);
		if (!activity.getApp().isLandscape()) {
			activity.getActionBar().setDisplayHomeAsUpEnabled(true);
			activity.getActionBar().setHomeButtonEnabled(true);
		}
		activity.invalidateOptionsMenu();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * The card list is every stored card ordinal, sorted ascending.
	 */
	public static void showCardsFragment(MainActivity activity) {
		ArrayList<Integer> availableCards = new ArrayList<Integer>();
		availableCards.addAll(activity.getApp().database.cards.loadAll().keySet());
		Collections.sort(availableCards);

        int default_card_ordinal = PrefKey.DefaultSelectedCard.getIntValue ();
		int selected_card_ordinal = default_card_ordinal;

        // If the last opened card key is absent, or its value cannot be read, the default card
        // ordinal is used.
        if(PreferenceManager.getDefaultSharedPreferences(activity).contains(activity.getApp().getString(R.string.einstellungen_key_last_opened_card_ordinal))) {
            selected_card_ordinal = PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getApp().getString(R.string.einstellungen_key_last_opened_card_ordinal), default_card_ordinal);
        }

		// Replaces the app's shared cardArguments, dropping any previous bundle. The same instance
		// is passed to the ScreenRequest, so later edits to app.cardArguments reach it.
		activity.getApp().cardArguments = new Bundle();
		activity.getApp().cardArguments.putInt(BundleKey.SELECTED_CARD.getKey(), selected_card_ordinal);
		activity.getApp().cardArguments.putSerializable(BundleKey.SELECTED_CARDS.getKey(), availableCards);

		ScreenRequest screenRequest = new ScreenRequest(activity, CardViewController.class, Placement.CONTENT, activity.getApp().cardArguments);
		screenRequest.setBackStack(true);
		NavigationHelper.getBus(activity.getApplication()).post(screenRequest);
	}

}
