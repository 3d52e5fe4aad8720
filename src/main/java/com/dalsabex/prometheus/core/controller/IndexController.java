/*
 * Lists every pin title allowed by the current access policy and every card in one searchable
 * list, and opens a card or a pin title's cards when a row is tapped. searchItems holds the full
 * list and searchedItems holds the rows matching the current query. filterItems rebuilds the
 * second from the first on each query change. The query and the search mode are saved with both
 * lists and reapplied to the SearchView once the options menu is prepared. onStart and
 * resumeContent clear both lists and rebuild them from the database before handing the filtered
 * list to a new adapter.
 */
package com.dalsabex.prometheus.core.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.IndexItem;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.ui.ListFilters;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.ui.PinPolicies;
import com.dalsabex.prometheus.core.view.adapter.IndexedListAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Controller displaying the searchable index of pins and cards
 */
public class IndexController extends BaseFragment {

    private ListView resultList;

    /**
     * The full index, with pin titles first and cards after them, in the order loadItems adds
     * them.
     */
    private ArrayList<IndexItem> searchItems;
    /**
     * The rows matching the current query. Each filter replaces it with a new list, and openCard
     * takes the card ordinals from it.
     */
    private ArrayList<IndexItem> searchedItems;

    private IndexedListAdapter resultAdapter;

    private SearchView.OnQueryTextListener queryListener;
    private SearchView searchView;
    private MenuItem searchMenuItem;

