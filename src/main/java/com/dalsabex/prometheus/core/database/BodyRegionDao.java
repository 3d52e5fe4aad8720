/*
 * Stores BodyRegion objects in the LKABODYREGION table of the database shared through
 * DatabaseAccessor, with one lazily created instance serving all callers of getInstance. Row loads
 * go through query, which sorts by ORDINAL, and readRow turns each cursor row into a BodyRegion.
 * Batch insert and update run the single-row methods inside one transaction, and rows are
 * addressed by their ORDINAL primary key.
 */
package com.dalsabex.prometheus.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalsabex.prometheus.core.model.BodyRegion;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BodyRegionDao extends DatabaseAccessor {

    /**
     * readRow looks columns up by name, so their order here does not matter, but a column dropped
     * from this list makes its read fail.
     */
    private final String[] columns = {"ORDINAL", "BOUGHT", "COLORR", "COLORG", "COLORB", "COMPLETE", "TITLE"};

    /**
     * The Context passed on the first getInstance call is the one kept.
     */
    private static BodyRegionDao instance;

    private BodyRegion readRow(Cursor cursor) {
        BodyRegion bodyRegion = new BodyRegion();

        bodyRegion.ordinal = cursor.getInt(cursor.getColumnIndex("ORDINAL"));
        bodyRegion.colorR = cursor.getInt(cursor.getColumnIndex("COLORR"));
        bodyRegion.colorG = cursor.getInt(cursor.getColumnIndex("COLORG"));
        bodyRegion.colorB = cursor.getInt(cursor.getColumnIndex("COLORB"));
        bodyRegion.complete = cursor.getInt(cursor.getColumnIndex("COMPLETE"));
        bodyRegion.title = cursor.getString(cursor.getColumnIndex("TITLE"));
        bodyRegion.bought = cursor.getInt(cursor.getColumnIndex("BOUGHT"));
        return bodyRegion;
    }

    private BodyRegionDao(Context ctx) {
        super(ctx);
    }


    public static BodyRegionDao getInstance(Context ctx) {
        if (instance == null) {
            instance = new BodyRegionDao(ctx);
        }
        return instance;
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKABODYREGION");
    }

    public void insert(BodyRegion bodyRegion) {
        ContentValues values = new ContentValues();
        // ORDINAL comes from the caller; inserting an ordinal already stored breaks the primary
        // key, so insert writes nothing and returns -1, which is ignored here.
        values.put("ORDINAL", bodyRegion.ordinal);
        values.put("BOUGHT", bodyRegion.bought);
        values.put("COLORR", bodyRegion.colorR);
        values.put("COLORG", bodyRegion.colorG);
        values.put("COLORB", bodyRegion.colorB);
        values.put("COMPLETE", bodyRegion.complete);
        values.put("TITLE", bodyRegion.title);
        super.getDatabase().insert("LKABODYREGION", null, values);
    }

    public void insertAll(Collection<BodyRegion> bodyRegions) {
        // The rows commit together at endTransaction after setTransactionSuccessful; an empty
        // collection changes nothing.
        super.getDatabase().beginTransaction();
        for (BodyRegion bodyRegion : bodyRegions) {
            insert(bodyRegion);
        }
        super.getDatabase().setTransactionSuccessful();
        super.getDatabase().endTransaction();
    }

    public Map<Integer, BodyRegion> loadAll() {
        Map<Integer, BodyRegion> resultMap = new HashMap<Integer, BodyRegion>();
        Cursor cursor2 = query(columns, null, null, null, null,
                "ORDINAL", null);
        // On an empty result the cursor is already after the last row, so an empty map is
        // returned.
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
           BodyRegion bodyRegion = readRow(cursor2);
            resultMap.put(bodyRegion.ordinal, bodyRegion);
            cursor2.moveToNext();
        }
        cursor2.close();
        return resultMap;
    }

    public BodyRegion findByOrdinal(Integer ordinal) {
        // E.g. ordinal 5 gives "ORDINAL == 5"; null gives "ORDINAL == null", which matches no row,
        // so the method returns null.
        Cursor cursor2 = query(columns, "ORDINAL == " + ordinal, null, null, null,
                "ORDINAL", null);
        cursor2.moveToFirst();
        BodyRegion res = null;
        while (!cursor2.isAfterLast()) {
            res = readRow(cursor2);
            cursor2.moveToNext();
        }
        cursor2.close();
        return res;
    }

    // Rows are always ordered by ORDINAL; the orderBy argument is not used.
    public Cursor query(String[] columns, String where, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return super.getDatabase().query("LKABODYREGION", columns, where, selectionArgs, groupBy,
                having, "ORDINAL", limit);
    }

    public int update(BodyRegion bodyRegion) {
        ContentValues values = new ContentValues();
        // ORDINAL is left out because it picks the row in the where clause; the result is 1 if
        // that row exists, else 0, and nothing is inserted.
        values.put("BOUGHT", bodyRegion.bought);
        values.put("COLORR", bodyRegion.colorR);
        values.put("COLORG", bodyRegion.colorG);
        values.put("COLORB", bodyRegion.colorB);
        values.put("COMPLETE", bodyRegion.complete);
        values.put("TITLE", bodyRegion.title);
        return super.getDatabase().update("LKABODYREGION", values,
                "ORDINAL == " + bodyRegion.ordinal, null);
    }

    public int updateAll(Collection<BodyRegion> bodyRegions) {
        super.getDatabase().beginTransaction();
        int res = 0;
        for (BodyRegion bodyRegion : bodyRegions) {
            // Sums per-row counts, e.g. three regions, one not stored, give 2.
            res += update(bodyRegion);
        }
        super.getDatabase().setTransactionSuccessful();
        super.getDatabase().endTransaction();
        return res;
    }
}
