package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

public class ScreenSpec
{
	private final MainActivity activity;
	private final Class<? extends BaseFragment> screenClass;
	private final int flags;
	private final int requestCode;

	/**
	 * requestCode comes before flags; both are ints, so swapping them compiles silently.
	 */
	public <E extends BaseFragment> ScreenSpec(MainActivity activity, Class<E> screenClass, int requestCode, int flags)
	{
		this.activity = activity;
		this.screenClass = screenClass;
		this.flags = flags;
		this.requestCode = requestCode;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public Class<? extends BaseFragment> getScreenClass()
	{
		return screenClass;
	}

	public int getFlags()
	{
		return flags;
	}

	public int getRequestCode()
	{
		return requestCode;
	}
}
