package com.dalsabex.prometheus.core.navigation;

import android.graphics.Point;
import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

/**
 * The constructor takes anchor, requestCode, then arguments, unlike the field order.
 */
public class ScreenPosition
{
	private final MainActivity database;
	private final Class<? extends BaseFragment> screenClass;
	private final Bundle arguments;
	private final Point anchor;
	private final int requestCode;

	public <E extends BaseFragment> ScreenPosition(MainActivity database, Class<E> screenClass, Point anchor,
			int requestCode, Bundle arguments)
	{
		this.database = database;
		this.screenClass = screenClass;
		this.arguments = arguments;
		// The Point is kept by reference, so moving it later also moves the stored anchor.
		this.anchor = anchor;
		this.requestCode = requestCode;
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

	public Point getAnchor()
	{
		return anchor;
	}

	public int getRequestCode()
	{
		return requestCode;
	}
}
