/*
 * Event class that holds no fields and declares only a getActivity accessor.
 */
package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;

public class FilterCardListEvent
{
	public MainActivity getActivity()
	{
		throw null;
	}
}
