/*
 * Creates the LKAPINGROUP table, keyed by an integer ORDINAL, and rebuilds it when the schema
 * changes.
 */
package com.dalsabex.prometheus.core.database;

import android.database.sqlite.SQLiteDatabase;

public class PinGroupTable {
    public static void createTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE LKAPINGROUP ("
                + "ORDINAL INTEGER PRIMARY KEY, "
                + "UUID VARCHAR, "
                + "DESCRIPTION VARCHAR, "
                + "NAME VARCHAR "
                + ");"
        );
    }

    /**
     * Drops the table with all its rows and creates it again empty. The version numbers are not
     * used.
     */
    public static void dropAndRecreate(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("DROP TABLE IF EXISTS LKAPINGROUP");
        createTable(db);
    }
}
