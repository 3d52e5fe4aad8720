package com.dalsabex.prometheus.core;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalsabex.prometheus.core.adapter.UpgradeStep;
import com.dalsabex.prometheus.core.adapter.UpgradeTaskState;
import com.dalsabex.prometheus.core.model.DataManagers;
import com.dalsabex.prometheus.core.ui.FontSize;
import com.dalsabex.prometheus.core.ui.PrefKey;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The application: holds the data managers, the product store, the event bus and the opened
 * expansion file for every screen.
 */
public class PrometheusApp extends Application {

    private static final String LOG_TAG = "Prometheus";

    public DataManagers database;

    public ProductStore productStore;

    /** The screen size class of the device. */
    public FontSize screenSize;

    /** The arguments last handed to the card screen. */
    public Bundle cardArguments;

    private Bus bus;

    private ZipResourceFile expansionFile;

    private UpgradeTaskState upgradeState;

    private UpgradeTaskState previousState;

    @Override
    public void onCreate() {
        super.onCreate();
        // Posts also come from timer threads, so the bus accepts any thread.
        bus = new Bus(ThreadEnforcer.ANY);
        database = new DataManagers(this);
        productStore = new ProductStore(this) { };
        screenSize = toScreenSize(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    private static FontSize toScreenSize(int screenLayoutSize) {
        switch (screenLayoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return FontSize.X_LARGE;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return FontSize.LARGE;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return FontSize.NORMAL;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return FontSize.SMALL;
            default:
                return FontSize.UNDEFINED;
        }
    }

    /** Two panes: a tablet held in landscape, with the drawer locked open beside the content. */
    public boolean isLandscape() {
        return screenSize == FontSize.X_LARGE
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPhone() {
        return screenSize == FontSize.SMALL || screenSize == FontSize.NORMAL;
    }

    public boolean isLargeScreen() {
        return screenSize == FontSize.LARGE || screenSize == FontSize.X_LARGE;
    }

    /** The card's title in the action bar is never switched off. */
    public boolean isCardInfoDisabled() {
        return false;
    }

    public String getLogTag() {
        return LOG_TAG;
    }

    public Bus getBus() {
        return bus;
    }

    public ZipResourceFile getExpansionFile() {
        return expansionFile;
    }

    public void setExpansionFile(ZipResourceFile expansionFile) {
        this.expansionFile = expansionFile;
    }

    /** The keys of the imported packages, as the import records them. */
    public Set<String> getImportedProducts() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getStringSet(PrefKey.ImportedProducts.getKey(), PrefKey.ImportedProducts.getSetValue());
    }

    /** The packages of this version, the base one included, whose keys are recorded as imported. */
    public int getImportedPackageCount() {
        List<Product> products = new ArrayList<>(productStore.getEnabledProducts());
        products.add(productStore.getDefaultProduct());
        Set<String> recordedPackages = getImportedProducts();
        int importedPackages = 0;
        for (Product product : products) {
            importedPackages += recordedPackages.contains(product.getConfiguration().getKey()) ? 1 : 0;
        }
        return importedPackages;
    }

    /**
     * The number of recorded package keys; a key that none of this version's packages has stands
     * for content that must be imported again.
     */
    public int getPackageCount() {
        return getImportedProducts().size();
    }

    public UpgradeTaskState getUpgradeState() {
        return upgradeState;
    }

    public void setUpgradeState(UpgradeTaskState upgradeState) {
        this.upgradeState = upgradeState;
    }

    public UpgradeTaskState getPreviousState() {
        return previousState;
    }

    public void setPreviousState(UpgradeTaskState previousState) {
        this.previousState = previousState;
    }

    /**
     * Sets every upgrade step back to READY (the steps keep their state on the enum constants,
     * which outlive the activity) and forgets the upgrade's states.
     */
    public void resetUpgrade(MainActivity activity) {
        for (UpgradeStep step : UpgradeStep.values()) {
            step.setState(UpgradeTaskState.READY);
        }
        upgradeState = null;
        previousState = null;
    }

    /**
     * The name of a card image in the expansion file, without its extension: "c" and the last
     * three digits of the ordinal, as the thumbnails are named.
     */
    public String getCardFileName(int ordinal, String extension) {
        return String.format("c%03d", ordinal % 1000);
    }

    /**
     * Old to new card ordinals for data of the given format version. The shipped data keeps its
     * ordinals in every version, so the table is empty and values pass through unchanged.
     */
    public LinkedHashMap<Integer, Integer> getRemapTable(String fromVersion) {
        return new LinkedHashMap<>();
    }
}
