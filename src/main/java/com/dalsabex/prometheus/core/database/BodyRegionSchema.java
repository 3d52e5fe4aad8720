/*
 * Creates the LKABODYREGION table keyed by ORDINAL; upgradeTable ignores both versions and drops
 * and recreates it, so stored body regions are lost on upgrade.
 */
package com.dalsabex.prometheus.core.database;

import android.database.sqlite.SQLiteDatabase;

public class BodyRegionSchema {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE LKABODYREGION (ORDINAL INTEGER PRIMARY KEY, BOUGHT INTEGER, COLORR INTEGER, COLORG INTEGER, COLORB INTEGER, COMPLETE INTEGER, TITLE VARCHAR );");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS LKABODYREGION");
        createTable(db);
    }

}
