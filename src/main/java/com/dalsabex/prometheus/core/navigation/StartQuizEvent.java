/*
 * Hands a quiz start to its handler. The constructor fixes the activity, the argument Bundle and
 * the quiz type, and each getter returns its field, so a handler reads the caller's own Bundle.
 */
package com.dalsabex.prometheus.core.navigation;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.quiz.QuizType;

/**
 * Immutable; the Bundle is stored by reference and the QuizType as given.
 */
public class StartQuizEvent
{
	private final MainActivity activity;
	private final Bundle arguments;
	private final QuizType loader;

	public StartQuizEvent(MainActivity context, Bundle arguments, QuizType loader)
	{
		this.activity = context;
		this.arguments = arguments;
		this.loader = loader;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public Bundle getArguments()
	{
		return arguments;
	}

	public QuizType getLoader()
	{
		return loader;
	}
}
