/*
 * Carries the activity, a quiz type and a card to the handler of a quiz reset. The constructor
 * takes all three at once, and each getter returns its field without any null check.
 */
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
	private final Card card;

	public ResetQuizEvent(MainActivity activity, QuizType loader, Card card)
	{
		this.activity = activity;
		this.loader = loader;
		this.card = card;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public Card getCard()
	{
		return card;
	}

	public QuizType getLoader()
	{
		return loader;
	}
}
