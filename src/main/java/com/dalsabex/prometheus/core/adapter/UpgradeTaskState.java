/*
 * Five plain states with no fields or methods; READY has ordinal 0 and NOT_PROCESSED has ordinal
 * 4.
 */
package com.dalsabex.prometheus.core.adapter;

public enum UpgradeTaskState {
	READY,
	RUNNING,
	DONE,
	ERROR,
	NOT_PROCESSED,
}
