/*
 * Reads and writes LKAMUSCLEINFO rows as MuscleInfo objects, keyed by the ORDINAL primary key. A
 * single lazily created instance is kept statically. Reads pass through query, which fixes the
 * table and the ORDINAL ordering, and then through fromCursor, which copies columns by name.
 * getAll returns a map from ordinal to entry, while insertAll and updateAll each run their per-row
 * calls in one transaction.
 */
package com.dalsabex.prometheus.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalsabex.prometheus.core.model.MuscleInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MuscleInfoDao extends DatabaseAccessor {
	private static MuscleInfoDao instance;
	/**
	 * Every read selects these columns, and fromCursor looks each one up by name, so the list and
	 * fromCursor must name the same columns.
	 */
	private final String[] columns = new String[] { "BEGINNING", 
			"FUNCTION", "INNERVATION", "ORDINAL",
			"ORIGIN", "PINTITLE" };

	private MuscleInfoDao(Context context) {
		super(context);
	}
	
	private MuscleInfo fromCursor(Cursor cursor) {
		final MuscleInfo muscleInfo = new MuscleInfo();
		muscleInfo.beginning = cursor.getString(cursor.getColumnIndex("BEGINNING"));
		muscleInfo.function = cursor.getString(cursor.getColumnIndex("FUNCTION"));
		muscleInfo.innervation = cursor.getString(cursor.getColumnIndex("INNERVATION"));
		muscleInfo.ordinal = cursor.getInt(cursor.getColumnIndex("ORDINAL"));
		muscleInfo.origin = cursor.getString(cursor.getColumnIndex("ORIGIN"));
		// PINTITLE holds the ordinal of a LKAPINTITLE row, as the table's foreign key declares.
		muscleInfo.pinTitle = cursor.getInt(cursor.getColumnIndex("PINTITLE"));
		return muscleInfo;
	}
	
	public static MuscleInfoDao getInstance(Context context) {
		// Only the first Context is used; later calls return the existing instance.
		if(instance == null) {
			instance = new MuscleInfoDao(context);
		}
		return instance;
	}
	
	public long count() {
		return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKAMUSCLEINFO");
	}

	public void insert(final MuscleInfo muscleInfo) {
		final ContentValues values = new ContentValues();
		values.put("BEGINNING", muscleInfo.beginning);
		values.put("FUNCTION", muscleInfo.function);
		values.put("INNERVATION", muscleInfo.innervation);
		values.put("ORDINAL", muscleInfo.ordinal);
		values.put("ORIGIN", muscleInfo.origin);
		values.put("PINTITLE", muscleInfo.pinTitle);
		super.getDatabase().insert("LKAMUSCLEINFO", null, values);
	}

	public void insertAll(final Collection<MuscleInfo> muscleInfos) {
		// One transaction covers all the inserts, which are committed together at endTransaction
		// after setTransactionSuccessful, rather than one commit per row.
		super.getDatabase().beginTransaction();
		final Iterator<MuscleInfo> iterator = muscleInfos.iterator();
		while (iterator.hasNext()) {
			insert(iterator.next());
		}
		super.getDatabase().setTransactionSuccessful();
		super.getDatabase().endTransaction();
	}
	
	public Map<Integer, MuscleInfo> getAll() {
		final Map<Integer, MuscleInfo> muscleInfos = new HashMap<Integer, MuscleInfo>();
		final Cursor cursor = query(columns, null, null, null, null,
				"ORDINAL", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			final MuscleInfo muscleInfo = fromCursor(cursor);
			// Entries are keyed by ordinal; the HashMap does not keep the query's ORDINAL order.
			muscleInfos.put(muscleInfo.ordinal, muscleInfo);
			cursor.moveToNext();			
		}
		cursor.close();
		return muscleInfos;
	}
	
	public MuscleInfo getByOrdinal(Integer ordinal) {
		final Cursor cursor = query(columns, "ORDINAL == " + ordinal,
				null, null, null, null, null);
		cursor.moveToFirst();
		MuscleInfo muscleInfo = null;
		// At most one row can match the primary key; null means there is no entry with that
		// ordinal.
		while(!cursor.isAfterLast()) {
			muscleInfo = fromCursor(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return muscleInfo;
	}
	
	// Results are always ordered by ORDINAL; the orderBy argument is not used.
	public Cursor query(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return super.getDatabase().query("LKAMUSCLEINFO", columns, selection, selectionArgs, groupBy, having, 
				"ORDINAL", limit);
	}
	
	/**
	 * ORDINAL is left out of the values and used only to pick the row, so an entry's key never
	 * changes; the method returns 0 if the ordinal is absent.
	 */
	public int update(final MuscleInfo muscleInfo) {
		final ContentValues values = new ContentValues();
		values.put("BEGINNING", muscleInfo.beginning);
		values.put("FUNCTION", muscleInfo.function);
		values.put("INNERVATION", muscleInfo.innervation);
		values.put("ORIGIN", muscleInfo.origin);
		values.put("PINTITLE", muscleInfo.pinTitle);
		
		return super.getDatabase().update("LKAMUSCLEINFO", values, "ORDINAL == "
				+ muscleInfo.ordinal, null);
	}

	/**
	 * The returned total counts only the rows actually updated, so it is lower than the collection
	 * size when some ordinals are absent.
	 */
	public int updateAll(final Collection<MuscleInfo> muscleInfos) {
		int count = 0;
		super.getDatabase().beginTransaction();
		final Iterator<MuscleInfo> iterator = muscleInfos.iterator();
		while(iterator.hasNext()) {
			count += update(iterator.next());
		}
		super.getDatabase().setTransactionSuccessful();
		super.getDatabase().endTransaction();
		return count;
	}

}
