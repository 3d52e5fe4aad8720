package com.dalsabex.prometheus.core.navigation;

/** Target area of a requested screen. */
public enum Placement
{
	CONTENT,
	NAVIGATION,
	SUBMENU
};
