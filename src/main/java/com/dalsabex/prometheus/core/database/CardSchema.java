/*
 * Creates the LKACARD table keyed by ORDINAL, with BODYREGION referring to a body region ordinal;
 * upgradeTable ignores versions and recreates the table empty.
 */
package com.dalsabex.prometheus.core.database;

import android.database.sqlite.SQLiteDatabase;

public class CardSchema {

    public static void createTable(SQLiteDatabase db) {
        // SQLite checks this foreign key only when foreign-key support is on for the connection.
        db.execSQL("CREATE TABLE LKACARD (ORDINAL INTEGER PRIMARY KEY, BOOKMARKED INTEGER, FLAGS INTEGER, BODYREGION INTEGER, AUTHOR VARCHAR, SUBTITLE VARCHAR, TEXTANSWER VARCHAR, TEXTCOMMENT VARCHAR, TEXTHINT VARCHAR, TEXTQUESTION VARCHAR, TITLE VARCHAR, UNIQUEPINSPERCARD INTEGER, FOREIGN KEY (BODYREGION) REFERENCES LKABODYREGION (ORDINAL));");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS LKACARD");
        createTable(db);
    }

}
