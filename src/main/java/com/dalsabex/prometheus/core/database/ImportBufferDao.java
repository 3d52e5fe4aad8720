/*
 * Reads and writes rows of the LKAIMPORTBUFFER table, mapping each row to an ImportBuffer whose
 * ordinal is the table's primary key. One instance is created lazily and kept in a static field,
 * so every caller shares the database access set up from the first Context. Reads go through
 * query, which forces ORDINAL ordering, and then through fromCursor, which copies each column by
 * name; the multi-row reads collect their results into maps keyed by ordinal. Position lookups and
 * deletes match a card plus an X/Y box of ±0.0001. The bulk delete and the bulk update each wrap
 * their per-row calls in a single transaction.
 */
package com.dalsabex.prometheus.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.PinGroup;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImportBufferDao extends DatabaseAccessor {
	private static ImportBufferDao instance;
	/**
	 * Every read passes this column list, and fromCursor looks up each of these names, so the list
	 * and fromCursor must name the same columns.
	 */
	private final String[] columns = new String[] { 
			"ORDINAL", 
			"TITLE",
			"X", "Y", "PINGROUP",
			"CARD", "BODYREGION" 
	};
	
	private ImportBufferDao(Context context) {
		super(context);
	}
	
	/**
	 * Copies the current cursor row into a new ImportBuffer; the caller positions the cursor
	 * beforehand and closes it afterwards.
	 */
	private ImportBuffer fromCursor(Cursor cursor) {
		ImportBuffer importBuffer = new ImportBuffer();
		importBuffer.ordinal = cursor.getInt(cursor.getColumnIndex("ORDINAL"));
		importBuffer.title = cursor.getString(cursor.getColumnIndex("TITLE"));
		importBuffer.x = cursor.getDouble(cursor.getColumnIndex("X"));
		importBuffer.y = cursor.getDouble(cursor.getColumnIndex("Y"));
		importBuffer.pinGroup = cursor.getInt(cursor.getColumnIndex("PINGROUP"));
		importBuffer.card = cursor.getInt(cursor.getColumnIndex("CARD"));
		importBuffer.bodyRegion = cursor.getInt(cursor.getColumnIndex("BODYREGION"));
		return importBuffer;
	}

	/**
	 * The Context given on the first call is the one kept; once the instance exists, later
	 * arguments are ignored.
	 */
	public static ImportBufferDao getInstance(Context context) {
		if(instance == null) 
			instance = new ImportBufferDao(context);
		return instance;
	}
		
	public long count() {
		return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKAIMPORTBUFFER");
	}
	
	/**
	 * All seven columns are written, including the ORDINAL the caller chose; getNextOrdinal can
	 * supply a free value, and because ORDINAL is the primary key, SQLite rejects a row whose
	 * ordinal is already stored.
	 */
	public void insert(final ImportBuffer importBuffer) {
		final ContentValues values = new ContentValues();
		values.put("ORDINAL", importBuffer.ordinal);
		values.put("TITLE", importBuffer.title);
		values.put("X", importBuffer.x);
		values.put("Y", importBuffer.y);
		values.put("PINGROUP", importBuffer.pinGroup);
		values.put("CARD", importBuffer.card);
		values.put("BODYREGION", importBuffer.bodyRegion);
		super.getDatabase().insert("LKAIMPORTBUFFER", null, values);
	}
	
	// Deletes the entries of the same card lying within a small tolerance of the given position.
	public void delete(final ImportBuffer importBuffer) {
		// Example: x = 0.5, y = 0.2 matches X in (0.4999, 0.5001) and Y in (0.1999, 0.2001); the
		// bounds are strict, so a row exactly 0.0001 away is kept.
		final Double epsilon = 0.0001;
		final Double maxX = importBuffer.x + epsilon;
		final Double minX = importBuffer.x - epsilon;
		final Double maxY = importBuffer.y + epsilon;
		final Double minY = importBuffer.y - epsilon;
		super.getDatabase().delete("LKAIMPORTBUFFER", "CARD == " + importBuffer.card
				+ " AND X < " + maxX
				+ " AND X > " + minX
				+ " AND Y < " + maxY
				+ " AND Y > " + minY, null);
	}
	
	public void deleteAll(final Collection<ImportBuffer> importBuffers) {
		// Every delete runs in one transaction, and all of them are committed together at
		// endTransaction, which follows setTransactionSuccessful.
		super.getDatabase().beginTransaction();
		final Iterator<ImportBuffer> iterator = importBuffers.iterator();
		while (iterator.hasNext()) {
			delete(iterator.next());
		}
		super.getDatabase().setTransactionSuccessful();
		super.getDatabase().endTransaction();
	}
	
	public Map<Integer, ImportBuffer> getAll() {
		final Map<Integer, ImportBuffer> importBuffers = new HashMap<Integer, ImportBuffer>();
		final Cursor cursor = query(columns, null, null, null, null,
				"ORDINAL", null);
		// On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty map is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			final ImportBuffer importBuffer = fromCursor(cursor);
			// A HashMap does not keep the ORDINAL order of the query, so callers that need order
			// must sort the keys.
			importBuffers.put(importBuffer.ordinal, importBuffer);
			cursor.moveToNext();
		}
		cursor.close();
		return importBuffers;
	}
	
	public ImportBuffer getByOrdinal(Integer ordinal) {
		final Cursor cursor = query(columns,
			"ORDINAL == " + ordinal,
			null, null, null, "ORDINAL", null);
		cursor.moveToFirst();
		ImportBuffer importBuffer = null;
		// ORDINAL is the primary key, so at most one row matches; null is returned when none does.
		while (!cursor.isAfterLast()) {
			importBuffer = fromCursor(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return importBuffer;
	}
	
	// Results are always ordered by ORDINAL; the orderBy argument is not used.
	public Cursor query(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return super.getDatabase().query("LKAIMPORTBUFFER", columns, selection, selectionArgs, groupBy, having,
				"ORDINAL", limit);					
	}
	
	public Map<Integer, ImportBuffer> getByPinGroup(PinGroup pinGroup) {
		final Map<Integer, ImportBuffer> importBuffers = new HashMap<Integer, ImportBuffer>();
		// Matches rows whose PINGROUP equals the group's ordinal; pinGroup must not be null.
		final Cursor cursor = query(columns, "PINGROUP == " + pinGroup.ordinal,
				null, null, null, "ORDINAL", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			final ImportBuffer importBuffer = fromCursor(cursor);
			importBuffers.put(importBuffer.ordinal, importBuffer);
			cursor.moveToNext();
		}
		cursor.close();
		return importBuffers;
	}
	
	public Map<Integer, ImportBuffer> getByPosition(Double x, Double y, Integer card) {
		final Map<Integer, ImportBuffer> importBuffers = new HashMap<Integer, ImportBuffer>();
		// Uses the same strict ±0.0001 box and card filter as delete, so it finds exactly the rows
		// that delete would remove for that position.
		final Double epsilon = 0.0001;
		final Double maxX = x + epsilon;
		final Double minX = x - epsilon;
		final Double maxY = y + epsilon;
		final Double minY = y - epsilon;
		final Cursor cursor = query(columns, "CARD == " + card 
				+ " AND X < " + maxX
				+ " AND X > " + minX
				+ " AND Y < " + maxY
				+ " AND Y > " + minY,
				null, null, null, "ORDINAL", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			final ImportBuffer importBuffer = fromCursor(cursor);
			importBuffers.put(importBuffer.ordinal, importBuffer);
			cursor.moveToNext();
		}
		cursor.close();
		return importBuffers;
	}
	
	public Integer getNextOrdinal() {
		int next = 0;
		// The aggregate query yields one row; with stored ordinals 3 and 7, MAX is 7 and 8 is
		// returned.
		final Cursor cursor = super.getDatabase().rawQuery("SELECT MAX(ORDINAL) as maxOrdinal FROM LKAIMPORTBUFFER", null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			next = cursor.getInt(0) + 1;
			cursor.moveToNext();
		}
		cursor.close();
		return next;
	}
	
	public int update(final ImportBuffer importBuffer) {
		final ContentValues values = new ContentValues();
		// ORDINAL is written back with the same value used in the where clause, so the key does
		// not change; the result is the number of rows changed, which is 0 when no row has that
		// ordinal.
		values.put("ORDINAL", importBuffer.ordinal);
		values.put("TITLE", importBuffer.title);
		values.put("X", importBuffer.x);
		values.put("Y", importBuffer.y);
		values.put("PINGROUP", importBuffer.pinGroup);
		values.put("CARD", importBuffer.card);
		values.put("BODYREGION", importBuffer.bodyRegion);		
		return super.getDatabase().update("LKAIMPORTBUFFER", values,
				"ORDINAL == " + importBuffer.ordinal, null);
	}

	public int updateAll(final List<ImportBuffer> importBuffers) {
		int count = 0;
		super.getDatabase().beginTransaction();
		// The per-row results are summed, so callers can see how many of the given buffers
		// existed; all the updates share one transaction.
		for (final ImportBuffer importBuffer : importBuffers) {
			count += update(importBuffer);
		}
		super.getDatabase().setTransactionSuccessful();
		super.getDatabase().endTransaction();
		return count;
	}
}
