package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * Holds one MainActivity, set at construction and never replaced.
 */
public class DatabaseHandle
{
	private final MainActivity database;

	public DatabaseHandle(MainActivity database)
	{
		this.database = database;
	}

	public MainActivity getDatabase()
	{
		return database;
	}
}
