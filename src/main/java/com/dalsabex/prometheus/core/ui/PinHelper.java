/*
 * Pin and pin-title helpers: creating a custom pin, detaching a pin from its title, listing a
 * pin's cards, and choosing pin and index drawables. Database work goes through
 * application.database. removeFromPinTitle calls refreshPinSet to reload a title's pin ordinals
 * before editing the list. Drawable choice is a fixed mapping: getPinDrawableRes maps a pin type
 * and image state to a resource, and the three bitmap getters only fix the state.
 */
package com.dalsabex.prometheus.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.database.PinManager;
import com.dalsabex.prometheus.core.database.PinTitleManager;
import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.PinTypeFlag;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.List;

public class PinHelper {

	public enum PinImageState {
		SELECTED,
		UNSELECTED,
		FLYING
	}


	/**
	 * Builds the pin in memory only; nothing here writes it to the database. It takes the next pin
	 * ordinal, the CUSTOM type and PinTitleManager.titleOffset as its title.
	 */
	public static Pin newCustomPin(PrometheusApp application, Card card) {
		Pin pin = new Pin();

		pin.ordinal = application.database.pins.getNextOrdinal();
		pin.pinType = PinTypeFlag.CUSTOM;
		pin.quizState = 3;

		// Uses the group uuid saved in preferences, falling back to the first group's uuid. The
		// uuid must resolve to an existing group, because its ordinal is read directly.
		String pinGroupUuid = PreferenceManager.getDefaultSharedPreferences(application).getString(application.getString(R.string.einstellungen_key_default_custom_pin_group), application.database.pinGroups.getFirst().uuid);
		Integer pinGroup = application.database.pinGroups.getByUuid(pinGroupUuid).ordinal;
		pin.pinGroup = pinGroup;

		pin.card = card.ordinal;
		pin.pinTitle = PinTitleManager.titleOffset;

		return pin;
	}
	
	/**
	 * Does nothing for a pin without a title. Otherwise the title's pin list is reloaded from the
	 * database before this pin is removed from it.
	 */
	public static void removeFromPinTitle(PrometheusApp application, Pin pin) {
		Integer customPinSetOrdinal = pin.pinTitle;
		if (customPinSetOrdinal != null) {
			// entfernt den pin von eine anderer pinSet
			PinTitle customPinSet = application.database.pinTitles.getByOrdinal(customPinSetOrdinal);
			PinHelper.refreshPinSet(application, customPinSet);
			customPinSet.pinSet.remove(pin.ordinal);


			// An emptied title is deleted unless it is the base title (PinManager.baseOrdinal),
			// which is kept even when empty.
			if (customPinSet.pinSet.size() == 0 && !customPinSet.ordinal.equals(PinManager.baseOrdinal)) {
				application.database.pinTitles.delete(customPinSet);
			} else {
				// the custom flag stays only while custom pins remain
				boolean hasCustomPins = false;
				for(Integer customPinOrdinal: customPinSet.pinSet) {
					Pin aPin = application.database.pins.getByOrdinal(customPinOrdinal);
					// Each remaining ordinal is loaded from the database, so one lookup per pin is
					// needed to decide the flag.
					if(aPin.pinType.equals(PinTypeFlag.CUSTOM)) hasCustomPins = true;
				}
				if(!hasCustomPins && !customPinSet.ordinal.equals(PinManager.baseOrdinal)) {
					// Clearing CUSTOM's bit drops the custom part of the title type. The base title
					// always keeps it.
					customPinSet.titleType = CardState.fromValue(customPinSet.titleType.getValue() & ~CardState.CUSTOM.getValue());
				}
				// The title is saved whether or not its type changed.
				application.database.pinTitles.update(customPinSet);
			}
		}
	}
	
