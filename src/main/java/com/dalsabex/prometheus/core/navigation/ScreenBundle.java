/*
 * Immutable holder for the main activity, a CardViewController host and a Bundle of arguments.
 */
package com.dalsabex.prometheus.core.navigation;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.CardViewController;

public class ScreenBundle
{
	private final MainActivity activity;
	private final Bundle arguments;
	private final CardViewController host;

	/**
	 * The parameters come as context, host, arguments, while the fields are declared as activity,
	 * arguments, host.
	 */
	public ScreenBundle(MainActivity context, CardViewController host, Bundle arguments)
	{
		this.activity = context;
		this.arguments = arguments;
		this.host = host;
	}

	public MainActivity getActivity()
	{
		return activity;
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