    private String searchText;
    /**
     * Boxed so that a missing saved value stays null. Only an explicit false collapses the search
     * view.
     */
    private Boolean searchMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchText = BundleReader.getSearchText(savedInstanceState, this);
        searchMode = BundleReader.getSearchMode(savedInstanceState, this);
        // Creates both lists before onStart uses them and copies any saved items into them.
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lka_index_view_controller, container, false);
        resultList = (ListView)rootView.findViewById(R.id.index_list);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        searchMenuItem = menu.findItem(R.id.action_search);

        if (searchMenuItem != null) {
            View container = searchMenuItem.getActionView();

            if (container instanceof SearchView) {
                searchView = (SearchView)container;
                attachSearchListener();
                if (searchText != null) {
                    searchView.setQuery(this.searchText, false);
                }
                // A null mode leaves the search view as it is.
                if (searchMode != null && !searchMode) {
                    collapseSearch();
                }
            }
        }
    }

    private void collapseSearch() {
        // Does nothing until onPrepareOptionsMenu has set both fields.
        if (searchView != null && searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first makes loadItems rebuild both lists from the database on each start.
        searchItems.clear();
        searchedItems.clear();
        loadItems();
        resultAdapter = new IndexedListAdapter(this.getHostActivity().getApp(), searchedItems);
        resultList.setAdapter(resultAdapter);

        // Read once here and reused by every row click to look up pins.
        final AccessPolicy policy = PinPolicies.readFlags(this.getHostActivity().getApp());

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndexItem item = (IndexItem)resultAdapter.getItem(position);

                // descending marks card rows. Other rows are pin titles: their ordinal is looked
                // up in pinTitles and resolved to that title's pins under the policy.
                if (item.descending) {
                    openCard(item.ordinal);
                } else {
                    openPinDetails(getHostActivity().getApp().database.pins.getByTitleAndType(
                            getHostActivity().getApp().database.pinTitles.getByOrdinal(item.ordinal), policy).values());
                }
            }
        });
        updateTitle();
        // Asks the host to rebuild the options menu, which runs onPrepareOptionsMenu and attaches
        // the search listener again.
        getHostActivity().invalidateOptionsMenu();
    }

    @Override
    public void updateTitle() {
        MenuEntry entry = new MenuEntry(this.getHostActivity(), getHostActivity().getApp().getString(R.string.app_name));
        entry.setLabel(getHostActivity().getApp().getString(R.string.index));
        NavigationHelper.getBus(getHostActivity().getApplication()).post(entry);
    }

    @Override
    public void pauseContent() {
        // nothing
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The search state and both lists are written only when a query is known. Otherwise
        // nothing is saved.
        if (searchText != null) {
            outState.putString(BundleKey.SEARCH_TEXT.getKey(), searchText);
            // The search mode is recorded as whether the search view currently has a focused
            // child.
            boolean search = searchView != null && searchView.getFocusedChild() != null;
            outState.putBoolean(BundleKey.SEARCH_MODE.getKey(), search);
            outState.putSerializable(BundleKey.SEARCH_ITEMS.getKey(), searchItems);
            outState.putSerializable(BundleKey.SEARCHED_ITEMS.getKey(), searchedItems);
        }
    }

    @Override
    public void resumeContent() {
        searchItems.clear();
        searchedItems.clear();
        loadItems();
        resultAdapter = new IndexedListAdapter(this.getHostActivity().getApp(), searchedItems);
        resultList.setAdapter(resultAdapter);
    }

    public void restoreState(Bundle savedInstanceState) {
        searchedItems = new ArrayList<IndexItem>();
        searchedItems.addAll(BundleReader.getSearchedItems(savedInstanceState, this));
        searchItems = new ArrayList<IndexItem>();
        searchItems.addAll(BundleReader.getSearchItems(savedInstanceState, this));
    }

    public void loadItems() {
        // Each list is filled only while it is empty, so a non-empty list is left as it is.
        if (searchItems.isEmpty()) {
            AccessPolicy policy = PinPolicies.readFlags(this.getHostActivity().getApp());
            Collection<PinTitle> titles = this.getHostActivity().getApp().database.pinTitles.getByType(policy).values();
            for (PinTitle title : titles) {
                IndexItem item = new IndexItem();
                item.ordinal = title.ordinal;
                item.title = title.title;
                item.type = title.titleType;
                // false marks a pin title row for the click handler.
                item.descending = false;
                searchItems.add(item);
            }

            Collection<Card> cards = this.getHostActivity().getApp().database.cards.loadAll().values();

            for (Card card : cards) {
                IndexItem item = new IndexItem();
                item.ordinal = card.ordinal;
                item.title = card.title;
                // Cards have no title type, so UNSET is stored. descending marks them as card
                // rows.
                item.type = CardState.UNSET;
                item.descending = true;
                searchItems.add(item);
            }
        }

        // With no filter applied, the shown rows are the whole index.
        if (searchedItems.isEmpty()) {
            searchedItems.addAll(searchItems);
        }
    }

    private void openCard(Integer ordinal) {
        collapseSearch();

        Bundle arguments = new Bundle();
        arguments.putInt(BundleKey.SELECTED_CARD.getKey(), ordinal);

        // The card screen gets the opened ordinal plus the card ordinals of the rows currently
        // shown, which ListFilters derives from searchedItems.
        ArrayList<Integer> ordinals = ListFilters.getCardOrdinals(searchedItems);
        arguments.putSerializable(BundleKey.SELECTED_CARDS.getKey(), ordinals);

        ScreenRequest request = new ScreenRequest(this.getHostActivity(), CardViewController.class, Placement.CONTENT, arguments);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(request);
    }

    private void openPinDetails(Collection<Pin> pins) {
        collapseSearch();

        // With no pins for the title, nothing opens. Otherwise the first pin from the collection's
        // iterator is passed on, and the screen opens in the navigation area rather than the
        // content area.
        if (pins.size() > 0) {
            Pin selectedPin = pins.iterator().next();
            Bundle arguments = new Bundle();
            arguments.putInt(BundleKey.SELECTED_PIN.getKey(), selectedPin.ordinal);
            ScreenRequest request = new ScreenRequest(this.getHostActivity(), PinTitleCardsFragment.class, Placement.NAVIGATION, arguments);
            NavigationHelper.getBus(getHostActivity().getApplication()).post(request);
        }
    }

    private boolean filterItems(String query) {
        searchText = query;
        ArrayList<IndexItem> records = new ArrayList<>();
        for (IndexItem item : searchItems) {
            // Case-insensitive substring match: the query "EMU" keeps a title "Femur", and an
            // empty query keeps every item.
            if (item.title.toLowerCase().contains(query.toLowerCase())) {
                records.add(item);
            }
        }
        searchedItems = records;
        resultAdapter.updateItems(records);
        resultList.setAdapter(resultAdapter);
        // Returning false leaves SearchView to do its default handling of the event.
        return false;
    }

    private void attachSearchListener() {
        if (searchView != null) {
            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    return filterItems(query);
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    InputMethodManager imm = (InputMethodManager) getHostActivity().getApp().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // On submit, hides the keyboard using the window token of the currently
                    // focused view before filtering.
                    imm.hideSoftInputFromWindow(getHostActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchView.clearFocus();

                    return filterItems(query);
                }
            };

            searchView.setOnQueryTextListener(queryListener);
        }
    }

}
