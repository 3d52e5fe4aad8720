/*
 * Shows the cards linked to the pin title of one selected pin and opens a card viewer when a card
 * is tapped. onActivityCreated restores the selected pin and card, and onCreateView binds the
 * views. Each resume then runs loadSelection, which reloads the pin, its title and the access
 * flags, and then runs populateLists, which fills or hides each section. A tap goes through
 * openPinCards, which posts a ScreenTarget on the navigation bus. selectedPin, pinTitle and flags
 * are shared state, so loadSelection must run before populateLists or updateTitle.
 */
package com.dalsabex.prometheus.core.controller;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.navigation.ScreenTarget;
import com.dalsabex.prometheus.core.ui.ListFilters;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.ui.PinHelper;
import com.dalsabex.prometheus.core.ui.PinPolicies;
import com.dalsabex.prometheus.core.view.ItemListView;
import com.dalsabex.prometheus.core.view.adapter.SectionedCardAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the cards that carry one pin title, in sections for regular, expert, muscle and custom pins.
 */
public class PinTitleCardsFragment extends BaseFragment {

    /**
     * Each list view holds one section; it sits inside the matching layout below, so an empty
     * section can be hidden as a whole.
     */
    private ItemListView regularList;
    private ItemListView expertList;
    private ItemListView muscleList;
    private ItemListView customList;
    private TextView titleView;
    private RelativeLayout regularLayout;
    private RelativeLayout expertLayout;
    private RelativeLayout muscleLayout;
    private RelativeLayout customLayout;
    /**
     * Restored from the saved bundle, then replaced in loadSelection by the database pin with the
     * same ordinal; it must be non-null when state is saved, since its ordinal is written
     * unconditionally.
     */
    private Pin selectedPin    = null;
    /**
     * Optional: it is written to the saved state only when it is set.
     */
    private Card  selectedCard = null;
    /**
     * Looked up in loadSelection from the pinTitle ordinal of selectedPin.
     */
    private PinTitle pinTitle  = null;
    /**
     * Set by loadSelection and read by updateTitle and populateLists.
     */
    AccessPolicy flags;

    @Override
    public void updateTitle() {
        // The entry is built with empty text, so it carries only the icon chosen below.
        MenuEntry entry = new MenuEntry(getHostActivity(),"");
        // The shown policy is the bitwise AND of the user's flags and the flags the title type
        // permits: if flags holds the EXPERT and CUSTOM bits but the type permits only EXPERT,
        // only EXPERT remains.
        final AccessPolicy accessPolicy = AccessPolicy.fromValue(flags.getValue() & pinTitle.titleType.getPolicyFlags());
        int indexImageId = PinHelper.getIndexImageId(getHostActivity().getApp(),accessPolicy);
        entry.setIconResId(indexImageId);
        // The entry goes out through the application's navigation bus rather than being set on the
        // menu directly.
        NavigationHelper.getBus(getHostActivity().getApplication()).post(entry);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Content is rebuilt on every resume, so the lists reflect the current database state.
        resumeContent();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pin is stored by ordinal only; loadSelection turns it back into a full Pin from the
        // database.
        outState.putInt(BundleKey.SELECTED_PIN.getKey(), selectedPin.ordinal);

        if (selectedCard != null)
            outState.putInt(BundleKey.SELECTED_CARD.getKey(), selectedCard.ordinal);
    }

    /**
     * Left empty because resumeContent rebuilds all content, so nothing has to be released here.
     */
    @Override
    public void pauseContent() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Load latest values from persisted information.
     */
    @Override
    public void restoreState(Bundle savedState) {
        // Called from onActivityCreated, where Android passes a null bundle on first creation;
        // BundleReader also receives this fragment.
        selectedCard = BundleReader.getSelectedCard(savedState, this);
        selectedPin = BundleReader.getSelectedPin(savedState,this);
    }

    @Override
    public void resumeContent() {
        // Order matters: populateLists reads the pinTitle and flags that loadSelection sets.
        loadSelection();
        populateLists();
    }

    public void loadSelection() {
        // Only the ordinal of the restored pin is trusted; the pin is fetched again so that its
        // fields, including pinTitle, come from the database.
        int id = selectedPin.ordinal;
        selectedPin = getHostActivity().getApp().database.pins.getByOrdinal(id);
        pinTitle = getHostActivity().getApp().database.pinTitles.getByOrdinal(selectedPin.pinTitle);
        // populateLists later skips every section when pinTitle.pinSet is null or empty, so the
        // set is refreshed before the lists are built.
        PinHelper.refreshPinSet(getHostActivity().getApp(),pinTitle);
        flags = PinPolicies.readFlags(host.getApp());
        // The title is only updated when the start drawer is already open on resume.
        if(getHostActivity().navigator.drawerLayout.isDrawerOpen(Gravity.START)){
            updateTitle();
        }
    }

    /**
     * Picks the pin of this title whose card equals cardId, falling back to selectedPin when none
     * matches. That pin's card ids become the set the viewer receives. For example, if the title
     * has pins on cards 4 and 9, tapping card 9 sends the ids of the pin on card 9.
     */
    public void openPinCards(int cardId){

        // getByTitle yields a map, so its values are copied into a list; the first pin whose card
        // matches wins.
        List<Pin> pins = new ArrayList<>(getHostActivity().getApp().database.pins.getByTitle(pinTitle).values());
        Pin pin = selectedPin;
        for (Pin titlePin : pins) {
            if(titlePin.card == cardId){
                pin = titlePin;
                break;
            }
        }

        ArrayList<Integer> cardIds = PinHelper.getPinCardIds(getHostActivity().getApp(), pin);

        Bundle bundle = new Bundle();
        bundle.putInt(BundleKey.SELECTED_CARD.getKey(), cardId);
        bundle.putInt(BundleKey.SELECTED_PIN_TITLE.getKey(), pin.pinTitle);
        // ArrayList is Serializable, which is what allows it to travel in the Bundle.
        bundle.putSerializable(BundleKey.SELECTED_CARDS.getKey(), cardIds);

        ScreenTarget target = new ScreenTarget(getHostActivity(),CardViewController.class, bundle);
        // Navigation is requested on the bus instead of by a direct fragment transaction.
        NavigationHelper.getBus(getHostActivity().getApplication()).post(target);
    }

