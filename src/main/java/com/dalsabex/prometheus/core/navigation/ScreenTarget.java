package com.dalsabex.prometheus.core.navigation;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

/**
 * Immutable; the screen class is stored with a wildcard type, and the Bundle by reference.
 */
public class ScreenTarget
{
	private final MainActivity database;
	private final Class<? extends BaseFragment> screenClass;
	private final Bundle arguments;

	public <E extends BaseFragment> ScreenTarget(MainActivity database, Class<E> screenClass, Bundle arguments)
	{
		this.database = database;
		this.screenClass = screenClass;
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

	public Class<? extends BaseFragment> getScreenClass()
	{
		return screenClass;
	}
}
