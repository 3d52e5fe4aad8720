/*
 * Immutable state for a screen: the main activity, a BaseFragment subclass, a Bundle of arguments
 * and a QuizAction stored as loader.
 */
package com.dalsabex.prometheus.core.navigation;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.quiz.QuizAction;

public class ScreenState
{
	private final MainActivity activity;
	private final Class<? extends BaseFragment> screenClass;
	private final Bundle arguments;
	/**
	 * Held exactly as given and returned by getLoader; this class never calls it.
	 */
	private final QuizAction loader;

	/**
	 * The QuizAction comes last in the parameter list, after the arguments, which matches the
	 * field order.
	 */
	public <E extends BaseFragment> ScreenState(MainActivity activity, Class<E> screenClass, Bundle arguments,
			QuizAction loader)
	{
		this.activity = activity;
		this.screenClass = screenClass;
		this.arguments = arguments;
		this.loader = loader;
	}

	public QuizAction getLoader()
	{
		return loader;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public Bundle getArguments()
	{
		return arguments;
	}

	public Class<? extends BaseFragment> getScreenClass()
	{
		return screenClass;
	}
}
