/*
 * Builds the home screen: a header image above three ItemListViews for card categories, body
 * regions and the options menu. Category and body region lists are rebuilt with fresh adapters on
 * every onStart and resumeContent. Tapping one posts a ScreenRequest on the bus that opens
 * QuizCardListController with a bundle of card ids, a title and the selection mode. The INDEX
 * category opens IndexController instead. onCreateView turns on the options menu, so
 * onPrepareOptionsMenu fills the menu list from the navigator's options menu and forwards taps
 * back to the navigator.
 */
package com.dalsabex.prometheus.core.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.CardFilterType;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.ui.ListFilters;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.view.ItemListView;
import com.dalsabex.prometheus.core.view.adapter.BodyRegionAdapter;
import com.dalsabex.prometheus.core.view.adapter.CardCategoryAdapter;
import com.dalsabex.prometheus.core.view.adapter.MenuItemAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;

public class RootController extends BaseFragment {

	private ItemListView bodyRegionList;
	private ItemListView categoryList;
	private ItemListView menuList;
	private ImageView headerImage;
	private ScrollView rootScroll;


	private void setupLists() {
		categoryList.setAdapter(new CardCategoryAdapter(getHostActivity().getApp()));
		categoryList.populate();
		categoryList.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tapped row's tag is read as a CardFilterType. INDEX goes to its own screen,
				// and every other mode goes through openCardCategory.
				CardFilterType selectionMode = (CardFilterType) view.getTag();
				switch (selectionMode) {
					case INDEX:
						Bundle bundle = new Bundle();
						// The index screen gets an empty bundle rather than a list of card ids.
						ScreenRequest screenLink = new ScreenRequest(getHostActivity(), IndexController.class, Placement.NAVIGATION, bundle);
						NavigationHelper.getBus(getHostActivity().getApplication()).post(screenLink);
						break;
					default:
						openCardCategory(selectionMode);
						break;
				}
			}
		});
		bodyRegionList.setAdapter(new BodyRegionAdapter(
							  getHostActivity().getApp(),
				getHostActivity().getApp().database.bodyRegions.loadAll().values()));
		bodyRegionList.populate();
		bodyRegionList.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The row tag is an Integer ordinal, which is turned back into a BodyRegion
				// through the database.
				openBodyRegion(getHostActivity().getApp().database.bodyRegions.findByOrdinal((Integer) view.getTag()));
			}
		});
	}


	private void setupMenu() {
		// Each menu row's tag is a MenuItem from the navigator's options menu, and a tap hands it
		// back to navigator.onMenuItemSelected.
		menuList.setAdapter(new MenuItemAdapter(getHostActivity().getApp(), getHostActivity().navigator.getOptionsMenu()));
		menuList.populate();
		menuList.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MenuItem menuItem = (MenuItem) view.getTag();
				getHostActivity().navigator.onMenuItemSelected(menuItem);
			}
		});
	}

	/**
	 * ALL, INDEX and BOOKMARKED map to string resources. BODYREGION returns the region's own
	 * title, so only that case reads bodyRegion, and any other mode returns null. openCardCategory
	 * passes null for the region.
	 */
	private String titleFor(CardFilterType selectionMode, BodyRegion bodyRegion) {
		int resId = 0;
		switch (selectionMode) {
			case ALL:
				resId = R.string.alle_karten;
				return getHostActivity().getApp().getString(resId);
			case INDEX:
				resId = R.string.index;
				return getHostActivity().getApp().getString(resId);
			case BOOKMARKED:
				resId = R.string.markierte_karten;
				return getHostActivity().getApp().getString(resId);
			case BODYREGION:
				return bodyRegion.title;
		}
		return null;
	}

	@Override
	public void updateTitle() {
		// Posts the app name as the screen title through the bus.
		MenuEntry titleEntry = new MenuEntry(getHostActivity(), getHostActivity().getApp().getString(R.string.app_name));
		NavigationHelper.getBus(getHostActivity().getApplication()).post(titleEntry);
	}

	@Override
	public void pauseContent() {
	}

	@Override
	public void onStart() {
		super.onStart();
		setupLists();
	}

	@Override
	public void resumeContent() {
		setupLists();
	}

	public void openCardCategory(CardFilterType selectionMode) {
		ArrayList<Card> items = new ArrayList<>();
		// Starts from every card in the database, taken from the values of the loaded map.
		items.addAll(getHostActivity().getApp().database.cards.loadAll().values());
		// Only BOOKMARKED is narrowed by filterBookmarkedCards. Every other mode passes all cards
		// through unfiltered.
		ArrayList<Card> selectedItems = selectionMode.equals(CardFilterType.BOOKMARKED) ? ListFilters.filterBookmarkedCards(items) : items;
		Bundle bundle = new Bundle();
		// Ids are sorted by ListFilters.getSortedCardIds before they are stored, so the list
		// screen receives an ordered id list.
		bundle.putSerializable(BundleKey.SELECTED_CARDS.getKey(), ListFilters.getSortedCardIds(selectedItems));
		bundle.putString(BundleKey.CONTROLLER_TITLE.getKey(), titleFor(selectionMode, null));
		// The mode travels as its int value, not as the enum itself.
		bundle.putInt(BundleKey.CARD_SELECTION_MODE.getKey(), selectionMode.getValue());
		ScreenRequest screenLink = new ScreenRequest(getHostActivity(), QuizCardListController.class, Placement.NAVIGATION, bundle);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(screenLink);
	}

	public void openBodyRegion(BodyRegion bodyRegion) {
		ArrayList<Integer> items = new ArrayList<>();
		// The ids are the keys of the map returned for this region. Unlike openCardCategory, they
		// are stored in the map's key order and are not sorted here.
		items.addAll(getHostActivity().getApp().database.cards.findByBodyRegion(bodyRegion).keySet());
		Bundle bundle = new Bundle();
		bundle.putSerializable(BundleKey.SELECTED_CARDS.getKey(), items);
		// The region ordinal goes into the bundle alongside the card ids and the BODYREGION mode.
		bundle.putSerializable(BundleKey.SELECTED_BODY_REGION.getKey(), bodyRegion.ordinal);
		CardFilterType selectionMode = CardFilterType.BODYREGION;
		bundle.putString(BundleKey.CONTROLLER_TITLE.getKey(), titleFor(selectionMode, bodyRegion));
		bundle.putInt(BundleKey.CARD_SELECTION_MODE.getKey(), selectionMode.getValue());
		ScreenRequest screenLink = new ScreenRequest(getHostActivity(), QuizCardListController.class, Placement.NAVIGATION, bundle);
		NavigationHelper.getBus(getHostActivity().getApplication()).post(screenLink);
	}

	public void setupHeaderImage() {
		headerImage.setImageResource(R.drawable.header);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is a ScrollView that holds the header and all three lists, and every
		// view is looked up inside it.
		rootScroll = (ScrollView) inflater.inflate(R.layout.lka_root_view_controller, container, false);
		// Without this, onPrepareOptionsMenu is never called and the menu list stays empty.
		setHasOptionsMenu(true);

		headerImage = (ImageView) rootScroll.findViewById(R.id.root_header);
		categoryList = (ItemListView) rootScroll.findViewById(R.id.card_list);
		bodyRegionList = (ItemListView) rootScroll.findViewById(R.id.list);
		menuList = (ItemListView) rootScroll.findViewById(R.id.menu_list);
		setupHeaderImage();

		return rootScroll;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		setupMenu();
	}
}
