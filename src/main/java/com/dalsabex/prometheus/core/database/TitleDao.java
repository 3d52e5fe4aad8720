package com.dalsabex.prometheus.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.PinTitle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Data access for table LKAPINTITLE, each row mapped to a PinTitle. One shared instance is handed
 * out by getInstance.
 */
public class TitleDao extends DatabaseAccessor
{
	/** Unique instance */
	private static TitleDao instance;

	/** Database columns of the table. */
	private final String[] columns = { "ORDINAL", "MUSCLEINFO", "TITLE", "TITLETYPE" };

	/**
	 * Private constructor of this class. The context is handed to the super
	 * class.
	 * 
	 * @param context
	 *            The context.
	 */
	private TitleDao(Context context)
	{
		super(context);
	}

	/**
	 * This method reads one record from the cursor object.
	 * 
	 * @param cursor
	 *            The cursor object.
	 * @return A new instance for this object type.
	 */
	private PinTitle readTitle(Cursor cursor)
	{
		PinTitle result = new PinTitle();

		// Columns are looked up by name, so the projection order does not matter, but a missing
		// column gives index -1.
		result.muscleInfo = cursor.getInt(cursor.getColumnIndex("MUSCLEINFO"));
		result.ordinal = cursor.getInt(cursor.getColumnIndex("ORDINAL"));
		result.title = cursor.getString(cursor.getColumnIndex("TITLE"));
		// TITLETYPE holds the int from CardState.getValue, written by insert and update, and is
		// mapped back here.
		result.titleType = CardState.fromValue(cursor.getInt(cursor.getColumnIndex("TITLETYPE")));

		return result;
	}

	/**
	 * The public constructor for this unique instance creates the instance or
	 * returns with a cached one.
	 * 
	 * @param context
	 *            The context.
	 * @return A new or cached instance of this class.
	 */
	public static TitleDao getInstance(Context context)
	{
		// The context of the first call is kept; contexts passed on later calls have no effect.
		if (TitleDao.instance == null)
		{
			TitleDao.instance = new TitleDao(context);
		}

		return TitleDao.instance;
	}

