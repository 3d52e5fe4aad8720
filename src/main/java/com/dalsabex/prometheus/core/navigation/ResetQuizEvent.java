package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.quiz.QuizType;

/**
 * Immutable; the QuizType and the Card are stored by reference as given.
 */
public class ResetQuizEvent
{
	private final MainActivity activity;
	private final QuizType loader;
	private final Card settings;

	public ResetQuizEvent(MainActivity activity, QuizType loader, Card settings)
	{
		this.activity = activity;
		this.loader = loader;
		this.settings = settings;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public Card getSettings()
	{
		return settings;
	}

	public QuizType getLoader()
	{
		return loader;
	}
}
