/*
 * Defines the LKAIMPORTBUFFER table keyed by ORDINAL, with foreign keys from BODYREGION and
 * PINGROUP to the ORDINAL columns of their tables.
 */
package com.dalsabex.prometheus.core.database;

import android.database.sqlite.SQLiteDatabase;

public class ImportBufferSchema {
	
	public static void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE LKAIMPORTBUFFER ("
				+ "ORDINAL INTEGER PRIMARY KEY, "
				+ "TITLE VARCHAR, "
				+ "X FLOAT, "
				+ "Y FLOAT, "
				+ "PINGROUP INTEGER, "
				+ "CARD INTEGER, "
				+ "BODYREGION INTEGER, "
				+ "FOREIGN KEY (BODYREGION) REFERENCES "
					+ "LKABODYREGION (ORDINAL), "
				+ "FOREIGN KEY (PINGROUP) REFERENCES "
					+ "LKAPINGROUP (ORDINAL) );");
	}
	
	public static void upgrade(SQLiteDatabase db, int previousVersion, int nextVersion) {
		// The table is dropped and re-created, so buffered rows never survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS LKAIMPORTBUFFER");
		create(db);
	}
}
