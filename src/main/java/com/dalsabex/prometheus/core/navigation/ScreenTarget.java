/*
 * Immutable target naming a screen class, limited to BaseFragment subtypes, together with the main
 * activity and a Bundle of arguments.
 */
package com.dalsabex.prometheus.core.navigation;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

public class ScreenTarget
{
	private final MainActivity activity;
	private final Class<? extends BaseFragment> screenClass;
	private final Bundle arguments;

	/**
	 * No argument is checked, so a null activity, class or arguments is stored and later returned
	 * as null.
	 */
	public <E extends BaseFragment> ScreenTarget(MainActivity activity, Class<E> screenClass, Bundle arguments)
	{
		this.activity = activity;
		this.screenClass = screenClass;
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

	public Class<? extends BaseFragment> getScreenClass()
	{
		return screenClass;
	}
}
