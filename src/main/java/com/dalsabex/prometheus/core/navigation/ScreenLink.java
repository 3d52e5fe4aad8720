package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

/**
 * Immutable pairing of a MainActivity with a screen class of any BaseFragment subtype.
 */
public class ScreenLink
{
	private final MainActivity database;
	private final Class<? extends BaseFragment> screenClass;

	public <E extends BaseFragment> ScreenLink(MainActivity database, Class<E> screenClass)
	{
		this.database = database;
		this.screenClass = screenClass;
	}

	public MainActivity getDatabase()
	{
		return database;
	}

	public Class<? extends BaseFragment> getScreenClass()
	{
		return screenClass;
	}
}
