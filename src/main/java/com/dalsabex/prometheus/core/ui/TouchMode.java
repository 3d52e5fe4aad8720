package com.dalsabex.prometheus.core.ui;

/**
 * Three touch states with no data: NONE, SCALE, ON_LONG_PRESS.
 */
public enum TouchMode {
	NONE,
	SCALE,
	ON_LONG_PRESS
}
