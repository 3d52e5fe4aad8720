/*
 * Immutable message naming the main activity, a screen class limited to BaseFragment subtypes, and
 * the Pin to act on, which is stored as transition.
 */
package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.model.Pin;

public class DeletePinEvent
{
	private final MainActivity activity;
	private final Class<? extends BaseFragment> screenClass;
	private final Pin transition;

	/**
	 * E only enforces at compile time that screenClass is a BaseFragment subclass; the class is
	 * then kept under a wildcard type.
	 */
	public <E extends BaseFragment> DeletePinEvent(MainActivity activity, Class<E> screenClass, Pin transition)
	{
		this.activity = activity;
		this.screenClass = screenClass;
		this.transition = transition;
	}

	public MainActivity getActivity()
	{
		return activity;
	}

	public Class<? extends BaseFragment> getScreenClass()
	{
		return screenClass;
	}

	public Pin getTransition()
	{
		return transition;
	}
}