    public void populateLists() {

        // Depends on loadSelection having set pinTitle and flags, and on onCreateView having
        // bound the views.
        titleView.setText(pinTitle.title);

        //region regular cards

        ArrayList<Card> cards = new ArrayList<>();
        // Each section follows the same pattern: load the title's cards for one policy, then show
        // the section with a sorted adapter and a click handler, or hide it when no cards come
        // back. The regular section is not gated by flags.
        if ( pinTitle.pinSet != null && pinTitle.pinSet.size() > 0){
            cards.addAll(getHostActivity().getApp().database.cards.loadFiltered(pinTitle,AccessPolicy.ORDINARY).values());
        }
        if (cards.size() > 0){
            regularLayout.setVisibility(View.VISIBLE);
            // The card ids are sorted by ListFilters before they reach the adapter.
            regularList.setAdapter(new SectionedCardAdapter(getHostActivity().getApp(), ListFilters.getSortedCardIds(cards), new HashMap<String, Integer>(), true));
            regularList.populate();
            regularList.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's tag holds its card id as an Integer; the cast unboxes it.
                    final int cardId = (int) v.getTag();
                    openPinCards(cardId);
                }
            });
        } else {
            // GONE also removes the section's space from the layout, not just its content.
            regularLayout.setVisibility(View.GONE);
        }
        //endregion

        //region expert cards

        cards = new ArrayList<>();
        // Expert cards are loaded only when the EXPERT bit is set in flags; otherwise the section
        // stays hidden.
        if((flags.getValue() & AccessPolicy.EXPERT.getValue()) != 0 && pinTitle.pinSet != null && pinTitle.pinSet.size() > 0){
            cards.addAll(getHostActivity().getApp().database.cards.loadFiltered(pinTitle,AccessPolicy.EXPERT).values());
        }
        if (cards.size() > 0){
            expertLayout.setVisibility(View.VISIBLE);
            expertList.setAdapter(new SectionedCardAdapter(getHostActivity().getApp(), ListFilters.getSortedCardIds(cards), new HashMap<String, Integer>(), true));
            expertList.populate();
            expertList.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int cardId = (int) v.getTag();
                    openPinCards(cardId);
                }
            });
        } else {
            expertLayout.setVisibility(View.GONE);
        }

        //endregion

        //region muscle cards

        cards = new ArrayList<>();
        // Like the regular section, muscle cards do not depend on flags.
        if (pinTitle.pinSet != null && pinTitle.pinSet.size() > 0){
            cards.addAll(getHostActivity().getApp().database.cards.loadFiltered(pinTitle, AccessPolicy.MUSCLE).values());
        }

        if (cards.size() > 0){
            muscleLayout.setVisibility(View.VISIBLE);
            muscleList.setAdapter(new SectionedCardAdapter(getHostActivity().getApp(), ListFilters.getSortedCardIds(cards), new HashMap<String, Integer>(), true));
            muscleList.populate();
            muscleList.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int cardId = (int) v.getTag();
                    openPinCards(cardId);
                }
            });
        } else {
            muscleLayout.setVisibility(View.GONE);
        }

        //endregion

        //region custom cards

        cards = new ArrayList<>();
        // Custom cards are loaded only when the CUSTOM bit is set in flags.
        if((flags.getValue() & AccessPolicy.CUSTOM.getValue()) != 0 && pinTitle.pinSet != null && pinTitle.pinSet.size() > 0){
            cards.addAll(getHostActivity().getApp().database.cards.loadFiltered(pinTitle, AccessPolicy.CUSTOM).values());
        }

        if (cards.size() > 0){
            customLayout.setVisibility(View.VISIBLE);
            customList.setAdapter(new SectionedCardAdapter(getHostActivity().getApp(), ListFilters.getSortedCardIds(cards), new HashMap<String, Integer>(), true));
            customList.populate();
            customList.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int cardId = (int) v.getTag();
                    openPinCards(cardId);
                }
            });
        } else {
            customLayout.setVisibility(View.GONE);
        }

        //endregion
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring here, before onResume, makes selectedPin available when resumeContent calls
        // loadSelection.
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.view_pin_details_for_selected_title, container, false);
        // Views are looked up once here; populateLists uses these fields and needs this method to
        // have run first.
        regularList = (ItemListView) rootView.findViewById(R.id.r_p_pincard_info_list);
        expertList = (ItemListView) rootView.findViewById(R.id.e_p_pincard_info_list);
        muscleList = (ItemListView) rootView.findViewById(R.id.m_p_pincard_info_list);
        customList = (ItemListView) rootView.findViewById(R.id.c_p_pincard_info_list);
        regularLayout = (RelativeLayout) rootView.findViewById(R.id.regular_pin_detail_list);
        expertLayout = (RelativeLayout) rootView.findViewById(R.id.experten_pin_detail_list);
        muscleLayout = (RelativeLayout) rootView.findViewById(R.id.muscle_pin_detail_list);
        customLayout = (RelativeLayout) rootView.findViewById(R.id.custom_pin_detail_list);
        titleView = (TextView) rootView.findViewById(R.id.selectedPinTitle);

        return rootView;
    }
}
