package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.model.Card;

/**
 * Immutable; the Card is stored by reference as given.
 */
public class SettingsRoute
{
	private final MainActivity database;
	private final Card settings;

	public SettingsRoute(MainActivity database, Card settings)
	{
		this.database = database;
		this.settings = settings;
	}

	public MainActivity getDatabase()
	{
		return database;
	}

	public Card getSettings()
	{
		return settings;
	}
}
