package com.dalsabex.prometheus.core.navigation;

public class Dismissible
{
	public boolean isDismissible()
	{
		throw null;
	}
}
