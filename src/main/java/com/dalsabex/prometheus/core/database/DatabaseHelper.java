/*
 * Keeps one SchemaOpenHelper and one SQLiteDatabase for the process, created on first use, so
 * DatabaseAccessor subclasses share one connection.
 */
package com.dalsabex.prometheus.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {

    private SchemaOpenHelper openHelper;

    private SQLiteDatabase database;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context ctx) {
        openHelper = new SchemaOpenHelper(ctx);
    }

    public static DatabaseHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new DatabaseHelper( ctx);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // Reopens if the database was never opened or was closed; getWritableDatabase also runs
        // onCreate or onUpgrade when needed.
        if ((database == null) || (!database.isOpen())) {
            database = openHelper.getWritableDatabase();
        }
        return database;
    }
}
