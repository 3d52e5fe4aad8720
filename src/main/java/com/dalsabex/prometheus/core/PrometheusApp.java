package com.dalsabex.prometheus.core;

import android.app.Application;

import com.dalsabex.prometheus.core.model.DataManagers;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.LinkedHashMap;

/**
 * The application: holds the data managers, the product store, the event bus and the opened
 * expansion file for every screen.
 */
public class PrometheusApp extends Application {

    private static final String LOG_TAG = "Prometheus";

    public DataManagers database;

    public ProductStore productStore;

    private Bus bus;

    private ZipResourceFile expansionFile;

    @Override
    public void onCreate() {
        super.onCreate();
        // Posts also come from timer threads, so the bus accepts any thread.
        bus = new Bus(ThreadEnforcer.ANY);
        database = new DataManagers(this);
        productStore = new ProductStore(this) { };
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
