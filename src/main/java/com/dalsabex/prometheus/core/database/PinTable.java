/*
 * Defines the LKAPIN table, where each pin row refers by ordinal to a card, a title and a group
 * through foreign keys. The table is rebuilt empty when the schema changes.
 */
package com.dalsabex.prometheus.core.database;

import android.database.sqlite.SQLiteDatabase;

public class PinTable {
    public static void createTable(SQLiteDatabase db){
        // QUIZSTATE defaults to 0 here, but PinDao.insert always writes 3 explicitly.
        db.execSQL("CREATE TABLE LKAPIN ("
                + "ORDINAL INTEGER PRIMARY KEY, "
                + "PINTYPE INTEGER, "
                + "CARD INTEGER, "
                + "PINTITLE INTEGER, "
                + "X FLOAT, "
                + "Y FLOAT,"
                + "QUIZSTATE INTEGER DEFAULT 0, "
                + "PINGROUP INTEGER, "
                + "FOREIGN KEY (CARD) REFERENCES LKACARD (ORDINAL), "
                + "FOREIGN KEY (PINTITLE) REFERENCES LKAPINTITLE (ORDINAL), "
                + "FOREIGN KEY (PINGROUP) REFERENCES LKAPINGROUP (ORDINAL) "
                + ");"
        );
    }

    /**
     * All pin rows are lost, and the version arguments are ignored.
     */
    public static void dropAndRecreate(SQLiteDatabase db, int oldVersion, int newVersion){
        db.execSQL("DROP TABLE IF EXISTS LKAPIN");
        createTable(db);
    }
}
