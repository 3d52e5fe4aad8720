/*
 * Base of the DAOs: the constructor fetches the process-wide DatabaseHelper, and getDatabase hands
 * subclasses its shared database, opened or reopened on demand.
 */
package com.dalsabex.prometheus.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseAccessor {

    private DatabaseHelper dbHelper;

    protected SQLiteDatabase getDatabase() {
        return dbHelper.getDatabase();
    }

    public DatabaseAccessor(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

}
