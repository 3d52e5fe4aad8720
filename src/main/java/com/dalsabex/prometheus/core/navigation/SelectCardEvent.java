/*
 * Pairs the activity with the card chosen for display. Both are set once in the constructor and
 * handed back by the getters exactly as passed, null included.
 */
package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.model.Card;

/**
 * Immutable; the Card is stored by reference as given.
 */
public class SelectCardEvent
{
	private final MainActivity activity;
	private final Card card;

	public SelectCardEvent(MainActivity activity, Card card)
	{
		this.activity = activity;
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
}