	/**
	 * Returns the keys of cards matching the pin's title under the current policy flags. The list
	 * is empty when getByOrdinal returns null for the title.
	 */
	public static ArrayList<Integer> getPinCardIds(PrometheusApp application, Pin aPin) {
		PinTitle pinSet = application.database.pinTitles.getByOrdinal(aPin.pinTitle);
		ArrayList<Integer> pinSetCardIds = new ArrayList<Integer>();
		if (pinSet != null) {
			pinSetCardIds.addAll(application.database.cards.loadFiltered(pinSet, PinPolicies.readFlags(application)).keySet());
		}
		return pinSetCardIds;
	}

	/**
	 * Decodes the drawable on every call; nothing is cached.
	 */
	public static Bitmap decodePinBitmap(Context context, PinTypeFlag pinType, PinImageState state) {
		Resources resources = context.getResources();
		return BitmapFactory.decodeResource(resources, getPinDrawableRes(pinType, state));
	}

	public static Bitmap getFlyingPinBitmap(Context context, PinTypeFlag pinType) {
		return decodePinBitmap(context, pinType, PinImageState.FLYING);
	}

	public static Bitmap getSelectedPinBitmap(Context context, PinTypeFlag pinType) {
		return decodePinBitmap(context, pinType, PinImageState.SELECTED);
	}

	public static Bitmap getUnselectedPinBitmap(Context context, PinTypeFlag pinType) {
		return decodePinBitmap(context, pinType, PinImageState.UNSELECTED);
	}

	/**
	 * Builds a drawable name from four flags in the order r, m, x, c, writing "_" for each flag
	 * that is absent. Example: a policy with ORDINARY and CUSTOM gives "index_image_r__c".
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	public static int getIndexImageId(PrometheusApp app,AccessPolicy policy) {
		StringBuilder identifierBuilder = new StringBuilder("index_image_");

		if((policy.getValue() & CardState.ORDINARY.getValue()) != 0)		identifierBuilder.append("r");
		else											identifierBuilder.append("_");
		if((policy.getValue() & CardState.MUSCLE.getValue()) != 0)		identifierBuilder.append("m");
		else											identifierBuilder.append("_");
		if((policy.getValue() & CardState.EXPERT.getValue()) != 0)		identifierBuilder.append("x");
		else											identifierBuilder.append("_");
		if((policy.getValue() & CardState.CUSTOM.getValue()) != 0) 	identifierBuilder.append("c");
		else											identifierBuilder.append("_");
		
		String identifier = identifierBuilder.toString();	
		return app.getResources().getIdentifier(identifier, "drawable", app.getPackageName());
	}

	/**
	 * CUSTOM has its own flying and unselected images but shares pin_s for the selected state.
	 * MUSCLE and EXPERT have no flying image, so FLYING falls back to their unselected ones. Every
	 * other type uses pin or pin_s. A null pinType throws NullPointerException at the switch.
	 */
	public static int getPinDrawableRes(PinTypeFlag pinType, PinImageState state) {
		final int defaultResId = R.drawable.pin;

		switch (pinType) {
			case CUSTOM:
				switch (state) {
					case SELECTED:
						return R.drawable.pin_s;
					case FLYING:
						return R.drawable.custom_pin_flying;
					default:
						return R.drawable.custom_pin;
				}
			case MUSCLE:
				switch (state) {
					case SELECTED:
						return R.drawable.pin_muskel_s;
					default:
						return R.drawable.pin_muskel;
				}
			case EXPERT:
				switch (state) {
					case SELECTED:
						return R.drawable.pin_expert_s;
					default:
						return R.drawable.pin_expert;
				}
			default:
				switch (state) {
					case SELECTED:
						return R.drawable.pin_s;
					default:
						return defaultResId;
				}
		}
	}

	/**
	 * Replaces the list contents in place when a list exists, so other holders of the same list
	 * instance see the reloaded ordinals.
	 */
	public static void refreshPinSet(PrometheusApp application, PinTitle pinSet) {
		List<Integer> pinOrdinals = application.database.pins.getOrdinals(pinSet.ordinal);
		if (pinSet.pinSet == null) {
			pinSet.pinSet = new ArrayList<Integer>();
		} else {
			pinSet.pinSet.clear();
		}
		pinSet.pinSet.addAll(pinOrdinals);
	}
}
