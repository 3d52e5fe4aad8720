/*
 * Pin kinds, each paired with a fixed integer code that getValue returns.
 */
package com.dalsabex.prometheus.core.model.pin;

public enum PinType {

	ORDINARY(0),
	MUSCLE(2),
	CUSTOM(100);
	
	private int value;
	
	PinType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
}
