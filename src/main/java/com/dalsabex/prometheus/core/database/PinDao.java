/*
 * Reads and writes rows of the LKAPIN table, and readEntry turns each row into a Pin. Every read
 * method builds a WHERE string and passes it through query, which sorts by ORDINAL. It then walks
 * the cursor and, in most methods, keys the results by ordinal in a HashMap, so callers do not get
 * the rows in order. getInstance hands out one shared instance, and the application object it
 * stores statically is needed later by getAllByDataFormat. Batch inserts and updates each run
 * inside one database transaction.
 */
package com.dalsabex.prometheus.core.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.ui.PrefKey;
import com.dalsabex.prometheus.core.ui.VersionMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PinDao extends DatabaseAccessor {

    /**
     * Column list used by every select. readEntry looks each column up by name, so the order here
     * does not matter.
     */
    private final String[] columns = {
            "CARD", "ORDINAL", "PINTITLE", "PINTYPE", "X", "Y", "QUIZSTATE", "PINGROUP"
    };

    /**
     * Set by the constructor. Only getAllByDataFormat reads it, to reach shared preferences.
     */
    private static PrometheusApp context;

    /**
     * Runs raw SQL and returns the first column of the last row, or 0 when there are no rows. A
     * COUNT query always gives exactly one row.
     */
    private Integer queryInteger(String queryString) {
        Integer result = 0;
        Cursor cursor = super.getDatabase().rawQuery(queryString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Builds a Pin from the cursor's current row. A NULL PINGROUP leaves that field as Pin sets
     * it, and a NULL QUIZSTATE becomes 3, the same value insert writes.
     */
    private Pin readEntry(Cursor cursor) {
        Pin entry = new Pin();
        entry.ordinal = cursor.getInt(cursor.getColumnIndex("ORDINAL"));
        entry.card = cursor.getInt(cursor.getColumnIndex("CARD"));
        entry.pinTitle = cursor.getInt(cursor.getColumnIndex("PINTITLE"));
        entry.pinType = PinTypeFlag.fromValue(cursor.getInt(cursor.getColumnIndex("PINTYPE")));
        entry.x = cursor.getDouble(cursor.getColumnIndex("X"));
        entry.y = cursor.getDouble(cursor.getColumnIndex("Y"));
        if (!cursor.isNull(cursor.getColumnIndex("PINGROUP"))) {
            entry.pinGroup = cursor.getInt(cursor.getColumnIndex("PINGROUP"));
        }
        entry.quizState = !cursor.isNull(cursor.getColumnIndex("QUIZSTATE")) ? cursor.getInt(cursor.getColumnIndex("QUIZSTATE")) : 3;
        return entry;
    }

    private static PinDao instance;

    /**
     * Creates the shared instance on the first call and keeps that call's context. Contexts passed
     * on later calls are ignored.
     */
    public static PinDao getInstance(Context context) {
        if (instance == null) {
            instance = new PinDao(context);
        }
        return instance;
    }

    /**
     * The context must be a PrometheusApp, or the cast throws ClassCastException. It is stored in
     * the static field used for preference lookups.
     */
    private PinDao(Context context) {
        super(context);
        PinDao.context = (PrometheusApp) context;
    }

    /**
     * Counts every row of LKAPIN, with no filter.
     */
    public long count() {
        return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKAPIN");
    }

    /**
     * Counts pins on the card whose QUIZSTATE is above 0 and whose PINTYPE shares at least one bit
     * with the policy value. For a policy value of 6, a pin of type 4 counts because 4 & 6 = 4,
     * and a pin of type 1 does not because 1 & 6 = 0.
     */
    public Integer countByCardAndType(Card card, AccessPolicy accessPolicy) {
        return queryInteger(
                "SELECT COUNT(ORDINAL) FROM LKAPIN WHERE " +
                        "CARD == " + card.ordinal + " AND QUIZSTATE > 0 " +
                        "AND PINTYPE & (" + accessPolicy.getValue() + ") != 0"
        );
    }

    /**
     * Writes a new row. QUIZSTATE is always set to 3 here, whatever item.quizState holds; only
     * update stores the item's own value.
     */
    public void insert(Pin item) {
        ContentValues values = new ContentValues();
        values.put("ORDINAL", item.ordinal);
        values.put("CARD", item.card);
        values.put("PINTITLE", item.pinTitle);
        values.put("PINTYPE", item.pinType.getValue());
        values.put("QUIZSTATE", 3);
        values.put("X", item.x);
        values.put("Y", item.y);
        values.put("PINGROUP", item.pinGroup);
        super.getDatabase().insert("LKAPIN",null,values);
    }

    /**
     * Inserts every pin in one transaction, so they are committed together at endTransaction.
     */
    public void insertAll(Collection<Pin> buffer) {
        super.getDatabase().beginTransaction();
        for (Pin pin : buffer) {
            this.insert(pin);
        }
        super.getDatabase().setTransactionSuccessful();
        super.getDatabase().endTransaction();
    }

    /**
     * Deletes by ORDINAL only; no other field of item is looked at.
     */
    public void delete(Pin item) {
        long ordinal = item.ordinal;
        this.getDatabase().delete("LKAPIN", "ORDINAL = " + ordinal, null);
    }

    /**
     * Returns every pin keyed by ordinal. An empty table gives an empty map.
     */
    public Map<Integer, Pin> getAll() {
        Map<Integer, Pin> list = new HashMap<>();
        Cursor cursor = this.query(columns, null, null, null, null, "ORDINAL", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Pin item = readEntry(cursor);
            list.put(item.ordinal, item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Unlike the readers that return maps, this list keeps the ascending ORDINAL order of the
     * query.
     */
    public List<Integer> getOrdinalsByTitle(Integer id) {
        List<Integer> list = new ArrayList<>();
        String whereClause = "PINTITLE == " + id;
        Cursor cursor = this.query(columns, whereClause, null, null, null, "ORDINAL", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Pin item = readEntry(cursor);
            list.add(item.ordinal);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the installed data format version from the DBInit preferences, which is null if it was
     * never stored. It maps that version to a type value and matches PINTYPE exactly, not by bit
     * mask as the AccessPolicy readers do.
     */
    public Map<Integer, Pin> getAllByDataFormat() {
        Map<Integer, Pin> list = new HashMap<>();
        SharedPreferences dbPrefs = context.getSharedPreferences(PrefKey.DBInit.getKey(), Context.MODE_PRIVATE);
        String dataFormatVersion = dbPrefs.getString(PrefKey.InstalledBookDataFormatVersion.getKey(), null);
        String whereClause = "PINTYPE == " + VersionMapper.mapVersionToType(dataFormatVersion);
        Cursor cursor = this.query(columns, whereClause, null, null, null, "ORDINAL", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Pin item = readEntry(cursor);
            list.put(item.ordinal, item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Walks the rows with ORDINAL at or above start in ascending order and returns the last one
     * plus 1. The result is therefore the highest ordinal plus 1, or start itself when no row
     * qualifies. With start 10 and ordinals 10 and 12 stored, it returns 13; with nothing at or
     * above 10, it returns 10.
     */
    public Integer nextOrdinal(Integer start) {
        Integer ordinal = start;
        String whereClause = "ORDINAL >= " + ordinal;
        Cursor cursor = this.query(columns, whereClause, null, null, null, "ORDINAL", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Pin item = readEntry(cursor);
            ordinal = item.ordinal + 1;
            cursor.moveToNext();
        }
        cursor.close();
        return ordinal;
    }

    /**
     * Returns the pin with this primary key, or null when there is none.
     */
    public Pin getByOrdinal(Integer id) {
        Pin entry = null;
        String whereClause = "ORDINAL == " + id;
        Cursor cursor = this.query(columns, whereClause, null, null, null, "ORDINAL", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            entry = readEntry(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return entry;
    }

    /**
     * Every reader in this class goes through here, and rows come back from LKAPIN sorted by
     * ORDINAL.
     */
    public Cursor query(String[] columns,String wc, String[] whereArgs, String groupBy,String having, String orderBy, String limit){
        return super.getDatabase().query("LKAPIN",columns,wc,whereArgs,groupBy,having,"ORDINAL",limit);
    }

    //returns all entries belonging to a card
    public Map<Integer,Pin> getByCard(Card card){
        // A null card is rejected up front with a message, unlike in the other card-based readers.
        if(card==null){
            throw new IllegalArgumentException("LKACard is missing");
        }
        Map<Integer,Pin> list = new HashMap<>();
        String wc = "CARD == " + card.ordinal;
        Cursor cursor = query(columns,wc,null,null,null,"ORDINAL",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Pin entry = readEntry(cursor);
            list.put(entry.ordinal,entry);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    //returns all entries belonging to a specific group
    public Map<Integer,Pin> getByGroup(PinGroup group){
        Map<Integer,Pin> list = new HashMap<>();
        String wc = "PINGROUP == " + group.ordinal;
        Cursor cursor = query(columns,wc,null,null,null,"ORDINAL",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Pin entry = readEntry(cursor);
            list.put(entry.ordinal,entry);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    //returns all entries belonging to a title
    public Map<Integer,Pin> getByTitle(PinTitle pinTitle){
        Map<Integer,Pin> list = new HashMap<>();
        String wc = "PINTITLE == " + pinTitle.ordinal;
        Cursor cursor = query(columns,wc,null,null,null,"ORDINAL",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Pin entry = readEntry(cursor);
            list.put(entry.ordinal,entry);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    //returns all entries in Rectangle around center
    public Map<Integer, Pin> getInRegion(Double x, Double y, Integer card){
        Map<Integer, Pin> list = new HashMap<>();
        // The box reaches 0.0001 on each side of the centre and all four bounds are strict. For x
        // = 1.0, only X strictly between 0.9999 and 1.0001 matches.
        Double upX    = x + 0.0001;
        Double downX  = x - 0.0001;
        Double upY    = y + 0.0001;
        Double downY  = y - 0.0001;
        String wc     = "CARD == " + card + " AND X < " +  upX +
                " AND X > " + downX + " AND Y < " + upY + " AND Y > " + downY;
        Cursor cursor = query(columns, wc, null, null, null, "ORDINAL", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Pin entry = readEntry(cursor);
            list.put(entry.ordinal, entry);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    //returns all entries belonging to a card by pin type
    public Map<Integer,Pin> getByCardAndType(Card card, AccessPolicy accessPolicy){
        Map<Integer,Pin> list = new HashMap<>();
        // The policy value is a bit mask: a pin matches when any of its type bits is also set in
        // the mask.
        String wc = "CARD == " + card.ordinal + " AND (PINTYPE & ("+ accessPolicy.getValue() +") != 0)";
        Cursor cursor = query(columns,wc,null,null,null,"ORDINAL",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Pin entry = readEntry(cursor);
            list.put(entry.ordinal,entry);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    //returns all entries belonging to a card by pin type with a quiz state greater than the given one
    public Map<Integer,Pin> getByCardTypeAndQuizState(Card card, AccessPolicy accessPolicy, int quizState){
        Map<Integer,Pin> list = new HashMap<>();
        // The quiz state bound is exclusive, so passing 0 keeps only pins whose QUIZSTATE is 1 or
        // more.
        String wc = "CARD == " + card.ordinal + " AND (PINTYPE & ("+ accessPolicy.getValue() +") != 0) AND QUIZSTATE > " + quizState;
        Cursor cursor = query(columns,wc,null,null,null,"ORDINAL",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Pin entry = readEntry(cursor);
            list.put(entry.ordinal,entry);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    //returns all entries belonging to a title by pin type
    public Map<Integer,Pin> getByTitleAndType(PinTitle pinTitle, AccessPolicy accessPolicy){
        Map<Integer,Pin> list = new HashMap<>();
        String wc = "PINTITLE == " + pinTitle.ordinal + " AND (PINTYPE & ("+ accessPolicy.getValue() +") != 0)";
        Cursor cursor = query(columns,wc,null,null,null,"ORDINAL",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Pin entry = readEntry(cursor);
            list.put(entry.ordinal,entry);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Overwrites every column except ORDINAL, which selects the row. Returns the number of rows
     * changed: 0 when no pin has that ordinal, and at most 1 because ORDINAL is the primary key.
     */
    public int update(Pin item) {
        ContentValues values = new ContentValues();
        values.put("CARD", item.card);
        values.put("PINTITLE", item.pinTitle);
        values.put("PINTYPE", item.pinType.getValue());
        values.put("QUIZSTATE", item.quizState);
        values.put("X", item.x);
        values.put("Y", item.y);
        values.put("PINGROUP", item.pinGroup);
        return super.getDatabase().update("LKAPIN", values,"ORDINAL == " + item.ordinal, null);
    }

    /**
     * Runs all updates in one transaction and adds up the changed-row counts. If the total is
     * below the buffer's size, some pins were not found.
     */
    public int updateAll(Collection<Pin> buffer) {
        int res = 0;
        super.getDatabase().beginTransaction();
        for (Pin pin : buffer) {
            res += this.update(pin);
        }
        super.getDatabase().setTransactionSuccessful();
        super.getDatabase().endTransaction();
        return res;
    }
}
