package com.dalsabex.prometheus.core.database;

import android.database.sqlite.SQLiteDatabase;

public class TitleTable
{
	/**
	 * This method is called to create an empty table.
	 * 
	 * @param database
	 *            Object represents SQLiteDatabase.
	 */
	public static void create(SQLiteDatabase database)
	{
		// ORDINAL is the rowid alias, so it is unique and auto-assigned when inserted as null.
		// MUSCLEINFO points at LKAMUSCLEINFO.ORDINAL.
		database.execSQL("CREATE TABLE LKAPINTITLE " + "(ORDINAL INTEGER PRIMARY KEY, "
				+ "TITLETYPE INTEGER, TITLE VARCHAR, MUSCLEINFO INTEGER, "
				+ "FOREIGN KEY (MUSCLEINFO) REFERENCES LKAMUSCLEINFO (ORDINAL));");
	}

	/**
	 * This method is called when database needs to be upgraded. It drops and
	 * re-creates an empty table.
	 * 
	 * @param database
	 *            Object represents SQLiteDatabase.
	 * @param oldVersion
	 *            The old version number.
	 * @param newVersion
	 *            The new version number.
	 */
	public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// Every row is discarded on upgrade, whatever the two version numbers are.
		database.execSQL("DROP TABLE IF EXISTS LKAPINTITLE");
		create(database);
	}
}
