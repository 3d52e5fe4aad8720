/*
 * Wraps an activity passed at construction so it can be handed on as a single object.
 */
package com.dalsabex.prometheus.core.navigation;

import android.app.Activity;

public class ActivityHolder
{
	private Activity activity;
	private String tag;

	public ActivityHolder(Activity activity)
	{
		this.activity = activity;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public String getTag()
	{
		return tag;
	}
}
