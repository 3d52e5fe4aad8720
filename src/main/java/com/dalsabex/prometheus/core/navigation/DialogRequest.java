/*
 * Immutable request holding the main activity, a title, a message and a modal flag. It only
 * carries these values and does not show anything itself.
 */
package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;

public class DialogRequest
{
	private final MainActivity activity;
	private final String title;
	private final String message;
	private final boolean modal;

	public DialogRequest(MainActivity activity, String title, String message, boolean modal)
	{
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.modal = modal;
	}

	public boolean isModal()
	{
		return modal;
	}

	public MainActivity getActivity()
	{
		return activity;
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
