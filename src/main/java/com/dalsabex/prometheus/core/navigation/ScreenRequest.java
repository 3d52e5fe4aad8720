/*
 * Request to show a BaseFragment subclass in a given Placement with a Bundle of arguments. Unlike
 * the other holders, it has two mutable flags, backStack and active, which callers may change
 * after construction.
 */
package com.dalsabex.prometheus.core.navigation;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

public class ScreenRequest
{
	private final MainActivity activity;
	private final Class<? extends BaseFragment> screenClass;
	private final Bundle arguments;
	private final Placement placement;
	/**
	 * The constructor does not set this, so it starts false until setBackStack(true) is called.
	 */
	private boolean backStack;
	private boolean active;

	public <E extends BaseFragment> ScreenRequest(MainActivity activity, Class<E> screenClass, Placement placement,
			Bundle arguments)
	{
		this.activity = activity;
		this.screenClass = screenClass;
		this.arguments = arguments;
		this.placement = placement;
		// Each new request starts active; only setActive can clear it.
		this.active = true;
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

	public Placement getPlacement()
	{
		return placement;
	}

	public boolean isBackStack()
	{
		return backStack;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setBackStack(boolean backStack)
	{
		this.backStack = backStack;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}
}
