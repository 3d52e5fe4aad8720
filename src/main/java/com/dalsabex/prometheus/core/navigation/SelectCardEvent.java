package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.model.Card;

/**
 * Immutable; the Card is stored by reference as given.
 */
public class SelectCardEvent
{
	private final MainActivity activity;
	private final Card settings;

	public SelectCardEvent(MainActivity activity, Card settings)
	{
		this.activity = activity;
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
}
