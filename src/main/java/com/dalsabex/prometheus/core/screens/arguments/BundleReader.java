/*
 * Reads typed values out of a Bundle under BundleKey names, for fragments restoring their state.
 * Most readers take a saved-state bundle and, when it is null, read the owning fragment's initial
 * arguments instead; a missing key yields null or a fresh default such as an empty list. The card,
 * pin and body region readers turn a stored ordinal into a model object through the host app's
 * database, while getFragmentStack works on the activity's saved state with no fallback.
 */
package com.dalsabex.prometheus.core.screens.arguments;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.IndexItem;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroupTree;
import com.dalsabex.prometheus.core.model.ScoreTotals;
import com.dalsabex.prometheus.core.ui.NavigationStack;
import com.dalsabex.prometheus.core.ui.PrefKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BundleReader {

	/**
	 * Returns defaultValue when the key is absent, so a caller can pass null to tell a missing
	 * flag from false.
	 */
	public static Boolean getBooleanArgument(Bundle arguments, BaseFragment owner,
			BundleKey key, Boolean defaultValue) {
		if(defaultValue == null)
			defaultValue = null;
		// Needs getInitialArgs() to be non-null whenever arguments is null, because the next line
		// dereferences the result.
		if(arguments == null)
			arguments = owner.getInitialArgs();
		return arguments.containsKey(key.getKey()) ? Boolean.valueOf(arguments.getBoolean(key.getKey())) : defaultValue;
	}

	public static String getSimpleText(Bundle arguments, BaseFragment owner) {
		if(arguments == null)
			arguments = owner.getInitialArgs();
		BundleKey key = BundleKey.SIMPLE_TEXT;
		String simpleText = 
				arguments.containsKey(key.getKey()) ? arguments.getString(key.getKey()) : null;
		return simpleText;
	}

	
	
	/**
	 * Null when the key is absent, which keeps "no group" apart from group 0.
	 */
	public static Integer getCurrentCustomPinGroup(Bundle arguments, BaseFragment owner) {
		Integer pinGroup = null;
			if(arguments == null)
				arguments = owner.getInitialArgs();
		    BundleKey key = BundleKey.CURRENT_CUSTOM_PIN_GROUP;
		    pinGroup = 
					arguments.containsKey(key.getKey()) ? arguments.getInt(key.getKey()) : null;
		return pinGroup;
	}
	
	public static ArrayList<Integer> getCustomPinGroups(Bundle arguments, BaseFragment owner) {
		ArrayList<Integer> pinGroups = new ArrayList<Integer>();
			if(arguments == null)
				arguments = owner.getInitialArgs();
		    BundleKey key = BundleKey.CUSTOM_PIN_GROUPS;
			// An absent key gives the new empty list, so this branch never turns absence into
			// null.
			pinGroups = 
					arguments.containsKey(key.getKey()) ? arguments.getIntegerArrayList(key.getKey()) : pinGroups;
		return pinGroups;
	}
	
	public static PinGroupTree getCustomPinImportFile(Bundle arguments, BaseFragment owner) {
		if(arguments == null)
			arguments = owner.getInitialArgs();
		BundleKey key = BundleKey.CUSTOM_PIN_IMPORT_FILE;
		PinGroupTree rootPinGroup = 
				arguments.containsKey(key.getKey()) ? (PinGroupTree)arguments.getSerializable(key.getKey()) : null;
		return rootPinGroup;
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<Integer> getFilteredCards(Bundle arguments, BaseFragment owner) {
		ArrayList<Integer> filteredCards = new ArrayList<Integer>();
			if(arguments == null)
				arguments = owner.getInitialArgs();
		    BundleKey key = BundleKey.FILTERED_CARDS;
		    if(arguments.containsKey(key.getKey())){
		    	Serializable arr = arguments.getSerializable(key.getKey());
		    	// Only an ArrayList is accepted; any other stored type leaves the empty list. The
		    	// element type is not checked, so a non-Integer element fails only later, when it
		    	// is read as an Integer.
		    	if(arr instanceof ArrayList<?>){
		    		filteredCards = (ArrayList<Integer>) arr; 
		    	}
		    }
		return filteredCards;
	}
	
	@SuppressWarnings("unchecked")
	public static NavigationStack getFragmentStack(Bundle savedInstanceState, MainActivity owner) {
		NavigationStack fragmentStack = new NavigationStack();
		if(savedInstanceState != null) {
			BundleKey key = BundleKey.FRAGMENT_STACK;
			if(savedInstanceState.containsKey(key.getKey())){
			    fragmentStack = (NavigationStack)savedInstanceState.getSerializable(key.getKey());
			}
		}
		return fragmentStack;
	}

	public static ScoreTotals getImportCustomPinGroupReport(Bundle arguments, BaseFragment owner) {
		ScoreTotals report = new ScoreTotals();
			if(arguments == null)
				arguments = owner.getInitialArgs();
		    BundleKey key = BundleKey.IMPORT_CUSTOM_PIN_GROUP_REPORT;
		    report = 
					arguments.containsKey(key.getKey()) ? (ScoreTotals)arguments.getSerializable(key.getKey()) : report;
		return report;
	}
	
	/**
	 * Null for a missing key lets callers tell absence from 0; for example ExtraInfoFragment
	 * leaves IMAGE_RESOURCE_ID out when it has no image, gets null back here, and sets no icon.
	 */
	public static Integer getIntArgument(Bundle arguments, BaseFragment owner, BundleKey key) {
		if(arguments == null)
			arguments = owner.getInitialArgs();
		Integer simpleText = 
				arguments.containsKey(key.getKey()) ? arguments.getInt(key.getKey()) : null;
		return simpleText;
	}
	
	public static List<IndexItem> getSearchItems(Bundle arguments, BaseFragment owner) {
		List<IndexItem> searchItems = new ArrayList<IndexItem>();
		if(arguments == null)
			arguments = owner.getInitialArgs();
		// Checks the fallback for null, so with no saved state and no initial args this returns an
		// empty list.
		if(arguments != null){
			BundleKey key = BundleKey.SEARCH_ITEMS;
			if(arguments.containsKey(key.getKey())){
			    // Copies the stored items into the new list, so the caller can change the result
			    // without touching the list held in the bundle.
			    searchItems.addAll((ArrayList<IndexItem>) arguments.getSerializable(key.getKey()));
			}
		}
		return searchItems;
	}
	
	public static Boolean getSearchMode(Bundle arguments, BaseFragment owner) {
		if(arguments == null)
			arguments = owner.getInitialArgs();
		if(arguments != null){
			BundleKey key = BundleKey.SEARCH_MODE;
			if(arguments.containsKey(key.getKey())){
			    // Null means the mode was never stored, which is distinct from false.
			    return (Boolean) arguments.getBoolean(key.getKey());
			}
		}
		return null;
	}
	
	public static String getSearchText(Bundle arguments, BaseFragment owner) {
		if(arguments == null)
			arguments = owner.getInitialArgs();
		if(arguments != null){
			BundleKey key = BundleKey.SEARCH_TEXT;
			if(arguments.containsKey(key.getKey())){
			    return arguments.getString(key.getKey());
			}
		}
		// Null both when no bundle exists and when the key is missing.
		return null;
	}
	
	public static List<IndexItem> getSearchedItems(Bundle arguments, BaseFragment owner) {
		List<IndexItem> searchedItems = new ArrayList<IndexItem>();
		if(arguments == null)
			arguments = owner.getInitialArgs();
		if(arguments != null){
			BundleKey key = BundleKey.SEARCHED_ITEMS;
			if(arguments.containsKey(key.getKey())){
			    // Same copying as getSearchItems, into a separate list.
			    searchedItems.addAll((ArrayList<IndexItem>) arguments.getSerializable(key.getKey()));
			}
		}
		return searchedItems;
	}
	
	/**
	 * Turns the stored ordinal into a BodyRegion through the host app's database, so a host
	 * activity is needed whenever the key is present; null when the key is absent.
	 */
	public static BodyRegion getSelectedBodyRegion(Bundle arguments, BaseFragment controller) {

		BodyRegion selectedBodyRegion = null;

		if(arguments == null)
			arguments = (Bundle) controller.getInitialArgs();

		if(arguments != null){
			BundleKey key = BundleKey.SELECTED_BODY_REGION;
			if(arguments.containsKey(key.getKey())){

				Integer selectedBodyRegionId = arguments.getInt(key.getKey());
			    if (selectedBodyRegionId  != null) {

				    PrometheusApp app = controller.getHostActivity().getApp();

				    selectedBodyRegion = app.database.bodyRegions.findByOrdinal(selectedBodyRegionId);
			    }
			}
		}
		return selectedBodyRegion;
	}
	
	public static Card getSelectedCard(Bundle arguments, BaseFragment fragment) {

		Card card = null;

		if(arguments == null)
			arguments = (Bundle) fragment.getInitialArgs();

		if(arguments != null){
			BundleKey key = BundleKey.SELECTED_CARD;
			// SELECTED_CARD holds an int id, which is resolved through the card database when a
			// host activity exists. Without one, only a whole card stored under the key is taken.
			Integer cardId = arguments.containsKey(key.getKey()) ? arguments.getInt(key.getKey()) : null;
			if (cardId  != null)
				if (fragment.getHostActivity() != null) {
					card = fragment.getHostActivity().getApp().database.cards.findByOrdinal(cardId);
				} else if (arguments.getSerializable(key.getKey()) instanceof Card) {
					card = (Card) arguments.getSerializable(key.getKey());
				}
		}
		
		// With a host, falls back to the card stored under PrefKey.DefaultSelectedCard. If that
		// lookup also fails it throws, so with a host this method never returns null.
		if (card  == null && fragment.getHostActivity() != null) {
			// Example: with a host and no SELECTED_CARD key, cardId is null, so the card comes
			// from the default ordinal stored under PrefKey.DefaultSelectedCard.
			card = fragment.getHostActivity().getApp().database.cards.findByOrdinal(PrefKey.DefaultSelectedCard.getIntValue());
			if (card == null) {
				throw new RuntimeException("Cannot init selected LKACard");
			}
		}
		
		// Without a host activity and with no Card object under the key, this returns null.
		return card;
	}
	
	/**
	 * mSelectedCardsOrdinals:
	 * gespeicherte Liste der Indizes der selektierten Karten
	 * 
	 * @return List<Integer>
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Integer> getSelectedCards(Bundle arguments, BaseFragment fragment) {
		// Same rules as getFilteredCards under SELECTED_CARDS, but without a null check after the
		// fallback to initial args.
		ArrayList<Integer> selectedCards = new ArrayList<Integer>();
			if (arguments == null)
				arguments = (Bundle) fragment.getInitialArgs();

			BundleKey key = BundleKey.SELECTED_CARDS;
			
			if (arguments.containsKey(key.getKey())) {
				Serializable arr = arguments.getSerializable(key.getKey());
				if (arr instanceof ArrayList<?>) {
					selectedCards = (ArrayList<Integer>) arr;
				}
			}
		return selectedCards;
	}
	
	
	/**
	 * Follows getSelectedCard's lookup without its default: null when the key is missing, and
	 * otherwise whatever the pin lookup or stored Pin gives.
	 */
	public static Pin getSelectedPin(Bundle arguments, BaseFragment fragment) {

		Pin pin = null;
		if(arguments == null)
			arguments = (Bundle) fragment.getInitialArgs();
		if(arguments != null){

			BundleKey key = BundleKey.SELECTED_PIN;
			Integer pinId = arguments.containsKey(key.getKey()) ? arguments.getInt(key.getKey()) : null;
			if (pinId  != null)
				if (fragment.getHostActivity() != null) {
					pin = fragment.getHostActivity().getApp().database.pins.getByOrdinal(pinId);
				} else if (arguments.getSerializable(key.getKey()) instanceof Pin) {
					pin = (Pin) arguments.getSerializable(key.getKey());
				}
		}
		return pin;
	}
	
	public static Integer getSelectedPinTitle(Bundle arguments, BaseFragment owner) {
		if(arguments == null)
			arguments = owner.getInitialArgs();
		if(arguments != null){
			BundleKey key = BundleKey.SELECTED_PIN_TITLE;
			if(arguments.containsKey(key.getKey())){
			    // Returns the title's ordinal, not a PinTitle; resolving it is left to the caller,
			    // as QuizMenuController does through database.pinTitles.
			    return arguments.getInt(key.getKey());
			}
		}
		return null;
	}
	
	/**
	 * Null when the key is absent; like getSimpleText it needs initial args when arguments is
	 * null.
	 */
	public static String getControllerTitle(Bundle arguments, BaseFragment owner) {
		if(arguments == null)
			arguments = owner.getInitialArgs();
		BundleKey key = BundleKey.CONTROLLER_TITLE;
		String controllerTitle = 
				arguments.containsKey(key.getKey()) ? arguments.getString(key.getKey()) : null;
		return controllerTitle;
	}


	
	
}