	/**
	 * This method runs the query and returns the first column of its last row
	 * plus one.
	 * 
	 * @param query
	 *            The query statement
	 * @return The first column of the last row plus one, or 0 if there is no
	 *         row.
	 */
	private Integer queryNextOrdinal(String query)
	{
		Cursor cursor = null;
		// Stays 0 only when the query returns no row at all.
		Integer result = 0;

		cursor = super.getDatabase().rawQuery(query, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			// Each row overwrites the result, so only the last row counts.
			result = cursor.getInt(0) + 1;
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	/**
	 * This method tests if the title is contained once in the table.
	 * 
	 * @param title
	 *            The title to proof.
	 * @return A true result if the title is contained once in the table.
	 */
	public boolean hasTitle(String title)
	{
		String whereClause = "TITLE == ?";
		// True only for exactly one match; a duplicated title gives false. A null title is sent as
		// the text "null".
		return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKAPINTITLE", whereClause,
				new String[] { String.valueOf(title) }) == 1;
	}

	/**
	 * This method returns the number of records.
	 * 
	 * @return The number of records.
	 */
	public long getCount()
	{
		return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKAPINTITLE");
	}

	/**
	 * This method inserts a new record object in the table.
	 * 
	 * @param data
	 *            The data object.
	 */
	public void insert(PinTitle data)
	{
		ContentValues values = new ContentValues();
		values.put("ORDINAL", data.ordinal);
		values.put("MUSCLEINFO", data.muscleInfo);
		values.put("TITLE", data.title);
		// titleType must not be null.
		values.put("TITLETYPE", data.titleType.getValue());

		// ORDINAL is an INTEGER PRIMARY KEY, so a null ordinal lets SQLite assign one. On a
		// duplicate ordinal, insert returns -1 instead of throwing.
		super.getDatabase().insert("LKAPINTITLE", null, values);
	}

	/**
	 * This method inserts all records contained in the collection.
	 * 
	 * @param dataCollection
	 *            The collection of data records.
	 */
	public void insertAll(Collection<PinTitle> dataCollection)
	{
		// All rows commit together; without setTransactionSuccessful before endTransaction, every
		// insert is rolled back.
		super.getDatabase().beginTransaction();
		for (PinTitle data : dataCollection)
		{
			this.insert(data);
		}
		super.getDatabase().setTransactionSuccessful();
		super.getDatabase().endTransaction();
	}

	/**
	 * This method deletes a record in the table.
	 * 
	 * @param data
	 *            The record as data object.
	 */
	public void delete(PinTitle data)
	{
		// ordinal must not be null; intValue unboxes it.
		long numericalKey = data.ordinal.intValue();
		super.getDatabase().delete("LKAPINTITLE", "ORDINAL = " + numericalKey, null);
	}

	/**
	 * This method loads all data objects stored in the database table.
	 * 
	 * @return A map of data objects keyed by their ordinal.
	 */
	public Map<Integer, PinTitle> loadAll()
	{
		Map<Integer, PinTitle> result = new HashMap<Integer, PinTitle>();

		Cursor cursor = null;

		String[] select = columns;
		String whereClause = null;
		String groupBy = null;
		String having = null;
		// Ignored by query, which always orders by ORDINAL.
		String groupOrder = "ORDINAL";
		String limitBy = null;

		cursor = this.query(select, whereClause, null, groupBy, having, groupOrder, limitBy);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			PinTitle data = this.readTitle(cursor);
			// The HashMap does not keep the ORDINAL order of the cursor; a caller needing order
			// must sort the keys.
			result.put(data.ordinal, data);
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	/**
	 * @param filterMask
	 *            Policy whose bitmask is matched against TITLETYPE.
	 * 
	 * @return Map of data records keyed by their ordinal.
	 */
	public Map<Integer, PinTitle> loadByFilter(AccessPolicy filterMask)
	{
		Map<Integer, PinTitle> result = new HashMap<Integer, PinTitle>();

		Cursor cursor = null;

		String[] columns = this.columns;
		// A row matches if it shares any bit with the mask. Example: mask 6 matches TITLETYPE 2, 3
		// or 4 but not 1; mask 0 matches nothing.
		String whereClause = "(TITLETYPE & (" + filterMask.getValue() + ") != 0)";
		String groupBy = null;
		String having = null;
		String groupOrder = "ORDINAL";
		String limitBy = null;

		cursor = this.query(columns, whereClause, null, groupBy, having, groupOrder, limitBy);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			PinTitle data = this.readTitle(cursor);
			result.put(data.ordinal, data);
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	/**
	 * @param keyValue
	 *            Key value related to ORDINAL
	 * @return Dataset related to the key value.
	 */
	public PinTitle loadByOrdinal(Integer keyValue)
	{
		Cursor cursor = null;

		String[] columns = this.columns;
		// A null key gives "ORDINAL == null", which matches no row, so null is returned.
		String whereClause = "ORDINAL == " + keyValue;
		String groupBy = null;
		String having = null;
		String groupOrder = "ORDINAL";
		String limitBy = null;

		cursor = this.query(columns, whereClause, null, groupBy, having, groupOrder, limitBy);

		PinTitle result = null;
		cursor.moveToFirst();
		// No match leaves null; with several matches the last row wins.
		while (cursor.isAfterLast() == false)
		{
			result = this.readTitle(cursor);
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	/**
	 * @param keyValue
	 *            Key value related to TITLE
	 * @return Dataset related to the key value.
	 */
	public PinTitle loadByTitle(String keyValue)
	{
		Cursor cursor = null;

		String[] columns = this.columns;
		String whereClause = "TITLE == ?";
		String groupBy = null;
		String having = null;
		String groupOrder = "ORDINAL";
		String limitBy = null;

		// With duplicate titles, rows come in ORDINAL order and the last wins, so the highest
		// ordinal is returned.
		cursor = this.query(columns, whereClause, new String[] { String.valueOf(keyValue) }, groupBy, having,
				groupOrder, limitBy);

		PinTitle result = null;
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false)
		{
			result = this.readTitle(cursor);
			cursor.moveToNext();
		}
		cursor.close();

		return result;
	}

	/**
	 * This method wraps the <code>SQLiteDatabase.query</code> method and adds
	 * the table name. The result is always ordered by ORDINAL; the orderBy
	 * argument is not used.
	 * 
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return A cursor object that represent query result set.
	 */
	public Cursor query(String[] projection, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit)
	{
		// The orderBy argument is replaced by ORDINAL, which the load methods rely on for "last
		// row wins".
		return super.getDatabase().query("LKAPINTITLE", projection, selection, selectionArgs, groupBy, having,
				"ORDINAL", limit);
	}

	/**
	 * This method returns the highest ordinal in the table plus one.
	 * 
	 * @return The highest ordinal plus one.
	 */
	public Integer nextOrdinal()
	{
		// Example: ordinals 1, 2 and 7 give MAX 7, so 8 is returned as the next free ordinal.
		return this.queryNextOrdinal("SELECT MAX(ORDINAL) as maxOrdinal FROM LKAPINTITLE");
	}

	/**
	 * This method updates PIN title using the object PinTitle.
	 * 
	 * @param data
	 *            PinTitle Object
	 * @return number of rows updated
	 */
	public int update(PinTitle data)
	{
		ContentValues values = new ContentValues();
		values.put("MUSCLEINFO", data.muscleInfo);
		values.put("TITLE", data.title);
		values.put("TITLETYPE", data.titleType.getValue());

		// ORDINAL is only the match key and is not in the values, so it never changes; no matching
		// row returns 0.
		return super.getDatabase().update("LKAPINTITLE", values, "ORDINAL == " + data.ordinal, null);
	}

	/**
	 * This method updates all PIN title records contained in the collection.
	 * 
	 * @param dataCollection
	 *            The collection of data records.
	 * @return number of rows updated
	 */
	public int updateAll(Collection<PinTitle> dataCollection)
	{
		// Counts are summed over one transaction; all updates commit together or not at all.
		int rowsUpdated = 0;
		super.getDatabase().beginTransaction();
		for (PinTitle data : dataCollection)
		{
			rowsUpdated = rowsUpdated + this.update(data);
		}
		super.getDatabase().setTransactionSuccessful();
		super.getDatabase().endTransaction();
		return rowsUpdated;
	}
}
