/*
 * Defines LKAMUSCLEINFO with ORDINAL as its primary key and PINTITLE referencing the ORDINAL
 * column of LKAPINTITLE.
 */
package com.dalsabex.prometheus.core.database;

import android.database.sqlite.SQLiteDatabase;

public class MuscleInfoSchema {
	
	public static void create(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE LKAMUSCLEINFO ("
				+ "ORDINAL INTEGER PRIMARY KEY, "
				+ "BEGINNING VARCHAR, "
				+ "FUNCTION VARCHAR, "
				+ "INNERVATION VARCHAR, "
				+ "ORIGIN VARCHAR, "
				+ "PINTITLE INTEGER, "
				+ "FOREIGN KEY (PINTITLE) REFERENCES "
					+ "LKAPINTITLE (ORDINAL));");
	}
	
	public static void upgrade(SQLiteDatabase db, int previousVersion, int nextVersion) {
		// The table is dropped and rebuilt, so it is empty after any upgrade.
		db.execSQL("DROP TABLE IF EXISTS LKAMUSCLEINFO");
		create(db);
	}

}
