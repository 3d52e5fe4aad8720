/*
 * Opens the "lka.db" file at schema version 12 and creates or upgrades its tables by calling each
 * table's schema class in turn.
 */
package com.dalsabex.prometheus.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SchemaOpenHelper extends SQLiteOpenHelper {
    public SchemaOpenHelper(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade on databases stored at
        // a lower version.
        super(context, "lka.db", null, 12);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BodyRegionSchema.createTable(db);
        CardSchema.createTable(db);
        MuscleInfoSchema.create(db);
        TitleTable.create(db);
        PinGroupTable.createTable(db);
        PinTable.createTable(db);
        ImportBufferSchema.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each schema class receives both versions; BodyRegionSchema and CardSchema ignore them
        // and recreate their tables empty.
        BodyRegionSchema.upgradeTable(db, oldVersion, newVersion);
        CardSchema.upgradeTable(db, oldVersion, newVersion);
        MuscleInfoSchema.upgrade(db, oldVersion, newVersion);
        TitleTable.upgrade(db, oldVersion, newVersion);
        PinGroupTable.dropAndRecreate(db, oldVersion, newVersion);
        PinTable.dropAndRecreate(db, oldVersion, newVersion);
        ImportBufferSchema.upgrade(db, oldVersion, newVersion);
    }
}
