/*
 * Immutable link from the main activity to a screen class, which the generic constructor limits to
 * subclasses of BaseFragment.
 */
package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

public class ScreenLink
{
	private final MainActivity activity;
	private final Class<? extends BaseFragment> screenClass;

	/**
	 * E is used only for that compile-time bound; the class itself is stored under a wildcard
	 * type.
	 */
	public <E extends BaseFragment> ScreenLink(MainActivity activity, Class<E> screenClass)
	{
		this.activity = activity;
		this.screenClass = screenClass;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public Class<? extends BaseFragment> getScreenClass()
	{
		return screenClass;
	}
}
