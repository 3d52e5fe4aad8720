package com.dalsabex.prometheus.core.controller;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.CardFilterType;
import com.dalsabex.prometheus.core.model.RegionListItem;
import com.dalsabex.prometheus.core.navigation.AlertDialogEvent;
import com.dalsabex.prometheus.core.navigation.RefreshCardQuizStateEvent;
import com.dalsabex.prometheus.core.navigation.StartQuizEvent;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.quiz.QuizGroup;
import com.dalsabex.prometheus.core.quiz.QuizType;
import com.dalsabex.prometheus.core.ui.ListFilters;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.view.adapter.SectionedCardAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class list Quiz related elements.
 */
@SuppressLint("UseSparseArrays")
public class QuizCardListController extends BaseFragment {
    /**
     * The root view.
     */
    private View cardListRoot;
    /**
     * The current card list.
     */
    private ListView cardListView;
    /**
     * The current card list adapted to display sections.
     */
    private SectionedCardAdapter cardAdapter;
    /**
     * The tab for all cards.
     */
    private RelativeLayout allTab;
    /**
     * The current selected quiz group.
     */
    private QuizGroup quizGroup;
    /**
     * The red quiz group list item.
     */
    private RelativeLayout redTab;
    /**
     * The yellow quiz group list item.
     */
    private RelativeLayout yellowTab;
    /**
     * The green quiz group list item.
     */
    private RelativeLayout greenTab;
    /**
     * The quantity of cards in the red quiz group.
     */
    private TextView redCountView;
    /**
     * The quantity of cards in the yellow quiz group.
     */
    private TextView yellowCountView;
    /**
     * The quantity of cards in the green quiz group.
     */
    private TextView greenCountView;
    /**
     * The selected cards for this quiz group.
     */
    private ArrayList<Integer> selectedCards;
    /**
     * The rendered selected cards for this quiz group.
     */
    private ArrayList<Integer> filteredCards;
    /**
     * An array containing all menu entries for each state (red, yellow and green)
     */
    private String[] stateMenuEntries;
    /**
     * An array containing all icons for each state (red, yellow and green)
     */
    private int[] stateIcons;
    /**
     * The temporarily stored confirm listener.
     */
    private ApplyGroupListener confirmListener;
    /**
     * The selected body region.
     */
    private BodyRegion bodyRegion;
    /**
     * The name which should be used as title in the head.
     */
    private String controllerTitle;
    /**
     * The card type which should be selected from the card database.
     */
    private CardFilterType cardSelectionMode;


    /**
     * Builds the ampel specific menu.
     *
     * @return The build map of menu icons.
     */
    private Map<String, Integer> buildMenuIconMap() {
        // Builds the state actions offered for the listed cards, keyed by menu text. An empty
        // filteredCards gives an empty map, so no state change is offered. The ALL tab offers
        // every state; any other tab leaves out its own state.
        Map<String, Integer> menuIcons = new HashMap<String, Integer>();
        String[] items = new String[0];
        int[] icons = new int[0];

        if (!filteredCards.isEmpty()) {
            if (quizGroup.equals(QuizGroup.QUIZ_GROUP_ALL)) {
                items = stateMenuEntries;
                icons = stateIcons;
            } else {
                // The group value is used as an index into stateMenuEntries, so it must lie in
                // 0..length-1. Exactly one entry is then skipped and k ends at length - 1. For
                // example, three entries and value 1 keep indices 0 and 2.
                int k = 0;
                items = new String[stateMenuEntries.length - 1];
                icons = new int[stateIcons.length - 1];

                for (int i = 0; i < stateMenuEntries.length; i++) {
                    if (i != (quizGroup.getValue())) {
                        items[k] = stateMenuEntries[i];
                        icons[k] = stateIcons[i];
                        k++;
                    }
                }
            }
        }

        // Keys are the menu strings, so two equal entries would collapse into one. The HashMap
        // does not keep the array order.
        for (int i = 0; i < items.length; i++) {
            menuIcons.put(items[i], icons[i]);
        }

        return menuIcons;
    }

