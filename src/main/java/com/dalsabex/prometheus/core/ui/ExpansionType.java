/*
 * An enum with two constants, ZIP and MOUNT, carrying no data.
 */
package com.dalsabex.prometheus.core.ui;

public enum ExpansionType {
	ZIP,
	MOUNT
}
