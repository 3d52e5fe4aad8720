/*
 * Converts pin groups, together with their regular and custom pins, to a JSON array for export,
 * and parses such an array back into PinGroup and ImportBuffer lists wrapped in a PinGroupTree for
 * import. On export, each pin is written in one shared shape of title, x, y, card and region, so
 * on import every pin comes back as an ImportBuffer. loadGroups must run before parsing, because
 * it stores the app that parseGroup uses to choose pin ordinals. The parsed lists are never
 * cleared, so one instance keeps adding to them across calls.
 */
package com.dalsabex.prometheus.core.serialization;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.importexport.DataValidator;
import com.dalsabex.prometheus.core.model.ImportBuffer;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinGroupTree;
import com.dalsabex.prometheus.core.screens.arguments.PinGroupChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GroupSerializer class
 * 
 * This is used to serialize PinGroups to JSON and to parse them back.
 */
public class GroupSerializer {

	private final List<PinGroup> groups;
	private final List<ImportBuffer> pins;
	
	/**
	 * This is set only by loadGroups. The parse methods read it, and the export path uses the
	 * passed MainActivity instead.
	 */
	private PrometheusApp app;
	
	// the proto version for pin groups
	public static Integer protoVersion = 1;

	public GroupSerializer() {
		groups = new ArrayList<>();
		pins = new ArrayList<>();
	}

	private void parsePin(JSONObject jsonObject, int pinordinal, int groupordinal) throws JSONException {
		ImportBuffer buffer = new ImportBuffer();
		buffer.ordinal = pinordinal;
		buffer.pinGroup = groupordinal;
		// Each getter here throws JSONException when its key is missing or of the wrong type,
		// which aborts the whole loadGroups call.
		buffer.title = jsonObject.getString("customPinTitle");
		buffer.x = jsonObject.getDouble("x");
		buffer.y = jsonObject.getDouble("y");
		buffer.card = jsonObject.getInt("attachToCard");
		buffer.bodyRegion = jsonObject.getInt("region");

		pins.add(buffer);
	}

	private void parseGroup(JSONObject jsonObject, int ordinal) throws JSONException {
		PinGroup pinGroup = new PinGroup();
		pinGroup.ordinal = ordinal;
		pinGroup.description = jsonObject.getString("groupDescription");
		pinGroup.name = jsonObject.getString("groupName");
		pinGroup.uuid = jsonObject.getString("uuid");
		pinGroup.version = jsonObject.getInt("protoVersion");
		// optInt yields 0 when "default" is absent, so only an explicit 1 marks the group as
		// default.
		int isDefaultGroup = jsonObject.optInt("default");
		if(isDefaultGroup == 1) pinGroup.defaultGroup = true;
		else pinGroup.defaultGroup = false;
		JSONArray pinArray = jsonObject.getJSONArray("pins");

		int i = 0;
		// Pin ordinals continue from the custom pin store's next free ordinal, after the pins of
		// the groups read before. For example, with nextOrdinal 7 and three pins, they get 7, 8 and 9.
		int pinOrdinal = app.database.waitingPins.getNextOrdinal() + pins.size();
		// isNull is true both past the end of the array and at an explicit JSON null, so the loop
		// stops at the first null and drops any entries after it.
		while (!pinArray.isNull(i)) {
			JSONObject pinJsonObject = pinArray.getJSONObject(i);
			parsePin(pinJsonObject, pinOrdinal, ordinal);
			i++;
			pinOrdinal++;
		}
		groups.add(pinGroup);
	}

	/**
	 * Custom pins are written with their own stored title and region, using the same keys that
	 * parsePin reads.
	 */
	private Object customPinToJson(MainActivity mainActivity, ImportBuffer pin) {
		Map<String, Object> pinHashMap = new HashMap<String, Object>();

		pinHashMap.put("customPinTitle", pin.title);
		pinHashMap.put("x", pin.x);
		pinHashMap.put("y", pin.y);

		pinHashMap.put("attachToCard", pin.card);

		pinHashMap.put("region", pin.bodyRegion);

		return new JSONObject(pinHashMap);
	}
	
	/**
	 * The title text is looked up from the pin title store, and the region comes from the card the
	 * pin is attached to. No ordinal is written, so import assigns fresh ones.
	 */
	private JSONObject pinToJson(MainActivity mainActivity, Pin pin) {
		Map<String, Object> pinHashMap = new HashMap<String, Object>();

		pinHashMap.put("customPinTitle",
				mainActivity.getApp().database.pinTitles.getByOrdinal(pin.pinTitle).title);
		pinHashMap.put("x", pin.x);
		pinHashMap.put("y", pin.y);

		pinHashMap.put("attachToCard", pin.card);

		pinHashMap.put(
				"region",
				mainActivity.getApp().database.cards.findByOrdinal(pin.card).bodyRegion);

		return new JSONObject(pinHashMap);
	}

	/**
	 * Serializes Info about the PinGroup and all regarding pins.
	 */
	private JSONObject groupToJson(MainActivity mainActivity, PinGroup pinGroup) {
		Map<String, Object> groupHashMap = new HashMap<String, Object>();

		groupHashMap.put("groupName", pinGroup.name);
		groupHashMap.put("groupDescription", pinGroup.description);
		groupHashMap.put("uuid", pinGroup.uuid);
		groupHashMap.put("protoVersion", protoVersion);
		// This is written as 1 or 0 to match the optInt check in parseGroup.
		groupHashMap.put("default", (PinGroupChecker.matchesDefaultPinGroup(pinGroup.ordinal, mainActivity)?1:0));
		
		// serialize regular pins belonging to the group
		JSONArray pins = pinsToJson(mainActivity, mainActivity.getApp().database.pins.getByPinGroup(pinGroup).values(), 
				mainActivity.getApp().database.waitingPins.getByPinGroup(pinGroup).values());
				
		groupHashMap.put("pins", pins);

		return new JSONObject(groupHashMap);
	}
	
	// serialize pins and custom pins
	private JSONArray pinsToJson(MainActivity mainActivity, Collection<Pin> pins, Collection<ImportBuffer> customPins) {
		JSONArray pinsArray = new JSONArray();
		for (Pin pin :pins) {
			pinsArray.put(pinToJson(mainActivity, pin));
		}
		
		for (ImportBuffer pin :customPins) {
			pinsArray.put(customPinToJson(mainActivity, pin));
		}
		return pinsArray;
	}

	/**
	 * Group ordinals continue from the store's next free ordinal. For example, if nextOrdinal is
	 * 4, two groups get 4 and 5. A null array builds the tree from whatever the lists already
	 * hold.
	 */
	public PinGroupTree loadGroups(JSONArray jsonArray, PrometheusApp app) throws JSONException {
		this.app = app;
		if (jsonArray != null) {
			int ordinal = app.database.pinGroups.nextOrdinal();
			int i = 0;
			while (!jsonArray.isNull(i)) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				parseGroup(jsonObject, ordinal);
				i++;
				ordinal++;
			}
		}
		DataValidator validator = new DataValidator(app);
		PinGroupTree tree = new PinGroupTree(groups, pins, false, validator);
		tree.setDefaultGroupAccepted(false);
		return tree;
	}

	/**
	 * The output array keeps the order of the given list, one JSON object per group.
	 */
	public JSONArray groupsToJson(MainActivity mainActivity, List<PinGroup> pinGroups) {
		JSONArray array = new JSONArray();
		for (PinGroup pinGroup : pinGroups) {
			array.put(groupToJson(mainActivity, pinGroup));
		}
		return array;
	}

}
