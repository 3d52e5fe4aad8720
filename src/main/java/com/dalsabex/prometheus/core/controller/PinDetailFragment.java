/*
 * Shows the details of one selected pin and offers actions on it: a web search for its title, a
 * list of the cards that carry that title, renaming or deleting a custom pin, moving it to another
 * pin group, and muscle data for muscle pins. onCreate reads the pin and card from the bundle,
 * onCreateView finds the views, and onResume runs resumeContent, which reloads the pin from the
 * database and then fills and wires the views. Each action either changes the database and posts
 * refresh objects on the navigation bus, or posts a route object that asks the host activity to
 * open another screen. The fields pin, card, pinTitle, muscleInfo and title are shared state:
 * reloadPin sets them, and the listeners read them later.
 */
package com.dalsabex.prometheus.core.controller;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.CardState;
import com.dalsabex.prometheus.core.model.MuscleInfo;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinGroup;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.navigation.AlertDialogEvent;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenLink;
import com.dalsabex.prometheus.core.navigation.ScreenPosition;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.navigation.DeletePinEvent;
import com.dalsabex.prometheus.core.navigation.ScreenTarget;
import com.dalsabex.prometheus.core.navigation.SelectCardEvent;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.ui.FontSize;
import com.dalsabex.prometheus.core.ui.ListFilters;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.ui.PinHelper;
import com.dalsabex.prometheus.core.ui.PinPolicies;
import com.dalsabex.prometheus.core.view.ItemListView;
import com.dalsabex.prometheus.core.view.adapter.MuscleInfoAdapter;
import com.dalsabex.prometheus.core.view.adapter.SectionedCardAdapter;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinDetailFragment extends BaseFragment {

    /**
     * The selected pin. restoreState sets it from the bundle, and reloadPin replaces it with the
     * database copy that has the same ordinal, so it must be non-null before the first resume.
     */
    private Pin pin = null;
    /**
     * The card the pin was opened on. It may be null; then the header has no card number, and the
     * custom editing and muscle sections are hidden.
     */
    private Card card = null;
    /**
     * The title record for pin.pinTitle, loaded in reloadPin. setupViews reads its pinSet to
     * decide whether to load cards.
     */
    private PinTitle pinTitle = null;
    /**
     * Loaded in reloadPin, and only when the title refers to a muscle info ordinal.
     */
    private MuscleInfo muscleInfo = null;


    /**
     * The stored title text. It serves as the header, the search term for both links and the
     * editor hint.
     */
    private CharSequence title;
    /**
     * The live text of the title editor. titleWatcher updates it, and the editor action listener
     * reads it when the user confirms.
     */
    private CharSequence newTitle;

    private RelativeLayout muscleInfoListLayout;
    private RelativeLayout customPinTitleActionsList;
    private RelativeLayout customPinActionsList;
    private RelativeLayout customPinGroupActionList;

    private TextView muscleInfoHeader;
    private TextView pincardInfoHeader;
    private TextView searchActionsHeader;
    private TextView customPinTitleActionsHeader;
    private TextView customPinActionsHeader;

    private TextView newTitleLabel;
    private EditText newTitleEditor;
    private TextView searchWikipedia;
    private TextView searchGoogle;
    private TextView giveTitle;
    private TextView deletePinButton;
    private TextView selectedPinTitle;
    private TextView changePinGroupButton;

    private ItemListView muscleInfoList;
    private ItemListView pincardInfoList;

    private DeletePinListener deletePinListener;

    /**
     * Copies every text change into newTitle, so confirming with Done or Enter reads the latest
     * typed text. The other two callbacks do nothing.
     */
    private final TextWatcher titleWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {}
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            newTitle = s;
        }
    };

    /**
     * URL prefixes read from string resources in setupViews. openSearch appends the encoded query
     * to them.
     */
    private String googleLink;
    private String wikipediaLink;

    /**
     * Focus is cleared at once, but the keyboard is hidden only after 100 ms on the editor's
     * message queue. HIDE_IMPLICIT_ONLY leaves a keyboard open if the user opened it explicitly.
     */
    private void hideKeyboard() {
        newTitleEditor.clearFocus();
        newTitleEditor.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getHostActivity().getApp().getSystemService( Context.INPUT_METHOD_SERVICE);
                // hide the softkeyboard
                inputManager.hideSoftInputFromWindow(PinDetailFragment.this.newTitleEditor.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 100);
    }

    /**
     * Reads title, card and pin, so it runs at the end of reloadPin, after they are loaded.
     */
    @Override
    public void updateTitle(){
        String titleString;
        if (card != null) {
            // With a card the header is the title, the localized card word and the card ordinal.
            // For example, title "Femur" on card 12 gives "Femur (<karte> 12) ".
            titleString = title + " (" + getHostActivity().getApp().getString(R.string.karte) + " " + card.ordinal +  ") ";
        } else {
            titleString = title.toString();
        }
        selectedPinTitle.setText(titleString);
        // The MenuEntry carries the unselected pin drawable for the pin type. It is always posted,
        // but show() is called only on X_LARGE screens when a card exists.
        MenuEntry menuEntry = new MenuEntry(getHostActivity(),"");
        int badgeId = PinHelper.getPinDrawableRes(pin.pinType, PinHelper.PinImageState.UNSELECTED);
        menuEntry.setIconResId(badgeId);
        if (getHostActivity().getApp().screenSize == FontSize.X_LARGE){
            if (card != null) {
                menuEntry.show();
            }
        }
        NavigationHelper.getBus(getHostActivity().getApplication()).post(menuEntry);
    }

    /**
     * Saves only ordinals: the pin always and the card only when present. restoreState turns them
     * back into objects through BundleReader.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt(BundleKey.SELECTED_PIN.getKey(), pin.ordinal);
        if (card!= null) {
            outState.putInt(BundleKey.SELECTED_CARD.getKey(), card.ordinal);
        }
    }
    /**
     * Nothing is paused. All content is rebuilt on the next resume instead.
     */
    @Override
    public void pauseContent() {
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Every resume reloads from the database, so changes made on other screens, such as a new
     * title, appear here.
     */
    @Override
    public void onResume(){
        super.onResume();
        resumeContent();
    }

    /**
     * Runs from onCreate before any view exists. Card and pin come from BundleReader with this
     * fragment, so reloadPin later has a pin ordinal to look up.
     */
    @Override
    public void restoreState(Bundle savedInstanceState){
        card = BundleReader.getSelectedCard(savedInstanceState, this);
        pin = BundleReader.getSelectedPin(savedInstanceState, this);
    }

    /**
     * The order matters: reloadPin must fill title and pinTitle before setupViews and the hint
     * read them.
     */
    @Override
    public void resumeContent(){
        reloadPin();
        setupViews();
        newTitleEditor.setHint(title);
        hideKeyboard();
        // For custom pins the group button shows the name of the group the database returns for
        // this pin.
        if (pin.pinType.equals(PinTypeFlag.CUSTOM)){
            PinGroup myGroup = getHostActivity().getApp().database.pinGroups.getByPin(pin);
            changePinGroupButton.setText(myGroup.name);
        }
        // Focus goes to the Google search entry, away from the title editor.
        searchGoogle.requestFocus();
    }

    /**
     * Removes the pin from its cards, builds the card route and steps back to the card while the
     * pin still exists in the database. Only after that is the pin deleted and the menu
     * refreshed. savePinTitle follows the same three routes afterwards, so change both together.
     */
    public void deletePin() {
        // Pin aus Karte loeschen
        PinHelper.removeFromPinTitle(getHostActivity().getApp(), pin);
        // wieder zur Karte wechseln
        final DeletePinEvent route = new DeletePinEvent(getHostActivity(), CardViewController.class, pin);
        // The route carries the pin while it still exists. The back step follows the post.
        NavigationHelper.getBus(getHostActivity().getApplication()).post(route);
        getHostActivity().popBackStack();
        getHostActivity().getApp().database.pins.delete(pin);
        getHostActivity().navigator.refresh();
        // card may be null here when the details were opened without a card.
        final SelectCardEvent cardUpdate = new SelectCardEvent(getHostActivity(), card);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(cardUpdate);
        // The pin group screen and the index screen are each sent a ScreenLink, in the same order
        // as at the end of savePinTitle.
        final ScreenLink pinGroupRefresh = new ScreenLink(getHostActivity(), PinGroupScreen.class);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(pinGroupRefresh);
        final ScreenLink indexRefresh = new ScreenLink(getHostActivity(), IndexController.class);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(indexRefresh);
    }

    /**
     * Re-reads the pin by its ordinal, so edits saved elsewhere replace the held object. Its title
     * is found through the pin's pinTitle ordinal.
     */
    public void reloadPin() {
        pin = getHostActivity().getApp().database.pins.getByOrdinal(pin.ordinal);
        pinTitle = getHostActivity().getApp().database.pinTitles.getByOrdinal(pin.pinTitle);
        // The title's pin set is refreshed before title text and pinSet are read here and in
        // setupViews.
        PinHelper.refreshPinSet(getHostActivity().getApp(), pinTitle);
        title = pinTitle.title;
        if (pinTitle.muscleInfo != null) {
            muscleInfo = getHostActivity().getApp().database.muscleInfos.getByOrdinal(pinTitle.muscleInfo);
        }
        // Updating the header last means it shows the freshly loaded title.
        updateTitle();
    }

    public void openSearch(int searchType, CharSequence searchedFor){
        // searchType 1 selects the Google prefix. Any other value selects Wikipedia. The searched
        // text is URL-encoded and appended directly after the prefix.
        String url = ((searchType == 1)?googleLink:wikipediaLink) + Uri.encode(String.valueOf(searchedFor));
        // The finished URL travels under "URL_TARGET" to a WebViewFragment in the content area.
        // For example, the query "M. biceps" becomes the prefix plus "M.%20biceps".
        Bundle bundle = new Bundle();
        bundle.putString("URL_TARGET", url);
        final ScreenRequest route = new ScreenRequest(getHostActivity(), WebViewFragment.class, Placement.CONTENT, bundle);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(route);
    }

    /**
     * Opens the clicked card with the pin that sits on it. All pins sharing the current title are
     * searched for one whose card equals cardId.
     */
    public void openCard(int cardId){
        // If no pin of this title lies on cardId, the current pin is used as the fallback.
        Pin localPin = pin;
        List<Pin> pins = new ArrayList<Pin>(getHostActivity().getApp().database.pins.getByTitle(pinTitle).values());
        // The loop variable hides the field pin, so the selected pin itself is never changed here.
        for (Pin pin : pins) {
            if (pin.card.intValue() == cardId) {
                localPin = pin;
                break;
            }
        }
        // The card id list comes from the chosen pin. For example, if the title has pins on cards
        // 4 and 9, a click on card 9 uses the pin on card 9.
        ArrayList<Integer> cardIds = PinHelper.getPinCardIds(getHostActivity().getApp(), localPin);
        Bundle bundle = new Bundle();
        bundle.putInt(BundleKey.SELECTED_CARD.getKey(), cardId);
        bundle.putInt(BundleKey.SELECTED_PIN_TITLE.getKey(), localPin.pinTitle);
        bundle.putSerializable(BundleKey.SELECTED_CARDS.getKey(), cardIds);

        final ScreenTarget route = new ScreenTarget(getHostActivity(), CardViewController.class, bundle);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(route);
    }


    /**
     * The pin is taken off its cards before its title changes. A given title only gains the pin in
     * its pinSet. With a null title, a title of the same name is reused and gains the custom type,
     * or a new custom one is created under the next free id and holds only this pin.
     */
    public void savePinTitle(String inputText, Pin editedPin, PinTitle title){
        // The keyboard is hidden first, because this runs from the editor's Done or Enter action.
        hideKeyboard();
        PinHelper.removeFromPinTitle(getHostActivity().getApp(), editedPin);
        PinTitle myPinTitle = title;
        if (myPinTitle != null) {
            myPinTitle.pinSet.add(editedPin.ordinal);
        }else{
            // Ueberpruefung, ob ein Pin mit diesem Namen bereits existiert
            myPinTitle = getHostActivity().getApp().database.pinTitles.getByName(inputText);
            if (myPinTitle == null) {
                myPinTitle = new PinTitle();
                myPinTitle.muscleInfo = null;
                myPinTitle.titleType = CardState.CUSTOM;
                myPinTitle.ordinal = getHostActivity().getApp().database.pinTitles.nextOrdinal();
                myPinTitle.pinSet = new ArrayList<Integer>();
                myPinTitle.pinSet.add(editedPin.ordinal);
                myPinTitle.title = inputText;
                getHostActivity().getApp().database.pinTitles.add(myPinTitle);
            } else {
                // A reused title gains the custom type, as one chosen in PinTitleSearchController does.
                myPinTitle.titleType = CardState.merge(myPinTitle.titleType, CardState.CUSTOM);
                getHostActivity().getApp().database.pinTitles.update(myPinTitle);
            }
        }
        // The pin now points to the chosen or new title by ordinal and is saved with quizState 3.
        editedPin.pinTitle = myPinTitle.ordinal;
        editedPin.quizState = 3;
        getHostActivity().getApp().database.pins.update(editedPin);
        // Rebuilds this screen from the database, so the header and card list show the new title
        // before the other screens are told to refresh.
        resumeContent();
        // refresh menu
        getHostActivity().navigator.refresh();
        final SelectCardEvent route = new SelectCardEvent(getHostActivity(), card);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(route);
        final ScreenLink pinGroupRefresh = new ScreenLink(getHostActivity(), PinGroupScreen.class);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(pinGroupRefresh);
        final ScreenLink indexRefresh = new ScreenLink(getHostActivity(), IndexController.class);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(indexRefresh);

    }

    /**
     * Deletion needs confirmation. The dialog is posted as an AlertDialogEvent with title,
     * message, OK and cancel labels. A new DeletePinListener goes in the first listener slot, and
     * the second slot is null.
     */
    public void confirmDeletePin() {
        deletePinListener = new DeletePinListener();
        Application thisApp = getHostActivity().getApp();
        final AlertDialogEvent dialog = new AlertDialogEvent(
                getHostActivity(),
                thisApp.getString(R.string.pin_entfernen),
                thisApp.getString(R.string.moechten_sie_diesen_pin_entfernen),
                deletePinListener,
                null,
                R.string.ok,
                R.string.abbrechen,
                true);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(dialog);
    }

    /**
     * Opens the title search screen, which assigns an existing title to this pin. card is
     * dereferenced in both branches, so it must be non-null here.
     */
    public void showPinEditor(){
        Bundle bundle = new Bundle();
        hideKeyboard();
        // On X_LARGE font size the ids travel in two forms. Off X_LARGE both are ints and the
        // screen opens in the content area. On X_LARGE the whole Card object is serialized and the
        // pin ordinal goes in as a boxed Integer. PinTitleSearchController must read both.
        if (getHostActivity().getApp().screenSize != FontSize.X_LARGE) {
            bundle.putInt(BundleKey.SELECTED_PIN.getKey(), pin.ordinal);
            bundle.putInt(BundleKey.SELECTED_CARD.getKey(), card.ordinal);
            final ScreenRequest route = new ScreenRequest(getHostActivity(), PinTitleSearchController.class, Placement.CONTENT, bundle);
            NavigationHelper.getBus(getHostActivity().getApplication()).post(route);
        }else{
            bundle.putSerializable(BundleKey.SELECTED_CARD.getKey(), card);
            bundle.putSerializable(BundleKey.SELECTED_PIN.getKey(), pin.ordinal);
            // On X_LARGE the screen opens as a positioned panel at point (0,0) with bottom-right
            // gravity, instead of a ScreenRequest in the content area.
            final ScreenPosition route = new ScreenPosition(getHostActivity(), PinTitleSearchController.class, new Point(0, 0), Gravity.BOTTOM | Gravity.RIGHT, bundle);
            NavigationHelper.getBus(getHostActivity().getApplication()).post(route);
        }
    }
    /**
     * Runs on every resume. It reads the link prefixes, sets the fixed texts, wires the click
     * handlers, then fills the optional sections and the card list from the state loaded by
     * reloadPin.
     */
    public void setupViews() {
        googleLink = getHostActivity().getApp().getString(R.string.link_to_google);
        wikipediaLink = getHostActivity().getApp().getString(R.string.link_to_wikipedia);
        hideKeyboard();
        // Headers

        searchActionsHeader.setText(getHostActivity().getApp().getString(R.string.links));
        muscleInfoHeader.setText(getHostActivity().getApp().getString(R.string.muskelinformationen));
        pincardInfoHeader.setText(getHostActivity().getApp().getString(R.string.pin_befindet_sich_auf));
        customPinTitleActionsHeader.setText(getHostActivity().getApp().getString(R.string.neuen_pin_titel_vergeben));
        customPinActionsHeader.setText(getHostActivity().getApp().getString(R.string.pin_entfernen));
        // Labels
        newTitleLabel.setText(getHostActivity().getApp().getString(R.string.name_custom_pin));
        searchGoogle.setText(getHostActivity().getApp().getString(R.string.pin_auf_google_suchen));
        // Both search clicks read the field title when clicked, so they use the latest loaded
        // title. 1 selects Google and 2 selects Wikipedia.
        searchGoogle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openSearch(1, title);
            }
        });

        searchWikipedia.setText(getHostActivity().getApp().getString(R.string.pin_auf_wikipedia_suchen));
        searchWikipedia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openSearch(2, title);
            }
        });

        giveTitle.setText(getHostActivity().getApp().getString(R.string.vorhandenen_titel_vergeben));
        giveTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPinEditor();
            }
        });

        deletePinButton.setText(getHostActivity().getApp().getString(R.string.diesen_pin_entfernen));
        deletePinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDeletePin();
            }
        });

        // myCards stays empty when the title's pinSet is null or empty, so the card list then has
        // no rows and no query runs.
        ArrayList<Card> myCards = new ArrayList<Card>();
        ArrayList<Integer> pinSet = pinTitle.pinSet;
        if (pinSet != null && pinSet.size() > 0) {
            // The cards are those carrying this title, filtered by the flags PinPolicies reads
            // from the app.
            myCards.addAll((getHostActivity().getApp().database.cards.loadFiltered(pinTitle, PinPolicies.readFlags(getHostActivity().getApp()))).values());
        }


        // Title editing and group changes are offered only for custom pins shown on a card.
        // Otherwise the three custom action sections are hidden.
        if (pin.pinType.equals(PinTypeFlag.CUSTOM) && card != null) {
            newTitleEditor.setMaxLines(1);
            newTitleEditor.setHint(title);
            newTitleEditor.clearFocus();
            // newTitle starts as the editor's current text, so confirming without typing still
            // reads a value.
            newTitle = newTitleEditor.getText();

            newTitleEditor.addTextChangedListener(titleWatcher);
            newTitleEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // This accepts the IME Done action or a hardware Enter key-down. event can be
                    // null for IME actions, so it is checked before use.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            event != null && event.getAction()== KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                        // The text is trimmed, and blank input saves nothing. The keyboard is
                        // still hidden and the event consumed by returning true.
                        String inputText = newTitle.toString().trim();
                        if (inputText != null) {
                            if (inputText.length() > 0) {
                                // Passing null as the title makes savePinTitle find a title by
                                // this name or create a new custom one.
                                savePinTitle(inputText, pin, null);
                            }
                        }

                        InputMethodManager inputManager = (InputMethodManager) getHostActivity().getApp().getSystemService( Context.INPUT_METHOD_SERVICE);
                        // hide the softkeyboard
                        inputManager.hideSoftInputFromWindow(newTitleEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        newTitleEditor.clearFocus();


                        return true;
                    }
                    return false;
                }
            });
            customPinGroupActionList.setVisibility(View.VISIBLE);
            changePinGroupButton.setOnClickListener(new View.OnClickListener() {
                private Map<Integer, PinGroup> groupsById;

                @Override
                public void onClick(View v) {
                    // Builds a single-choice dialog of all pin groups from the database. Each list
                    // position is mapped to its group in groupsById.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                    builder.setTitle(
                            getHostActivity().getApp().getString(R.string.custom_pin_group_change_description));
                    List<PinGroup> customPinGroups
                            = new ArrayList<PinGroup>(getHostActivity().getApp().database.pinGroups.getAll().values());

                    groupsById = new HashMap<Integer, PinGroup>();

                    int i = 0;
                    int current = 0;
                    String groupNames [] = new String[customPinGroups.size()];

                    for (PinGroup group : customPinGroups) {
                        groupNames [i] = group.name;
                        groupsById.put(i, group);
                        // This preselects the group whose ordinal equals pin.pinGroup. For
                        // example, with groups ordered A (ordinal 5) and B (ordinal 7) and
                        // pin.pinGroup 7, current is 1. If no group matches, the first entry stays
                        // preselected.
                        if (pin.pinGroup.equals(group.ordinal)) {
                            current = i;
                        }
                        i++;
                    }

                    builder.setSingleChoiceItems(groupNames, current, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            // A choice saves the pin's new group at once, closes the dialog, and
                            // resumeContent re-reads the pin so the button shows the new group
                            // name.
                            PinGroup group = groupsById.get(which);
                            pin.pinGroup = group.ordinal;
                            getHostActivity().getApp().database.pins.update(pin);
                            dialog.dismiss();
                            resumeContent();
                        }
                    });
                    // Cancel has no listener, so it only closes the dialog and leaves the pin
                    // unchanged.
                    builder.setNeutralButton(de.thieme.prometheus.LernKarten.R.string.abbrechen, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }else{
            customPinTitleActionsList.setVisibility(View.GONE);
            customPinActionsList.setVisibility(View.GONE);
            customPinGroupActionList.setVisibility(View.GONE);
        }

        // The muscle list appears only for MUSCLE pins on a card that have loaded muscle data. It
        // always has four rows: origin, beginning, function, innervation.
        if (muscleInfo != null && card != null && pin.pinType.equals(PinTypeFlag.MUSCLE)) {
            ArrayList<String> muscleInfoTexts = new ArrayList<String>();
            muscleInfoTexts.add(muscleInfo.origin);
            muscleInfoTexts.add(muscleInfo.beginning);
            muscleInfoTexts.add(muscleInfo.function);
            muscleInfoTexts.add(muscleInfo.innervation);

            muscleInfoList.setAdapter(new MuscleInfoAdapter(getHostActivity().getApp(), muscleInfoTexts));
            muscleInfoList.populate();
        }else{
            muscleInfoListLayout.setVisibility(View.GONE);
        }

        // Card ids are sorted by ListFilters before they reach the sectioned adapter.
        pincardInfoList.setAdapter(new SectionedCardAdapter(getHostActivity().getApp(),
                ListFilters.getSortedCardIds(myCards),
                new HashMap<String, Integer>(),
                true));
        pincardInfoList.populate();
        pincardInfoList.setOnItemClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each row's tag holds its card id as an Integer, which openCard needs to find the
                // matching pin.
                int cardId = ((Integer) view.getTag()).intValue();
                openCard(cardId);
            }
        });
    }

    /**
     * Pin and card are restored before any view exists, so resumeContent later has a pin to
     * reload.
     */
    @Override
    public void onCreate(Bundle previousState) {
        super.onCreate(previousState);
        restoreState(previousState);
    }

    /**
     * Inflates the layout into the inherited rootView and looks up every view the other methods
     * use. No data is filled here; resumeContent does that from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.view_pin_details, container, false);

        customPinTitleActionsList = (RelativeLayout)rootView.findViewById(R.id.custom_pintitle_actions_list);
        customPinTitleActionsHeader = (TextView)rootView.findViewById(R.id.custom_pintitle_actions_header);

        newTitleLabel = (TextView)rootView.findViewById(R.id.new_title_label);
        newTitleEditor = (EditText)rootView.findViewById(R.id.new_title_editor);
        giveTitle = (TextView)rootView.findViewById(R.id.give_title);
        // custom pin
        customPinActionsList = (RelativeLayout)rootView.findViewById(R.id.custom_pin_actions_list);
        customPinActionsHeader = (TextView)rootView.findViewById(R.id.custom_pin_actions_header);
        deletePinButton = (TextView)rootView.findViewById(R.id.delete_pin);
        customPinGroupActionList = (RelativeLayout)rootView.findViewById(R.id.custom_pin_group_action_list);
        changePinGroupButton = (TextView)rootView.findViewById(R.id.custom_pin_group_changePinGroup);

        // Muscle info
        muscleInfoListLayout = (RelativeLayout)rootView.findViewById(R.id.muscle_info_list_layout);
        muscleInfoHeader = (TextView)rootView.findViewById(R.id.muscle_info_header);
        muscleInfoList = (ItemListView)rootView.findViewById(R.id.muscle_info_list);
        pincardInfoHeader = (TextView)rootView.findViewById(R.id.pincard_info_header);
        pincardInfoList = (ItemListView)rootView.findViewById(R.id.pincard_info_list);

        // google + wikipedia
        searchActionsHeader = (TextView)rootView.findViewById(R.id.search_actions_header);
        searchWikipedia = (TextView)rootView.findViewById(R.id.search_wikipedia);
        searchGoogle = (TextView)rootView.findViewById(R.id.search_google);
        selectedPinTitle = (TextView)rootView.findViewById(R.id.selectedPinTitle);
        return rootView;
    }


    /**
     * Runs deletePin on any click it receives, without checking which button was pressed.
     * confirmDeletePin creates a new one each time.
     */
    private class DeletePinListener implements DialogInterface.OnClickListener{
        public DeletePinListener(){
        }

        public void onClick(DialogInterface dialog, int which) {
            deletePin();
        }
    }
}
