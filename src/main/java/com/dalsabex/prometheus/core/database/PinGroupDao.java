/*
 * Reads and writes the LKAPINGROUP table, and readGroup maps each row to a PinGroup. Lookups build
 * a WHERE clause and go through query, which sorts by ORDINAL. Single-row lookups return the last
 * row read, or null when nothing matches. getInstance hands out one shared instance, and batch
 * inserts and updates each run in a single transaction.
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
import java.util.Map;

//A class for accessing the LKAPINGROUp table in the database
public class PinGroupDao extends DatabaseAccessor {

    /**
     * Columns read by every select. readGroup fetches them by name, so their order does not
     * matter.
     */
    private final String[] columns = {
            "ORDINAL", "NAME", "DESCRIPTION", "UUID"
    };

    //maps Pingroup from Cursor to LKAPinGroup
    private PinGroup readGroup(Cursor cursor){
        PinGroup pingroup = new PinGroup();
        pingroup.ordinal = cursor.getInt(cursor.getColumnIndex("ORDINAL"));
        pingroup.name = cursor.getString(cursor.getColumnIndex("NAME"));
        pingroup.description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
        pingroup.uuid = cursor.getString(cursor.getColumnIndex("UUID"));
        return pingroup;
    }

    //singleton creation
    private static PinGroupDao instance;
    /**
     * Creates the shared instance on the first call; contexts passed on later calls are ignored.
     */
    public static PinGroupDao getInstance(Context context){
        if (instance==null){
            instance = new PinGroupDao(context);
        }
        return instance;
    }

    //constructor
    private PinGroupDao(Context context){
        super(context);
    }

    //returns count of entries
    public long count()	{
        return DatabaseUtils.queryNumEntries(super.getDatabase(), "LKAPINGROUP");
    }

    //inserts an LKAPinGroup into the database
    public void insert(PinGroup item){
        ContentValues values = new ContentValues();
        values.put("UUID", item.uuid);
        values.put("DESCRIPTION", item.description);
        values.put("NAME", item.name);
        values.put("ORDINAL", item.ordinal);
        super.getDatabase().insert("LKAPINGROUP",null,values);
    }

    //inserts LKAPinGroups as buffer
    public void insertAll(Collection<PinGroup> buffer){
        super.getDatabase().beginTransaction();
        for (PinGroup item : buffer) {
            this.insert(item);
        }
        super.getDatabase().setTransactionSuccessful();
        super.getDatabase().endTransaction();
    }

    //delete function
    public void delete(PinGroup objGroup) {
        this.getDatabase().delete("LKAPINGROUP", "ORDINAL = "+objGroup.ordinal,null);
    }

    //returns all Pingroups
    public Map<Integer,PinGroup> getAll(){
        Map<Integer,PinGroup> list = new HashMap<>();
        Cursor cursor = query(columns,null, null, null, null, "ORDINAL", null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            PinGroup pingroup = readGroup(cursor);
            list.put(pingroup.ordinal,pingroup);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    //returns the entry with the lowest ordinal
    public PinGroup getFirst(){
        PinGroup result = null;
        // The subquery picks the smallest ORDINAL, so at most one row matches. An empty table
        // yields null.
        Cursor cursor = query(columns,"ORDINAL IN (SELECT MIN(ORDINAL) as minOrdinal FROM LKAPINGROUP)",null,null,null,"ORDINAL",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            result = readGroup(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    //returns Pingroup of given importbuffer
    public PinGroup getByLink(ImportBuffer link){
        // Looks up the group whose ordinal is stored in the buffer's pinGroup field.
        return getByOrdinal(link.pinGroup);
    }

    /**
     * Returns the group with this primary key, or null when there is none.
     */
    public PinGroup getByOrdinal(Integer id){
        PinGroup result = null;
        String wc = "ORDINAL == " + id;
        Cursor cursor = query(columns,wc,null,null,null,"ORDINAL",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            result = readGroup(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public PinGroup getByUuid(String uuid){
        PinGroup result = null;
        String wc = "UUID == ?";
        // The UUID is passed as a bound argument rather than joined into the clause, so its text
        // is matched literally.
        Cursor cursor = query(columns,wc,new String[]{String.valueOf(uuid)},null,null,"ORDINAL",null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            result = readGroup(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    //generic database query
    public Cursor query(String[] columns,String wc, String[] whereArgs, String groupBy,String having, String orderBy, String limit){
        return super.getDatabase().query("LKAPINGROUP",columns,wc,whereArgs,groupBy,having,"ORDINAL",limit);
    }

    // returns the highest ordinal +1
    public Integer nextOrdinal(){
        // MAX returns a single row, so the result is the highest ordinal plus 1. With ordinals 3
        // and 7 stored, it returns 8.
        Integer result = 0;
        String req = "SELECT MAX(ORDINAL) as maxOrdinal FROM LKAPINGROUP";
        Cursor cursor = super.getDatabase().rawQuery(req, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            result = cursor.getInt(0) + 1;
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    //updates group
    public int update(PinGroup item){
        // ORDINAL is not changed because it selects the row. Returns 0 when no group has that
        // ordinal.
        ContentValues values = new ContentValues();
        values.put("UUID", item.uuid);
        values.put("DESCRIPTION", item.description);
        values.put("NAME", item.name);
        return super.getDatabase().update("LKAPINGROUP", values, "ORDINAL"+" == "+ item.ordinal, null);
    }

    //updates buffer of PinGroups
    public int updateAll(Collection<PinGroup> items){
        // Runs every update in one transaction and returns the total number of rows changed.
        int res = 0;
        super.getDatabase().beginTransaction();
        for (PinGroup item : items) {
            res += this.update(item);
        }
        super.getDatabase().setTransactionSuccessful();
        super.getDatabase().endTransaction();
        return res;
    }
}
