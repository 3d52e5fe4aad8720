/*
 * Holds no state, and its one getter ends by throwing a NullPointerException.
 */
package com.dalsabex.prometheus.core.navigation;

import com.dalsabex.prometheus.core.MainActivity;

public class SwitchCardEvent
{
	public MainActivity getActivity()
	{
		throw null;
	}
}
