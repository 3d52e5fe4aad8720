/*
 * Pairs the main activity with a Bundle of arguments, both fixed at construction and read back
 * unchanged through the two getters.
 */
package com.dalsabex.prometheus.core.navigation;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;

public class ArgumentsHolder
{
	private final MainActivity activity;
	private final Bundle arguments;

	public ArgumentsHolder(MainActivity context, Bundle arguments)
	{
		this.activity = context;
		this.arguments = arguments;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public Bundle getArguments()
	{
		return arguments;
	}
}
