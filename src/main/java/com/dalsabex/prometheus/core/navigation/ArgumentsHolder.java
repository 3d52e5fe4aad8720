package com.dalsabex.prometheus.core.navigation;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;

/**
 * The Bundle is stored by reference; changes by the caller are visible through getArguments.
 */
public class ArgumentsHolder
{
	private final MainActivity database;
	private final Bundle arguments;

	public ArgumentsHolder(MainActivity context, Bundle arguments)
	{
		this.database = context;
		this.arguments = arguments;
	}

	public MainActivity getDatabase()
	{
		return database;
	}

	public Bundle getArguments()
	{
		return arguments;
	}
}
