/*
 * Names each value that fragments and the activity put into or read from a Bundle, and maps it to
 * the string actually used as the Bundle key. BundleReader and the save methods both go through
 * getKey, so writer and reader meet on the same string.
 */
package com.dalsabex.prometheus.core.screens.arguments;

public enum BundleKey {
	SELECTED_CARD("mSelectedCardOrdinal"),
	FILTERED_CARDS("mFilteredCardsOrdinals"),
	SELECTED_CARDS("mSelectedCardsOrdinals"),
	SELECTED_BODY_REGION("mSelectedBodyRegionOrdinal"),
	SELECTED_MODE("mSelectedMode"),
	SELECTED_PIN("selectedPin"),
	SELECTED_PIN_TITLE("selectedPinTitle"),
	SEARCH_TEXT("mSearchText"),
	SEARCH_MODE("mSearchMode"),
	SEARCH_ITEMS("mSearchItems"),
	SEARCHED_ITEMS("mSearchedItems"),
	SIMPLE_TEXT("content"),
	CONTROLLER_TITLE("title"),
	QUIZ_MODE("inQuizMode"),
	PIN_VISIBILITY("pinsShowing"),
	CUSTOM_PIN_IMPORT_FILE("mCustomPinImportFile"),
	CUSTOM_PIN_GROUPS("mCustomPinGroups"),
	CURRENT_CUSTOM_PIN_GROUP("mCurrentCustomPinGroup"),
	IMPORT_CUSTOM_PIN_GROUP_REPORT("mImportCustomPinGroupReport"),
	TITLE_RESOURCE_ID("titleResource"),
	IMAGE_RESOURCE_ID("imageResource"),
	FRAGMENT_STACK("mFragmentStack"),
	SCREENSHOTS("mScreenshots"),
	CURRENT_CARD_ARGUMENTS("mCurrentCardArguments"),
	TAB_QUIZ_MODE("mTabQuizMode"),
	CARD_SELECTION_MODE("mCardSelectionMode"),
	CURRENT_QUESTIONED_PIN("mCurrentQuestionedPin"),
	AUTOMATICALLY_PIN_HIT("mAutomaticallyPinHit"),
	CARD_MATRIX("mCardMatrix"),
	CARD_LAST_POINT("mCardLastPoint"),
	CARD_INTERNAL_SCALE("mCardInternalScale"),
	CARD_ORIGIN_DIMENSIONS("mCardOriginDimensions");
	/**
	 * Changing a string means values stored under the old string are no longer found; every
	 * constant's string is distinct, so no two keys overwrite each other.
	 */
	private String value;

	private BundleKey(String name) {
		value = name;
	}

	public String getKey() {
		return value;
	}
}
