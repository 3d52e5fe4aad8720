package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * Immutable; code is an int stored as given, with no range check.
 */
public class Notice
{
	private final MainActivity database;
	private final String title;
	private final String message;
	private final int code;

	public Notice(MainActivity database, String title, String message, int code)
	{
		this.database = database;
		this.title = title;
		this.message = message;
		this.code = code;
	}

	public MainActivity getDatabase()
	{
		return database;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public String getTitle()
	{
		return title;
	}
}