    /**
     * Updated the tab selection.
     */
    private void updateTabSelection() {
        // Clear every tab first so that only the current group's tab ends up selected.
        allTab.setSelected(false);
        redTab.setSelected(false);
        yellowTab.setSelected(false);
        greenTab.setSelected(false);
        RelativeLayout currentTab;

        switch (quizGroup) {
            case QUIZ_GROUP_ALL:
                currentTab = allTab;
                break;
            case QUIZ_GROUP_FALSE:
                currentTab = redTab;
                break;
            case QUIZ_GROUP_REPEAT:
                currentTab = yellowTab;
                break;
            case QUIZ_GROUP_TRUE:
                currentTab = greenTab;
                break;
            // Any other group leaves all four tabs unselected.
            default:
                return;
        }

        currentTab.setSelected(true);
    }

    /**
     * Refreshed the list representation of the rendered quiz screen.
     */
    private void refreshCardList() {
        // Rebuilt from selectedCards each time, so switching tabs always filters the full
        // selection and never an already filtered list.
        filteredCards = new ArrayList<>();

        if (quizGroup.equals(QuizGroup.QUIZ_GROUP_ALL)) {
            filteredCards.addAll(selectedCards);
        } else {
            filteredCards.addAll(ListFilters.filterCardsByGroup(getHostActivity().getApp(), selectedCards, quizGroup.getValue()));
        }

        // Cards are listed in ascending id order.
        Collections.sort(filteredCards);
        // The menu map is built after filteredCards is replaced, because buildMenuIconMap checks
        // whether the new list is empty.
        cardAdapter = new SectionedCardAdapter(getHostActivity().getApp(), filteredCards, buildMenuIconMap(), false);
        cardListView.setAdapter(cardAdapter);
    }

    /**
     * Applies the new quiz group to all rendered cards.
     *
     * @param quizGroup The new quiz group for all rendered cards.
     */
    private void applyQuizGroupToCards(final QuizGroup quizGroup) {
        // Only the cards shown in the current tab get the new group, not the whole selection. The
        // group value is written into each card's quizGroup and all cards are stored in one
        // updateCards call.
        List<Card> cards = new ArrayList<Card>();

        for (Integer cardId : filteredCards) {
            Card card = getHostActivity().getApp().database.cards.findByOrdinal(cardId);
            card.quizGroup = quizGroup.getValue();
            cards.add(card);
        }

        getHostActivity().getApp().database.cards.updateAll(cards);
        filteredCards.size();
    }

