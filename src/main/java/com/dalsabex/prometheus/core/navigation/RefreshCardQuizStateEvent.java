/*
 * Event object whose only content is the main activity it was created with.
 */
package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;

public class RefreshCardQuizStateEvent
{
	private final MainActivity activity;

	public RefreshCardQuizStateEvent(MainActivity activity)
	{
		this.activity = activity;
	}

	public MainActivity getActivity()
	{
		return activity;
	}
}
