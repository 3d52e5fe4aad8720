package com.dalsabex.prometheus.core.navigation;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.CardViewController;

/**
 * Immutable; the constructor takes host before arguments, the reverse of the getter order.
 */
public class ScreenBundle
{
	private final MainActivity database;
	private final Bundle arguments;
	private final CardViewController host;

	public ScreenBundle(MainActivity context, CardViewController host, Bundle arguments)
	{
		this.database = context;
		this.arguments = arguments;
		this.host = host;
	}

	public MainActivity getDatabase()
	{
		return database;
	}

	public Bundle getArguments()
	{
		return arguments;
	}

	public CardViewController getHost()
	{
		return host;
	}
}
