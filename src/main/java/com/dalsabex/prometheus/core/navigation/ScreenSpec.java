/*
 * Immutable spec of a screen class with two integer progress values, one overall and one per card,
 * tied to the main activity.
 */
package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;

public class ScreenSpec
{
	private final MainActivity activity;
	private final Class<? extends BaseFragment> screenClass;
	/**
	 * Returned unchanged by getOverallProgress. No range is checked here, so any int, including a
	 * negative one, is kept.
	 */
	private final int overallProgress;
	private final int cardProgress;

	/**
	 * cardProgress comes before overallProgress; both are ints, so swapping them compiles silently.
	 */
	public <E extends BaseFragment> ScreenSpec(MainActivity activity, Class<E> screenClass, int cardProgress, int overallProgress)
	{
		this.activity = activity;
		this.screenClass = screenClass;
		this.overallProgress = overallProgress;
		this.cardProgress = cardProgress;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public Class<? extends BaseFragment> getScreenClass()
	{
		return screenClass;
	}

	public int getOverallProgress()
	{
		return overallProgress;
	}

	public int getCardProgress()
	{
		return cardProgress;
	}
}