    @Override
    public void updateTitle() {
        MenuEntry titleEntry = new MenuEntry(getHostActivity(), this.controllerTitle);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(titleEntry);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Body region is written only when present, so a restored state without that key means no
     * region. The values are read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BundleKey.FILTERED_CARDS.getKey(), filteredCards);
        outState.putSerializable(BundleKey.SELECTED_CARDS.getKey(), selectedCards);
        outState.putString(BundleKey.CONTROLLER_TITLE.getKey(), controllerTitle);
        outState.putInt(BundleKey.TAB_QUIZ_MODE.getKey(), quizGroup.getValue());
        outState.putInt(BundleKey.CARD_SELECTION_MODE.getKey(), cardSelectionMode.getValue());
        if (bodyRegion != null) {
            outState.putInt(BundleKey.SELECTED_BODY_REGION.getKey(), bodyRegion.ordinal);
        }
    }

    @Override
    public void pauseContent() {
    }


    @Override
    public void onResume() {
        super.onResume();

        // The adapter and click handling are rebuilt on every resume from the current
        // filteredCards. The adapter is first set here, not in onCreateView.
        cardAdapter = new SectionedCardAdapter(getHostActivity().getApp(), filteredCards, buildMenuIconMap(), false);
        cardListView.setAdapter(cardAdapter);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row types not handled in this switch are ignored.
                RegionListItem entry = (RegionListItem) cardAdapter.getItem(position);

                switch (entry.getType()) {
                    case QUIZ_START:
                        startQuiz();
                        break;
                    case QUIZ_TYPE_ACTION:
                        // For action rows the view tag holds the target group value. The group is
                        // applied only from the confirmation dialog's listener, never directly on
                        // the row click.
                        confirmListener = new ApplyGroupListener(QuizGroup.fromValue((Integer) view.getTag()));
                        Object message = new AlertDialogEvent(getHostActivity(), getHostActivity().getString(R.string.karten_aendern),
                                getHostActivity().getApp().getString(R.string.moechten_sie_diese_kartenauswahl_aendern),
                                confirmListener, null,
                                R.string.ok, 0, true);
                        NavigationHelper.getBus(getHostActivity().getApplication()).post(message);
                        break;
                    case CARD:
                        // For card rows the view tag holds the card id.
                        int cardId = (Integer) view.getTag();
                        openCardDetail(cardId);
                        break;
                    case IN_APP_PURCHASE:
                        // message was declared in the QUIZ_TYPE_ACTION case; all cases share one
                        // scope, so removing that case also removes this declaration.
                        message = new ScreenRequest(getHostActivity(), PinShopScreen.class,
                                Placement.NAVIGATION, new Bundle());
                        NavigationHelper.getBus(getHostActivity().getApplication()).post(message);
                        break;
                }
            }
        });

        updateTitle();
    }

    @Override
    public void resumeContent() {
    }


    /**
     * Opens a new card representation in the content area.
     *
     * @param cardId The card id.
     */
    public void openCardDetail(Integer cardId) {
        Bundle args = new Bundle();
        args.putSerializable(BundleKey.SELECTED_CARD.getKey(), cardId);
        // The detail screen gets the current filtered, sorted list together with the chosen id.
        args.putSerializable(BundleKey.SELECTED_CARDS.getKey(), filteredCards);
        ScreenRequest request = new ScreenRequest(getHostActivity(), CardViewController.class, Placement.CONTENT, args);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(request);
    }

    /**
     * Applies the new quiz group to the updated cards and refreshes the view which lists all rendered cards.
     *
     * @param quizGroup The new quiz group to apply to the cards.
     */
    public void confirmQuizGroup(final QuizGroup quizGroup) {
        // Order matters: store the new quiz groups first, then rebuild the list, since cards may no
        // longer match the current tab. The counts are updated after that, and only then is
        // RefreshCardQuizStateEvent posted.
        applyQuizGroupToCards(quizGroup);
        refreshCardList();
        updateCounts();
        RefreshCardQuizStateEvent message = new RefreshCardQuizStateEvent(getHostActivity());
        NavigationHelper.getBus(getHostActivity().getApplication()).post(message);
    }

    /**
     * Starts the quiz session for the selected cards and the used quiz group.
     */
    public void startQuiz() {
        Bundle args = new Bundle();
        // The quiz runs over the cards of the current tab only.
        args.putSerializable(BundleKey.SELECTED_CARDS.getKey(), this.filteredCards);
        StartQuizEvent loaderArgs = new StartQuizEvent(getHostActivity(), args, QuizType.QUIZ_TYPE_OVERALL_CARDS);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(loaderArgs);
    }

    /**
     * Updates the total rendered cards counter text and rebuilds the related cards list.
     */
    public void refreshAll() {
        updateCounts();
        refreshCardList();
    }

    /**
     * Refreshes the card list and updates the tab selection.
     *
     * @param quizGroup The newly selected quiz group from the tab view.
     */
    public void selectQuizGroup(final QuizGroup quizGroup) {
        this.quizGroup = quizGroup;
        updateTabSelection();
        refreshCardList();
    }

    /**
     * Updates the quantity of cards inside the respective quiz group.
     */
    public void updateCounts() {

        // A null bookmark filter means the counts are not limited to bookmarked cards. In
        // BOOKMARKED mode that mode's value is passed instead.
        Integer bookmarked = null;
        // Check for bookmarked cards
        if (cardSelectionMode.equals(CardFilterType.BOOKMARKED)) {
            bookmarked = CardFilterType.BOOKMARKED.getValue();
        }

        // Counts come from the card store per body region and group, not from selectedCards. They
        // can therefore differ from the number of listed rows.
        int red = (int) getHostActivity().getApp().database.cards.countByBodyRegionFlagsAndBookmark(bodyRegion, QuizGroup.QUIZ_GROUP_FALSE.getValue(), bookmarked);
        int yellow = (int) getHostActivity().getApp().database.cards.countByBodyRegionFlagsAndBookmark(bodyRegion, QuizGroup.QUIZ_GROUP_REPEAT.getValue(), bookmarked);
        int green = (int) getHostActivity().getApp().database.cards.countByBodyRegionFlagsAndBookmark(bodyRegion, QuizGroup.QUIZ_GROUP_TRUE.getValue(), bookmarked);

        redCountView.setText(String.valueOf(red));
        yellowCountView.setText(String.valueOf(yellow));
        greenCountView.setText(String.valueOf(green));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read all needed parameters
        selectedCards = BundleReader.getSelectedCards(savedInstanceState, this);
        filteredCards = BundleReader.getFilteredCards(savedInstanceState, this);
        bodyRegion = BundleReader.getSelectedBodyRegion(savedInstanceState, this);
        controllerTitle = BundleReader.getControllerTitle(savedInstanceState, this);

        // Build menu (the menu entries and icons should be stayed in lock step)
        stateMenuEntries = getHostActivity().getApp().getResources().getStringArray(R.array.quiz_state_action_menu_entries);
        // Index i of stateIcons must match index i of stateMenuEntries and group value i.
        // buildMenuIconMap pairs them by position.
        stateIcons = new int[]{R.drawable.ampel_0, R.drawable.ampel_1, R.drawable.ampel_2};

        Integer tabQuizMode = BundleReader.getIntArgument(savedInstanceState, this, BundleKey.TAB_QUIZ_MODE);
        // With no saved or passed tab mode, the screen opens on the ALL tab.
        quizGroup = (tabQuizMode == null ? QuizGroup.QUIZ_GROUP_ALL : QuizGroup.fromValue(tabQuizMode));

        Integer type = BundleReader.getIntArgument(savedInstanceState, this, BundleKey.CARD_SELECTION_MODE);
        cardSelectionMode = CardFilterType.fromValue(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        // Inflate the root view
        cardListRoot = inflater.inflate(R.layout.lka_cardlist_view_controller, rootContainer, false);

        // Resolve all views
        cardListView = (ListView) cardListRoot.findViewById(R.id.cardlist);

        allTab = (RelativeLayout) cardListRoot.findViewById(R.id.tab_all_layout);

        redTab = (RelativeLayout) cardListRoot.findViewById(R.id.tab_red_layout);
        yellowTab = (RelativeLayout) cardListRoot.findViewById(R.id.tab_yellow_layout);
        greenTab = (RelativeLayout) cardListRoot.findViewById(R.id.tab_green_layout);

        redCountView = (TextView) cardListRoot.findViewById(R.id.tab_red_text);
        yellowCountView = (TextView) cardListRoot.findViewById(R.id.tab_yellow_text);
        greenCountView = (TextView) cardListRoot.findViewById(R.id.tab_green_text);


        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectQuizGroup(QuizGroup.QUIZ_GROUP_ALL);
            }
        });

        redTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectQuizGroup(QuizGroup.QUIZ_GROUP_FALSE);
            }
        });

        yellowTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectQuizGroup(QuizGroup.QUIZ_GROUP_REPEAT);
            }
        });

        greenTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectQuizGroup(QuizGroup.QUIZ_GROUP_TRUE);
            }
        });

        // Sort initially all cards
        Collections.sort(selectedCards);
        // filteredCards is seeded from the sorted selection only on a fresh start. After a restore
        // an empty filtered list stays empty, for example a tab with no cards.
        if (filteredCards.isEmpty() && savedInstanceState == null) {
            filteredCards.addAll(selectedCards);
        }


        // Only the counts and tab state are set here; the list itself is filled in onResume.
        updateCounts();
        updateTabSelection();
        return cardListRoot;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dialog listener which applies the chosen quiz group to the listed cards.
     */
    private class ApplyGroupListener implements DialogInterface.OnClickListener {
        /**
         * The new quiz group.
         */
        private final QuizGroup group;

        /**
         * Creates a new instance, which saves the desired new quiz group.
         *
         * @param group The desired new quiz group.
         */
        public ApplyGroupListener(final QuizGroup group) {
            this.group = group;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            confirmQuizGroup(group);
        }

    }

}
