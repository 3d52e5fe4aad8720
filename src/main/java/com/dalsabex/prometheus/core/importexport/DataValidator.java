/*
 * Checks whether imported items would collide with data already stored in the app's database. The
 * two slot checks look up the stored pins or waiting pins at an import buffer's x, y and card
 * position. The UUID check scans every stored pin group. Each check answers true for a null
 * argument, so callers can pass optional items without testing them first.
 */
package com.dalsabex.prometheus.core.importexport;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;

import java.util.ArrayList;
import java.util.Map;

public class DataValidator {
	private final PrometheusApp app;

	public DataValidator(PrometheusApp app) {
		this.app = app;
	}

	public boolean isPinSlotFree(ImportBuffer pinbuffer) {
		if(pinbuffer == null) return true;
		// The slot counts as free only when the store reports no entry at all at this x, y and
		// card.
		Map<Integer, Pin> slot = this.app.database.pins.getByPosition(pinbuffer.x, pinbuffer.y, pinbuffer.card);
		if(slot.isEmpty()) return true;
		else return false;
	}

	public boolean isGroupUuidUnique(PinGroup pinGroup) {
		if(pinGroup == null) return true; // nothing to do
		if(pinGroup.uuid == null) return true; // no UUID to check
		// The check is a linear scan over a copy of the stored groups. A stored group with a null
		// UUID never matches.
		ArrayList<PinGroup> allGroups = new ArrayList<>(this.app.database.pinGroups.getAll().values());
		
		// iterate over all groups
		for(PinGroup group: allGroups) {
			if(pinGroup.uuid.equals(group.uuid))
				return false; // duplicate UUID
		}
		// no duplicates found
		return true;
	}
	
	public boolean isWaitingPinSlotFree(ImportBuffer importBuffer) {
		if(importBuffer == null) return true;
		// This is the same position check as isPinSlotFree, but against the waiting pins store
		// instead of the regular pins.
		Map<Integer, ImportBuffer> slot = this.app.database.waitingPins.getByPosition(importBuffer.x, importBuffer.y, importBuffer.card);
		if(slot.isEmpty()) return true;
		else return false;
	}

}
