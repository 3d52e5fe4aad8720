/*
 * Immutable notice carrying the main activity, a title, a message and an integer code, all fixed
 * at construction and returned unchanged by the getters.
 */
package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;

public class Notice
{
	private final MainActivity activity;
	private final String title;
	private final String message;
	private final int code;

	public Notice(MainActivity activity, String title, String message, int code)
	{
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.code = code;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public String getTitle()
	{
		return title;
	}
}
