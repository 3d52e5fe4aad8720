/*
 * Event object that carries nothing but the main activity passed to its constructor.
 */
package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;

public class RefreshQuizTabsEvent
{
	private final MainActivity activity;

	public RefreshQuizTabsEvent(MainActivity activity)
	{
		this.activity = activity;
	}

	public MainActivity getActivity()
	{
		return activity;
	}
}
