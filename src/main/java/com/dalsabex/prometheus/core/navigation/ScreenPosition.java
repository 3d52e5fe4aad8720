/*
 * Immutable description of a screen to open at a given position: the main activity, a BaseFragment
 * subclass, a Point anchor, an integer gravity and a Bundle of arguments.
 */
package com.dalsabex.prometheus.core.navigation;

import android.graphics.Point;
import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

/**
 * The constructor takes anchor, gravity, then arguments, unlike the field order.
 */
public class ScreenPosition
{
	private final MainActivity activity;
	private final Class<? extends BaseFragment> screenClass;
	private final Bundle arguments;
	/**
	 * Kept as the same Point object the caller passed, and getAnchor returns that object, so later
	 * changes to its x or y are seen by every holder.
	 */
	private final Point anchor;
	private final int gravity;

	public <E extends BaseFragment> ScreenPosition(MainActivity activity, Class<E> screenClass, Point anchor,
			int gravity, Bundle arguments)
	{
		this.activity = activity;
		this.screenClass = screenClass;
		this.arguments = arguments;
		this.anchor = anchor;
		this.gravity = gravity;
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

	public Point getAnchor()
	{
		return anchor;
	}

	public int getGravity()
	{
		return gravity;
	}
}
