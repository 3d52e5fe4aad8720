/*
 * Immutable event carrying the main activity, a Bundle of arguments and a PinPromptEvent, each
 * returned unchanged by its getter.
 */
package com.dalsabex.prometheus.core.navigation;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.quiz.PinPromptEvent;

public class SetQuizLabelEvent
{
	private final MainActivity activity;
	private final Bundle arguments;

	private final PinPromptEvent promptEvent;

	/**
	 * The activity arrives as the context parameter and is stored in the activity field.
	 */
	public SetQuizLabelEvent(MainActivity context, Bundle arguments, PinPromptEvent promptEvent)
	{
		this.activity = context;
		this.arguments = arguments;
		this.promptEvent = promptEvent;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public Bundle getArguments()
	{
		return arguments;
	}

	public PinPromptEvent getPromptEvent()
	{
		return promptEvent;
	}
}
