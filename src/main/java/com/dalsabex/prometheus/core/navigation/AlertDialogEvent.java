/*
 * Carries everything needed to build an alert dialog: the main activity, a title and message, a
 * click listener and an integer button value for each of the positive and negative sides, and
 * whether it can be cancelled. All values are fixed at construction and only read back through the
 * getters.
 */
package com.dalsabex.prometheus.core.navigation;

import android.content.DialogInterface;

import com.dalsabex.prometheus.core.MainActivity;

public class AlertDialogEvent
{
	private final MainActivity activity;
	private final String title;
	private final String message;
	private final DialogInterface.OnClickListener positiveListener;
	private final int positiveButton;
	private final DialogInterface.OnClickListener negativeListener;
	private final int negativeButton;
	private final boolean cancelable;

	/**
	 * Both listeners come before both button values here, while the fields pair each listener with
	 * its button; the two button values are ints, so swapping them compiles silently.
	 */
	public AlertDialogEvent(MainActivity activity, String title, String message,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			int positiveButton, int negativeButton, boolean cancelable)
	{
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.positiveListener = positiveListener;
		this.positiveButton = positiveButton;
		this.negativeListener = negativeListener;
		this.negativeButton = negativeButton;
		this.cancelable = cancelable;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public String getMessage()
	{
		return message;
	}

	public int getNegativeButton()
	{
		return negativeButton;
	}

	public DialogInterface.OnClickListener getNegativeListener()
	{
		return negativeListener;
	}

	public DialogInterface.OnClickListener getPositiveListener()
	{
		return positiveListener;
	}

	public int getPositiveButton()
	{
		return positiveButton;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isCancelable()
	{
		return cancelable;
	}
}
