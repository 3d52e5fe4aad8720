package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * Holds one MainActivity, set at construction and never replaced.
 */
public class Dismissible
{
	private final MainActivity database;

	public Dismissible(MainActivity database)
	{
		this.database = database;
	}

	public MainActivity getDatabase()
	{
		return database;
	}

	public boolean isDismissible()
	{
		throw null;
	}
}
