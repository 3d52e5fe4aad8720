/*
 * Shows a pager of cards, each with its pins, a header coloured by the card's body region, a lock
 * marker, a traffic light for the quiz group and two progress rings. onCreate calls restoreState,
 * which loads the card, its pins, the selected pin and the sorted list of card ordinals from the
 * saved state or arguments. onCreateView builds the views. onStart creates the pager adapter,
 * draws the current card and posts title and submenu requests on the NavigationHelper bus. Page
 * changes, lock and traffic-light taps, pin dialogs and progress resets reread or write the
 * database and post events on that bus. The fields card, pins, pinIndex, selectedPin, pinsVisible
 * and quizMode are shared by all of these paths, and the initial args bundle mirrors the selection
 * so that a restore can rebuild it.
 */
package com.dalsabex.prometheus.core.controller;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalsabex.prometheus.core.SettingsActivity;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.screens.arguments.DrawableTouchListener;
import com.dalsabex.prometheus.core.model.BodyRegion;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.navigation.AlertDialogEvent;
import com.dalsabex.prometheus.core.navigation.RefreshQuizTabsEvent;
import com.dalsabex.prometheus.core.navigation.ResetQuizEvent;
import com.dalsabex.prometheus.core.navigation.MenuEntry;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenBundle;
import com.dalsabex.prometheus.core.navigation.ScreenLink;
import com.dalsabex.prometheus.core.navigation.ScreenPosition;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.navigation.ScreenState;
import com.dalsabex.prometheus.core.navigation.SelectCardEvent;
import com.dalsabex.prometheus.core.quiz.QuizAction;
import com.dalsabex.prometheus.core.quiz.QuizGroup;
import com.dalsabex.prometheus.core.quiz.QuizType;
import com.dalsabex.prometheus.core.ui.FontSize;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.view.PercentageRingView;
import com.dalsabex.prometheus.core.view.PinView;
import com.dalsabex.prometheus.core.view.PinnedCardView;
import com.dalsabex.prometheus.core.view.adapter.CardPagerAdapter;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Listens for pre-draw so the tooltip layer is placed only after layout has given the header and
 * quiz box their positions. As CardShownListener it lets the adapter call updateCardView once a
 * card view exists.
 */
@SuppressLint("UseSparseArrays")
public class CardViewController extends BaseFragment implements ViewTreeObserver.OnPreDrawListener,
        CardPagerAdapter.CardShownListener {

    /**
     * The card now on screen. Most methods dereference it without a check, so restoreState must
     * set it before any view work. It is reloaded from the database on page change and on reload.
     */
    private Card card;
    /**
     * Position in pins of the pin last stepped to by selectNextPin. -1 means none, so the next
     * step starts at 0.
     */
    private int pinIndex;
    /**
     * Ordinals of the cards in the pager, sorted ascending by restoreState. Pager position p shows
     * card cardIds.get(p).
     */
    private ArrayList<Integer> cardIds;
    /**
     * The progress tooltip dialog last created. showProgressTooltip dismisses it if it is still
     * showing and then replaces it.
     */
    private Dialog tooltipDialog;

    /**
     * Region of the current card. Its RGB values colour the header.
     */
    private BodyRegion bodyRegion;

    private CardPagerAdapter cardAdapter;

    /**
     * The adapter's view for the current card. It is null while the adapter has not built that
     * view, which is why most uses check it first.
     */
    private PinnedCardView cardView;

    /**
     * Pager position to open at. restoreState sets it with indexOf, which gives -1 when the card
     * is not in cardIds. onStop and onQuizToggled copy it back from the pager.
     */
    private int cardIndex;

    /**
     * The pin whose tooltip is focused. It is null when nothing is selected, and always null in
     * quiz mode after restoreState.
     */
    private Pin selectedPin;
    /**
     * Boxed and null until restoreState sets it. updateCardView, updatePinsView and showSubmenu
     * unbox it, so calling them earlier would fail.
     */
    private Boolean pinsVisible;
    /**
     * Cached quiz flag. onStart and showSubmenu reread it from the initial args, so enterQuizMode
     * writes it there as well.
     */
    private Boolean quizMode;
    /**
     * The current card's pins, in the order the database map's values() returns them. pinIndex
     * indexes into this list.
     */
    private ArrayList<Pin> pins;
    private ViewPager cardPager;
    private TextView cardHeader;
    private RelativeLayout cardLayout;
    private ImageView lockIcon;
    private ImageView trafficLight;
    private PercentageRingView cardProgressCircle;
    private PercentageRingView overallProgressCircle;
    /**
     * Holds only the two progress rings. initViews empties it before adding them.
     */
    private RelativeLayout quizStateLayer;


    /**
     * A bookmarked value of 1 shows the ring drawable. Any other value shows loch.
     */
    private void updateLockIcon() {
        if (card.bookmarked.equals(1))
            lockIcon.setImageResource(R.drawable.ring);
        else
            lockIcon.setImageResource(R.drawable.loch);
    }

    /**
     * The progress layer is shown only when the quiz progress preference is true, and that
     * preference defaults to false. INVISIBLE keeps the layer's space in the layout.
     */
    private void updateQuizStateVisibility() {
        RelativeLayout quizLayout = (RelativeLayout) getView().findViewById(R.id.quiz_state_layer);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getHostActivity().getApp());
        boolean showQuizProgress = sharedPref.getBoolean(getHostActivity().getApp().getString(R.string.einstellungen_key_quiz_progress), false);
        if (showQuizProgress) {
            quizLayout.setVisibility(View.VISIBLE);
        } else {
            quizLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the quiz group value. The card is saved at once so the database matches the
     * traffic light.
     */
    private void setQuizGroup(QuizGroup group) {
        card.quizGroup = group.getValue();
        getHostActivity().getApp().database.cards.update(card);
    }

    /**
     * false, repeat and true map to ampel_0, ampel_1 and ampel_2. Any other quizGroup value leaves the
     * image unchanged.
     */
    private void updateTrafficLight() {
        if (card.quizGroup.equals(QuizGroup.QUIZ_GROUP_FALSE.getValue())) {
            trafficLight.setImageResource(R.drawable.ampel_0);
        } else if (card.quizGroup.equals(QuizGroup.QUIZ_GROUP_TRUE.getValue())) {
            trafficLight.setImageResource(R.drawable.ampel_2);
        } else if (card.quizGroup.equals(QuizGroup.QUIZ_GROUP_REPEAT.getValue())) {
            trafficLight.setImageResource(R.drawable.ampel_1);
        }

    }

    /**
     * Any value other than 1, such as 0, becomes 1. The row is written straight away so the icon
     * and the database agree.
     */
    private void toggleCardLock() {
        card.bookmarked = card.bookmarked == 1 ? 0 : 1;
        getHostActivity().getApp().database.cards.update(card);
    }

    /**
     * Returns the first pin in pins whose title id equals pinTitleId. It returns null when there
     * is no match or pins is empty. pinTitleId must not be null, because equals is called on it.
     */
    private Pin findPinByTitle(Integer pinTitleId) {
        for (Pin p : pins) {
            if (p.pinTitle != null && pinTitleId.equals(p.pinTitle)) {
                return p;
            }
        }
        return null;
    }

    private RelativeLayout getQuizBox() {
        return (RelativeLayout) getView().findViewById(R.id.quiz_box);
    }

    /**
     * Looked up in this fragment's view, whereas setTooltipVisible looks the same id up in the
     * host activity.
     */
    private ToolTipRelativeLayout getTooltipLayout() {
        return (ToolTipRelativeLayout) getView().findViewById(R.id.activity_main_tooltipRelativeLayout);
    }

    /**
     * Tells bus listeners that quiz tab data changed. It is posted after the database write, so
     * listeners read the new row.
     */
    private void postRefreshEvent() {
        NavigationHelper.getBus(getHostActivity().getApplication()).post(new RefreshQuizTabsEvent(getHostActivity()));
    }

    /**
     * The database is written first, then the icon is redrawn from the updated card, then
     * listeners are told.
     */
    private void onLockClicked() {
        toggleCardLock();
        updateLockIcon();
        postRefreshEvent();
    }

    // Cycles the quiz group: false -> repeat -> true -> false; any other value goes to false
    private void onTrafficLightClicked() {
        QuizGroup nextGroup = QuizGroup.QUIZ_GROUP_FALSE;
        if (card.quizGroup.equals(nextGroup.getValue())) {
            nextGroup = QuizGroup.QUIZ_GROUP_REPEAT;
        } else if (!card.quizGroup.equals(QuizGroup.QUIZ_GROUP_TRUE.getValue())) {
            if (card.quizGroup.equals(QuizGroup.QUIZ_GROUP_REPEAT.getValue())) {
                nextGroup = QuizGroup.QUIZ_GROUP_TRUE;
            } else {
                nextGroup = QuizGroup.QUIZ_GROUP_FALSE;
            }
        }
        setQuizGroup(nextGroup);
        updateTrafficLight();
        postRefreshEvent();
    }

    /**
     * The menu text is the body region's title, or "" when the region is missing. The label is the
     * ordinal padded to three digits.
     */
    @Override
    public void updateTitle() {

        MenuEntry menuEntry = new MenuEntry(getHostActivity(), getCardTitle(card));
        menuEntry.setLabel(getCardNumberText(card));
        NavigationHelper.getBus(getHostActivity().getApplication()).post(menuEntry);
    }

    /**
     * With -1 the next selectNextPin starts at the first pin.
     */
    public void resetPinIndex() {
        pinIndex = -1;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Falls back to FALSE when the initial args hold no quiz flag.
        quizMode = BundleReader.getBooleanArgument(getInitialArgs(), this, BundleKey.QUIZ_MODE, Boolean.FALSE);

        // Each start builds a new adapter. updateCardView asks that adapter for the card view, so
        // it must run after this.
        setupCardPager();
        updateCardView();

        refreshCardInfoIfNeeded();

        showSubmenu();

        // In quiz mode the quiz controller reloads its pins for the card now shown.
        if(quizMode)
            getHostActivity().quizController.reloadPinsFor(card);


    }


    /**
     * Announces the current card ordinal under SELECTED_CARD. updateCardView calls this on every
     * redraw.
     */
    public void postCardSelection(){
        Bundle bundle = new Bundle();
        bundle.putInt(BundleKey.SELECTED_CARD.getKey(), card.ordinal);

        ScreenBundle screenBundle = new ScreenBundle(getHostActivity(),this,bundle);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(screenBundle);
    }

    /**
     * Each value is written only when it is set, so restore uses BundleReader defaults for the
     * rest; for example, pin visibility defaults to TRUE.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (card != null)
            outState.putInt(BundleKey.SELECTED_CARD.getKey(), card.ordinal);
        if (selectedPin != null)
            outState.putInt(BundleKey.SELECTED_PIN.getKey(), selectedPin.ordinal);
        if (cardIds != null)
            outState.putIntegerArrayList(BundleKey.SELECTED_CARDS.getKey(), cardIds);
        if (pinsVisible != null)
            outState.putBoolean(BundleKey.PIN_VISIBILITY.getKey(), pinsVisible);
    }

    @Override
    public void pauseContent() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Set from outside. It is read only to decide whether dragging the pager ends a single-card
     * quiz.
     */
    private QuizType quizType;

    public void setQuizType(QuizType quizType) {
        this.quizType = quizType;
    }


    /**
     * Replaces any earlier adapter, so card views are rebuilt from cardIds. The pager then jumps
     * to cardIndex.
     */
    public void setupCardPager() {
        cardAdapter = new CardPagerAdapter(getHostActivity(), cardIds, this);
        cardPager.setAdapter(cardAdapter);
        cardPager.setCurrentItem(cardIndex);

    }


    /**
     * Rereads the card and pins from the database before redrawing, so changes made on other
     * screens show up.
     */
    @Override
    public void resumeContent() {

        reloadCardData();
        updateCardView();
        showSubmenu();
    }


    /**
     * Called from onCreateView. The lock icon and traffic light are only created here;
     * updateCardView attaches them to the marker layer on each redraw.
     */
    public void initViews() {

        cardLayout = (RelativeLayout) getView().findViewById(R.id.cardview_layout);
        cardHeader = (TextView) cardLayout.findViewById(R.id.card_header);

        int margin = getHostActivity().getApp().getResources().getDimensionPixelSize(R.dimen.card_top_level_elements_margin);

        RelativeLayout.LayoutParams masterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.card_header);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // No left margin keeps the lock flush with the left edge, below the header.
        params.setMargins(0, margin, margin, margin);

        lockIcon = new ImageView(getHostActivity().getApp());
        lockIcon.setLayoutParams(params);
        lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLockClicked();

            }
        });

        RelativeLayout.LayoutParams trafficLightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        trafficLightParams.addRule(RelativeLayout.BELOW, R.id.card_header);
        trafficLightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        trafficLightParams.setMargins(margin, margin+4, 10, margin);

        trafficLight = new ImageView(getHostActivity().getApp());
        trafficLight.setLayoutParams(trafficLightParams);
        trafficLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrafficLightClicked();
            }
        });
        quizStateLayer = (RelativeLayout) getView().findViewById(R.id.quiz_state_layer);
        // Clears whatever the layout or an earlier call put there, so the layer ends up holding
        // only the two rings added below.
        quizStateLayer.removeAllViews();


        // Progress circles for the current card and for all cards
        int circleSize = getHostActivity().getApp().getResources().getDimensionPixelSize(R.dimen.quiz_state_circle_radius);
        int circleMargin = getHostActivity().getApp().getResources().getDimensionPixelSize(R.dimen.quiz_state_circle_margin);
        int circleShadowOffset = getHostActivity().getApp().getResources().getDimensionPixelSize(R.dimen.quiz_state_circle_shadow_offset);
        int circleShadowWeight = getHostActivity().getApp().getResources().getDimensionPixelSize(R.dimen.quiz_state_circle_shadow_weight);

        // Shadow weight in pixels times 0.1. For example, a weight of 5 px gives an inset of 0.5.
        float circleInsetPercentage = circleShadowWeight * 0.1f;

        cardProgressCircle = new PercentageRingView(getHostActivity().getApp());
        // The card ring has no alignment rule, so it sits top-left. The overall ring below is
        // aligned to the right.
        RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(circleSize, circleSize);
        circleParams.setMargins(circleMargin, circleMargin, circleMargin, circleMargin);
        cardProgressCircle.setLayoutParams(circleParams);
        cardProgressCircle.setInsetAndShadowOffset(circleInsetPercentage, circleShadowOffset);
        cardProgressCircle.setBounds(0, 0, circleSize, circleSize);
        cardProgressCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressTooltip(false);

            }
        });
        quizStateLayer.addView(cardProgressCircle);

        overallProgressCircle = new PercentageRingView(getHostActivity().getApp());
        RelativeLayout.LayoutParams overallCircleParams = new RelativeLayout.LayoutParams(circleSize, circleSize);
        overallCircleParams.setMargins(circleMargin, circleMargin, circleMargin, circleMargin);
        overallCircleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        overallProgressCircle.setLayoutParams(overallCircleParams);
        overallProgressCircle.setInsetAndShadowOffset(circleInsetPercentage, circleShadowOffset);
        overallProgressCircle.setBounds(0, 0, circleSize, circleSize);
        overallProgressCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressTooltip(true);
            }
        });
        quizStateLayer.addView(overallProgressCircle);

        cardPager = (ViewPager) findView(R.id.card_viewpager);
        cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On a drag any selected pin is cleared. In a single-card quiz the quiz also
                // ends. sendEndQuizEvent sets quizMode to false before showSubmenu runs, so the
                // non-quiz submenu is shown.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    clearSelectedPin();
                    if (quizMode && QuizType.QUIZ_TYPE_SINGLE_CARD.equals(quizType)) {
                        sendEndQuizEvent();
                        showSubmenu();
                    }
                }
            }

            // hidePinPopup runs first, while cardView still refers to the card being left. After
            // that, every card-dependent field is rebuilt from the database for the new position.
            @Override
            public void onPageSelected(int position) {


                hidePinPopup();
                card = getHostActivity().getApp().database.cards.findByOrdinal(cardIds.get(position));
                bodyRegion = getHostActivity().getApp().database.bodyRegions.findByOrdinal(card.bodyRegion);
                updateTitle();
                updateCardView();
                cardView = cardAdapter.getCardView(card.ordinal);
                pins = new ArrayList<Pin>();
                pins.addAll(getHostActivity().getApp().database.pins.getByCard(card).values());

                // This list is only logged.
                ArrayList<Integer> allPins = new ArrayList<Integer>();
                for (Pin p : pins) {
                    allPins.add(p.ordinal);
                }
                Log.i("LKACardViewController", "allPins: " + allPins);

                showSubmenu();

            }
        });

    }


    /**
     * Both listeners share the same pinView. OK stores the pin, and Cancel removes it from the
     * card with an animation. The dialog is posted on the bus rather than shown here.
     */
    public void showAddPinDialog(PinView pinView) {
        AddPinClickListener addPinListener = new AddPinClickListener();
        CancelPinClickListener cancelAddPinClickListener = new CancelPinClickListener();
        addPinListener.setPinView(pinView);
        cancelAddPinClickListener.setPinView(pinView);

        Application app = getHostActivity().getApp();
        AlertDialogEvent dialogRequest = new AlertDialogEvent(getHostActivity(), app.getString(R.string.pin_hinzufuegen), app.getString(
                R.string.moechten_sie_diesen_pin_hinzufuegen), addPinListener, cancelAddPinClickListener,
                R.string.ok, R.string.abbrechen, false);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(dialogRequest);
    }

    /**
     * When a saved state exists, it first becomes the fragment's arguments. Each value is then
     * read through BundleReader from that state and this fragment.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            setArguments(savedInstanceState);
        }

        // The card must resolve, because pins, bodyRegion and cardIndex below dereference it.
        card = BundleReader.getSelectedCard(savedInstanceState, this);
        pins = new ArrayList<Pin>();

        pins.addAll(getHostActivity().getApp().database.pins.getByCard(card).values());
        pinIndex = -1;

        quizMode = BundleReader.getBooleanArgument(savedInstanceState, this, BundleKey.QUIZ_MODE, Boolean.FALSE);

        // Quiz mode never restores a pin selection.
        if (!quizMode) {
            Pin pin = BundleReader.getSelectedPin(savedInstanceState, this);
            Integer pinTitleId = BundleReader.getSelectedPinTitle(savedInstanceState, this);

            // A saved pin counts only if it belongs to this card. For example, a pin of card 12
            // while card 7 is restored falls through to the title lookup, which finds the first
            // pin of card 7 with that title.
            if ((pin != null && card.ordinal.equals(pin.card))) {
                selectedPin = pin;
            } else if (pinTitleId != null) {
                selectedPin = findPinByTitle(pinTitleId);
            }

            // The position comes from indexOf on pins, or is -1 when indexOf finds no match.
            if (selectedPin != null)
                pinIndex = pins.indexOf(selectedPin);
            else
                pinIndex = -1;
        } else {
            selectedPin = null;
        }

        cardIds = BundleReader.getSelectedCards(savedInstanceState, this);
        // Sorting puts the pager in ascending ordinal order, and cardIndex is taken after the
        // sort. For example, [30, 5, 12] with card 12 becomes [5, 12, 30] and cardIndex 1.
        Collections.sort(cardIds);

        bodyRegion = getHostActivity().getApp().database.bodyRegions.findByOrdinal(card.bodyRegion);
        cardIndex = cardIds.indexOf(card.ordinal);

        // Pins are shown unless the state says otherwise.
        pinsVisible = BundleReader.getBooleanArgument(savedInstanceState, this, BundleKey.PIN_VISIBILITY, Boolean.TRUE);
    }

    /**
     * Rereads the card, the selected pin, the region and the pins by ordinal. Fields still point
     * at the old objects until this runs.
     */
    public void reloadCardData() {
        card = getHostActivity().getApp().database.cards.findByOrdinal(card.ordinal);
        if (selectedPin != null)
            selectedPin = getHostActivity().getApp().database.pins.getByOrdinal(selectedPin.ordinal);
        bodyRegion = getHostActivity().getApp().database.bodyRegions.findByOrdinal(card.bodyRegion);

        pins = new ArrayList<Pin>();

        pins.addAll(getHostActivity().getApp().database.pins.getByCard(card).values());
    }

    /**
     * Only reached with a non-null cardView. The custom pin preference defaults to true. The view
     * is switched only when its state differs, and then its custom pins are refreshed.
     */
    public void updatePinsView() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getHostActivity().getApp());
        boolean showCustomPins = sharedPref.getBoolean(getHostActivity().getApp().getString(R.string.einstellungen_key_custom_pin), true);
        cardView.setShowPins(pinsVisible);

        if (cardView.areCustomPinsOn() != showCustomPins)
            cardView.setCustomPinsOnOff(showCustomPins);

        cardView.refreshCustomPins();
    }

    /**
     * quizMode must already be updated by enterQuizMode or sendEndQuizEvent. Entering quiz mode
     * resets the pin bitmaps and removes tooltips. Leaving it keeps the current page, rebuilds the
     * pager and reloads the data.
     */
    public void onQuizToggled() {
        resetPinIndex();

        if (quizMode) {
            if (cardView != null)
                cardView.reloadPinBitmaps();
            setTooltipVisible(false);

        } else {
            cardIndex = cardPager.getCurrentItem();
            setupCardPager();
            resumeContent();
        }
    }

    /**
     * pinsVisible must be set before this runs, since it is unboxed. quizMode is re-read from the
     * initial args, where the end of a quiz clears it. When it is false the submenu is
     * QuizCardFragment, otherwise QuizMenuController.
     */
    public void showSubmenu() {
        quizMode = BundleReader.getBooleanArgument(getInitialArgs(), this, BundleKey.QUIZ_MODE, Boolean.FALSE);

        Bundle bundle = getInitialArgs();

        // A missing bundle is replaced so the request always carries the card ordinal and pin
        // visibility.
        if (bundle == null)
            bundle = new Bundle();
        bundle.putInt(BundleKey.SELECTED_CARD.getKey(), card.ordinal);
        bundle.putBoolean(BundleKey.PIN_VISIBILITY.getKey(), pinsVisible);

        ScreenRequest submenuRequest = quizMode.equals(Boolean.FALSE) ?
                new ScreenRequest(getHostActivity(), QuizCardFragment.class, Placement.SUBMENU, bundle)
                : new ScreenRequest(getHostActivity(), QuizMenuController.class, Placement.SUBMENU, bundle);

        NavigationHelper.getBus(getHostActivity().getApplication()).post(submenuRequest);


    }

    /**
     * The title is posted unless the app has card info disabled.
     */
    public void refreshCardInfoIfNeeded() {

        if (getHostActivity().getApp().isCardInfoDisabled()) {
            return;
        }

        updateTitle();

    }

    /**
     * Moves the layer's top to just under the header and stretches it to the quiz box. For
     * example, a header at y 0 with height 120 puts the layer at 120, and a quiz box at y 900
     * gives a height of 780.
     */
    public void positionTooltipLayer() {

        RelativeLayout tooltipLayer = getTooltipLayout();
        float oldY = tooltipLayer.getY();
        tooltipLayer.setY(cardHeader.getY() + cardHeader.getHeight());

        int height = Math.round(getQuizBox().getY() - tooltipLayer.getY());
        tooltipLayer.getLayoutParams().height = height;

        for (int i = 0; i < tooltipLayer.getChildCount(); i++) {

            View child = tooltipLayer.getChildAt(i);

            // Shown tooltips keep their place on screen while the layer moves under them.
            if (child instanceof ToolTipView) {
                // If the layer moved from 100 to 120, a tooltip at y 300 inside it becomes 280,
                // which is the same place on screen.
                child.setY(child.getY() - (tooltipLayer.getY() - oldY));
            }
        }

    }

    /**
     * Listeners are set again on every call because each card has its own view from the adapter. A
     * selected pin is refocused only when pins are visible and the tooltip layout exists. With no
     * selection, tooltips are removed, and with a selection but hidden pins, nothing changes.
     */
    public synchronized void updateCardView() {

        cardHeader.setText(card.title);
        cardHeader.setBackgroundColor(Color.rgb(bodyRegion.colorR, bodyRegion.colorG, bodyRegion.colorB));

        cardView = cardAdapter.getCardView(card.ordinal);


        if (cardView != null) {
            cardView.setPinAddedListener(new PinnedCardView.PinAddedListener() {

                @Override
                public void onPinAdded(PinView pinView) {
                    showAddPinDialog(pinView);
                }
            });

            cardView.setPinPositionsUpdatedListener(new PinnedCardView.PinPositionsListener() {

                @Override
                public void onPinPositionsUpdated() {
                }
            });

            cardView.setCardClickedListener(new PinnedCardView.CardClickedListener() {
                @Override
                public void onCardClicked() {
                    clearSelectedPin();
                }
            });

            if (selectedPin != null && pinsVisible &&
                    rootView.getRootView().findViewById(R.id.activity_main_tooltipRelativeLayout) != null)
                cardView.focusPin(selectedPin.ordinal, false);
            else if (selectedPin == null)

                setTooltipVisible(false);

            updatePinsView();
        }

        updateLockIcon();
        updateTrafficLight();

        postCardSelection();

        updateQuizStateVisibility();

        RelativeLayout markerLayer = (RelativeLayout) getView().findViewById(R.id.quiz_state_cardmarker);

        // A view can have only one parent, and the lock and traffic light are reused across calls,
        // so they are detached here before being added again.
        markerLayer.removeAllViews();

        markerLayer.addView(lockIcon);

        markerLayer.addView(trafficLight);

        // onPreDraw removes this listener on its first run, so the tooltip layer is repositioned
        // once per redraw.
        cardLayout.getViewTreeObserver().addOnPreDrawListener(this);

    }

    /**
     * The bundle becomes both the arguments and the restored state. After a rotation the pager is
     * rebuilt; otherwise it only moves to the restored page.
     */
    public void onRestoreCard(Bundle bundle, boolean didScreenRotate) {
        hidePinPopup();


        setArguments(bundle);
        restoreState(bundle);

        if (didScreenRotate) {
            setupCardPager();
        } else {
            this.cardPager.setCurrentItem(cardIndex);
        }

        refreshCardInfoIfNeeded();
        updateCardView();

        showSubmenu();
    }

    /**
     * Also drops the pin keys from the initial args, so a later restore or restoreState does not
     * select the pin again. The initial args must not be null here.
     */
    public void clearSelectedPin() {
        setTooltipVisible(false);
        if (this.cardView != null)
            this.cardView.reloadPinBitmaps();

        selectedPin = null;

        if (getInitialArgs().containsKey(BundleKey.SELECTED_PIN.getKey())) {
            getInitialArgs().remove(BundleKey.SELECTED_PIN.getKey());
        }

        if (getInitialArgs().containsKey(BundleKey.SELECTED_PIN_TITLE.getKey())) {
            getInitialArgs().remove(BundleKey.SELECTED_PIN_TITLE.getKey());
        }

    }

    public void hidePinPopup() {
        if (cardView != null)
            cardView.cancelAnimation();
    }

    public CardPagerAdapter getCardPagerAdapter() {
        return this.cardAdapter;
    }

    /**
     * cardView must be set. The pins list is left unchanged.
     */
    public void removePinFromCard(Pin pin) {
        this.cardView.removePin(pin);
    }

    /**
     * Steps through the pins and wraps around. With 3 pins the index runs 0, 1, 2, 0, and from -1
     * it starts at 0. Pins hidden by the custom or expert preference are skipped by calling this
     * method again, at most once per pin, so a card without shown pins selects nothing.
     */
    public void selectNextPin() {
        selectNextPin(pins.size());
    }

    /**
     * triesLeft starts at the number of pins and drops by one per skipped pin.
     */
    private void selectNextPin(int triesLeft) {
        // Stops when pins are hidden, when visibility is not yet set, or when every pin has been
        // tried.
        if (pinsVisible == null || !pinsVisible.equals(Boolean.TRUE) || triesLeft <= 0) {
            return;
        }

        pinIndex = pinIndex < pins.size() - 1 ? pinIndex + 1 : 0;

        if (pinIndex < 0)
            pinIndex = 0;

        Pin pin = pins.get(pinIndex);

        // A custom pin is skipped when the custom pin preference is off, and an expert pin when
        // the expert pin preference is off. Both preferences default to
        // SettingsActivity.SYSTEMDEFAULT_SHOW_PINS.
        if (pin.pinType.equals(PinTypeFlag.CUSTOM)
                && !PreferenceManager.getDefaultSharedPreferences(
                getHostActivity().getApp()).getBoolean(
                getHostActivity()
                        .getApp()
                        .getString(
                                R.string.einstellungen_key_custom_pin),
                SettingsActivity.SYSTEMDEFAULT_SHOW_PINS)
                || (pin.pinType.equals(PinTypeFlag.EXPERT) && !PreferenceManager
                .getDefaultSharedPreferences(
                        getHostActivity().getApp()).getBoolean(
                        getHostActivity()
                                .getApp().getString(
                                        R.string.einstellungen_key_experten_pin),
                        SettingsActivity.SYSTEMDEFAULT_SHOW_PINS))) {

            selectNextPin(triesLeft - 1);

        } else {
            // A shown pin is focused in the card view with true as the second argument.
            cardView.focusPin(pin.ordinal, true);
        }


    }

    /**
     * Builds a small dialog whose text is the chosen ring's percentage followed by "%". Its button
     * opens a reset confirmation for this card or for all cards and then closes the tooltip.
     * Touching the label's drawable also closes it.
     */
    public void showProgressTooltip(boolean isOverallProgress) {

        LayoutInflater inflater = (LayoutInflater) getHostActivity().getApp()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View tooltipLayout = inflater.inflate(R.layout.view_quiz_tooltip_item,
                null);

        TextView label = ((TextView) tooltipLayout.findViewById(R.id.label));

        String txt;

        if (!isOverallProgress) {
            txt = getHostActivity().getApp().getString(
                    R.string.erfolg_bei_dieser_karte) + " " + cardProgressCircle.getPercentage() + "%";
        } else {
            txt = getHostActivity().getApp().getString(
                    R.string.erfolg_bei_allen_karten) + " " + overallProgressCircle.getPercentage() + "%";

        }

        label.setText(txt);
        Button button = (Button) tooltipLayout.findViewById(R.id.restore_button);

        button.setText(getHostActivity().getApp().getString(R.string.zuruecksetzen));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogEvent resetDialog = null;

                if (!isOverallProgress)
                    resetDialog = new AlertDialogEvent(getHostActivity()
                            , getHostActivity().getString(R.string.quiz_zuruecksetzen),
                            getHostActivity().getApp().getString(R.string.das_quiz_fuer_diese_karte_wird_zurueckgesetzt),
                            new ResetCardClickListener(), null, R.string.ok, 0, true);
                else
                    resetDialog = new AlertDialogEvent(getHostActivity()
                            , getHostActivity().getString(R.string.quiz_zuruecksetzen),
                            getHostActivity().getApp().getString(R.string.das_quiz_fuer_alle_karten_wird_zurueckgesetzt),
                            new ResetAllCardsClickListener(), null, R.string.ok, 0, true);

                // The confirmation is posted on the bus with no negative listener, and the tooltip
                // is dismissed right after.
                NavigationHelper.getBus(getHostActivity().getApplication()).post(resetDialog);
                tooltipDialog.dismiss();
            }
        });

        tooltipLayout.setOnTouchListener(new DrawableTouchListener(label) {
            @Override
            public boolean onDrawableTouch(final MotionEvent event, boolean rightside) {
                tooltipDialog.dismiss();

                return true;
            }

        });


        // Any tooltip still showing is dismissed, so only one is on screen at a time.
        if (tooltipDialog != null) {
            if (tooltipDialog.isShowing()) {
                tooltipDialog.dismiss();
            }

        }
        tooltipDialog = new Dialog(getHostActivity());
        tooltipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tooltipDialog.setContentView(tooltipLayout);

        WindowManager.LayoutParams wmlp = tooltipDialog.getWindow().getAttributes();

        wmlp.x = 0;
        // Both rings have equal margins and no vertical rule, so the card ring's top serves as the
        // dialog's y for either one.
        wmlp.y = cardProgressCircle.getTop();

        tooltipDialog.getWindow().setAttributes(wmlp);

        // Not touch modal lets touches outside the dialog reach the window behind. Watching
        // outside touches delivers them as ACTION_OUTSIDE to the handler below.
        tooltipDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        tooltipDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        tooltipDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        tooltipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                tooltipDialog.dismiss();
            }
        });
        tooltipDialog.getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                    tooltipDialog.dismiss();
                // Returning false leaves the touch to normal handling after the outside check.
                return false;
            }
        });


        tooltipDialog.show();
    }


    /**
     * Fills in cardView and its listeners once the adapter has built the view, which it may not
     * have done when updateCardView first ran.
     */
    @Override
    public void onCardShown() {

        updateCardView();
    }

    public String getCardTitle(final Card card) {
        BodyRegion bodyRegion = getHostActivity().getApp().database.bodyRegions.findByOrdinal(card.bodyRegion);

        return bodyRegion != null ? bodyRegion.title : "";
    }

    /**
     * For example, ordinal 7 gives "007", and 1234 stays "1234".
     */
    public String getCardNumberText(final Card card) {
        return String.format("%03d", card.ordinal);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView and onStart, so card, pins and cardIds exist when the pager is
        // built.
        restoreState(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews finds its children through getView, so the root view is set first.
        setRootView(inflater.inflate(R.layout.lka_card_view_controller, container, false));

        initViews();

        return getView();
    }

    public void enablePinsVisible() {

        if (cardView != null)
            cardView.setShowPins(true);

        // The field is set even when there is no card view yet, so the next updatePinsView applies
        // it.
        pinsVisible = true;
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();

        pauseContent();

        // Detaches the callbacks so the card view no longer calls into this fragment.
        if (cardView != null) {
            cardView.setPinAddedListener(null);
            cardView.setFlingGestureListener(null);
            cardView.setPinPositionsUpdatedListener(null);
            cardView.setCardClickedListener(null);
        }
        removePreDrawListener();


    }

    /**
     * Does nothing outside quiz mode. Otherwise it posts END_QUIZ for this screen before clearing
     * the local flag.
     */
    private void sendEndQuizEvent() {
        if (quizMode) {
            ScreenState endQuizRequest = new ScreenState(getHostActivity(), CardViewController.class, null,
                    QuizAction.END_QUIZ);
            NavigationHelper.getBus(getHostActivity().getApplication()).post(endQuizRequest);
            quizMode = Boolean.FALSE;
        }
    }


    /**
     * The flag goes into the initial args because showSubmenu and onStart reread it from there.
     * Without this, the next submenu would be the non-quiz one.
     */
    public void enterQuizMode() {
        if (cardView != null)
            cardView.resetZoom(true);

        quizMode = Boolean.TRUE;
        getInitialArgs().putBoolean(BundleKey.QUIZ_MODE.getKey(), quizMode);
        resetPinIndex();
    }


    /**
     * Does nothing until pinsVisible is set, and needs a non-null cardView. Hiding with a
     * selection removes tooltips and resets the bitmaps; showing again refocuses the selected pin.
     * The new value is kept in the initial args for restores.
     */
    public void togglePinsVisibility() {


        if (pinsVisible != null) {
            cardView.setShowPins(!pinsVisible);
            pinsVisible = !pinsVisible;

            if (selectedPin != null) {
                if (!pinsVisible && selectedPin != null) {
                    setTooltipVisible(false);
                    cardView.reloadPinBitmaps();
                } else {
                    cardView.focusPin(selectedPin.ordinal, false);
                }
            }


            getInitialArgs().putBoolean(BundleKey.PIN_VISIBILITY.getKey(), this.pinsVisible);
        }

    }

    private void removePreDrawListener() {
        cardLayout.getViewTreeObserver().removeOnPreDrawListener(this);
    }

    /**
     * Runs once per registration, because the listener removes itself. Returning false cancels
     * this drawing pass, so the next frame is drawn with the layer already moved.
     */
    @Override
    public boolean onPreDraw() {

        removePreDrawListener();
        positionTooltipLayer();

        return false;
    }

    /**
     * setPinView must be called before the dialog is shown. On OK the pin is inserted into the
     * database and the local list, the card update is posted, and then links to PinGroupScreen and
     * IndexController are posted in that order.
     */
    private class AddPinClickListener implements DialogInterface.OnClickListener {
        private PinView pinView;

        public AddPinClickListener() {
        }

        public void setPinView(PinView pinView) {
            this.pinView = pinView;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
            getHostActivity().getApp().database.pins.insert(pinView.getLKAPin());
            pins.add(pinView.getLKAPin());
            postUpdateCardEvent();
            ScreenLink sl = new ScreenLink(getHostActivity(), PinGroupScreen.class);
            NavigationHelper.getBus(getHostActivity().getApplication()).post(sl);
            sl = new ScreenLink(getHostActivity(), IndexController.class);
            NavigationHelper.getBus(getHostActivity().getApplication()).post(sl);

        }
    }

    /**
     * Posts a SelectCardEvent carrying the current card object.
     */
    public void postUpdateCardEvent() {
        SelectCardEvent settingsRoute = new SelectCardEvent(getHostActivity(), card);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(settingsRoute);
    }

    /**
     * On cancel, the unconfirmed pin is animated off the card and nothing is written to the
     * database.
     */
    private class CancelPinClickListener implements DialogInterface.OnClickListener {

        private PinView pinView;

        public CancelPinClickListener() {
        }

        public void setPinView(PinView pinView) {
            this.pinView = pinView;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            cardView.removePinWithAnimation(pinView);
        }
    }


    /**
     * Only sets the rings. showProgressTooltip later reads each ring's percentage for its text.
     */
    public void updateQuizProgress(int percentForCurrentCard, int overallPercent) {

        Log.i("LKAViewCntrProgress", "quizProgress : " + percentForCurrentCard + ", overallProgress : " + overallPercent);

        cardProgressCircle.setCorrectAnswersInPercentage(percentForCurrentCard);
        overallProgressCircle.setCorrectAnswersInPercentage(overallPercent);
    }

    /**
     * On non-X_LARGE screens the pin detail opens as a content screen. On X_LARGE it opens at the
     * pin's screen location rounded to whole pixels, for example (120.6, 45.4) to (121, 45),
     * anchored top-left.
     */
    public void openPinDetail(final PinView pinView) {
        cardView.cancelAnimation();
        resetPinIndex();

        this.runOnUi(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();

                if (getHostActivity().getApp().screenSize != FontSize.X_LARGE) {

                    bundle.putInt(BundleKey.SELECTED_PIN.getKey(), pinView.getLKAPin().ordinal);
                    bundle.putInt(BundleKey.SELECTED_CARD.getKey(), card.ordinal);
                    ScreenRequest sr = new ScreenRequest(getHostActivity(), PinDetailFragment.class, Placement.CONTENT, bundle);
                    NavigationHelper.getBus(getHostActivity().getApplication()).post(sr);
                } else {
                    PointF pinCoordinates = pinView.getScreenLocation();
                    Point pinPoint = new Point(Math.round(pinCoordinates.x), Math.round(pinCoordinates.y));
                    bundle.putInt(BundleKey.SELECTED_CARD.getKey(), card.ordinal);
                    bundle.putInt(BundleKey.SELECTED_PIN.getKey(), pinView.getLKAPin().ordinal);
                    ScreenPosition screenPosition = new ScreenPosition(getHostActivity(), PinDetailFragment.class,
                            new Point(pinPoint.x, pinPoint.y), Gravity.TOP | Gravity.LEFT, bundle);
                    NavigationHelper.getBus(getHostActivity().getApplication()).post(screenPosition);
                }
            }
        });
    }

    /**
     * On X_LARGE the question screen is anchored bottom-right and raised by button size plus
     * margin. For example, 80 and 16 px give y 96. Other screens open it as a content screen.
     */
    public void openQuizDetail() {
        this.runOnUi(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();

                bundle.putInt(BundleKey.SELECTED_CARD.getKey(), card.ordinal);

                if (getHostActivity().getApp().screenSize != FontSize.X_LARGE) {
                    bundle.putInt(BundleKey.SELECTED_CARD.getKey(), card.ordinal);
                    ScreenRequest sl = new ScreenRequest(getHostActivity(), QuestionAnswerFragment.class, Placement.CONTENT, bundle);
                    NavigationHelper.getBus(getHostActivity().getApplication()).post(sl);

                } else {
                    int size = host.getResources().getDimensionPixelSize(R.dimen.quiz_button_total_size);
                    int margin = host.getResources().getDimensionPixelSize(R.dimen.quiz_button_margin);
                    bundle.putSerializable(BundleKey.SELECTED_CARD.getKey(), card.ordinal);
                    ScreenPosition screenPosition = new ScreenPosition(getHostActivity(), QuestionAnswerFragment.class, new Point(0, size + margin), Gravity.BOTTOM | Gravity.RIGHT, bundle);
                    NavigationHelper.getBus(getHostActivity().getApplication()).post(screenPosition);
                }
            }
        });
    }

    /**
     * args are passed on unchanged. On X_LARGE the offset is the button size only, without the
     * margin used by openQuizDetail.
     */
    public void openCardDetail(final Bundle args) {
        this.runOnUi(new Runnable() {
            @Override
            public void run() {


                if (getHostActivity().getApp().screenSize != FontSize.X_LARGE) {

                    ScreenRequest sl = new ScreenRequest(getHostActivity(), ExtraInfoFragment.class, Placement.CONTENT, args);
                    NavigationHelper.getBus(getHostActivity().getApplication()).post(sl);
                } else {
                    int size = host.getResources().getDimensionPixelSize(R.dimen.quiz_button_total_size);
                    ScreenPosition screenPosition = new ScreenPosition(getHostActivity(), ExtraInfoFragment.class, new Point(0, size), Gravity.BOTTOM | Gravity.RIGHT, args);
                    NavigationHelper.getBus(getHostActivity().getApplication()).post(screenPosition);
                }
            }
        });
    }


    /**
     * Ignored when the pin belongs to another card. The pin id, and the title id where the title
     * exists, are kept in the initial args so a restore selects the pin again.
     */
    public void selectPin(final Pin pin, Bundle args) {
        setTooltipVisible(false);
        if (pin.card.equals(this.card.ordinal)) {
            PinTitle pinTitle = getHostActivity().getApp().database.pinTitles.getByOrdinal(pin.pinTitle);
            // The returned view is the one whose tooltip is shown and made clickable below.
            final PinView pinView = cardAdapter.getCardView(card.ordinal).selectPinsOfTitle(pin);

            selectedPin = pin;
            // Kept in step with the selection so selectNextPin continues from this pin.
            pinIndex = pins.indexOf(selectedPin);
            Bundle templateBundle = getInitialArgs();

            if (templateBundle == null) {
                templateBundle = new Bundle();
            }


            templateBundle.putInt(BundleKey.SELECTED_PIN.getKey(), pin.ordinal);
            if (pinTitle != null)
                templateBundle.putInt(BundleKey.SELECTED_PIN_TITLE.getKey(), pinTitle.ordinal);
            setArguments(templateBundle);

            pinView.showTooltip(true);

            // The tooltip view can be null after showTooltip, so the click listener is attached
            // only when it exists.
            if (pinView.getToolTipView() != null) {
                pinView.getToolTipView().setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

                    @Override
                    public void onToolTipViewClicked(ToolTipView toolTipView) {

                        openPinDetail(pinView);
                    }
                });
            }
        }
    }

    /**
     * commit writes the last opened card ordinal synchronously. The pager position is kept so a
     * later setupCardPager reopens the same page.
     */
    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getHostActivity()).edit()
                .putInt(getHostActivity().getApp().getString(R.string.einstellungen_key_last_opened_card_ordinal), card.ordinal)
                .commit();

        cardIndex = cardPager.getCurrentItem();
    }

    /**
     * Posts a single-card reset for the current card.
     */
    private class ResetCardClickListener implements DialogInterface.OnClickListener {
        public ResetCardClickListener() {
        }


        @Override
        public void onClick(DialogInterface dialog, int which) {

            ResetQuizEvent ql = new ResetQuizEvent(getHostActivity(), QuizType.QUIZ_TYPE_SINGLE_CARD, card);
            NavigationHelper.getBus(getHostActivity().getApplication()).post(ql);
        }
    }

    /**
     * Posts a reset over all cards. The current card is passed as well.
     */
    private class ResetAllCardsClickListener implements DialogInterface.OnClickListener {
        public ResetAllCardsClickListener() {
        }


        @Override
        public void onClick(DialogInterface dialog, int which) {
            ResetQuizEvent ql = new ResetQuizEvent(getHostActivity(), QuizType.QUIZ_TYPE_OVERALL_CARDS, card);
            NavigationHelper.getBus(getHostActivity().getApplication()).post(ql);
        }
    }

    /**
     * Rereads the card but redraws only the traffic light, so the lock icon and header keep what
     * they last showed.
     */
    public void refreshCardState() {

        card = getHostActivity().getApp().database.cards.findByOrdinal(card.ordinal);
        updateTrafficLight();
    }

    /**
     * Looks up the layout in the host activity and does nothing when it is absent. Hiding removes
     * every tooltip the layer holds.
     */
    public void setTooltipVisible(boolean show) {
        ToolTipRelativeLayout tooltipLayer = (ToolTipRelativeLayout) getHostActivity().findViewById(R.id.activity_main_tooltipRelativeLayout);
        if (tooltipLayer != null && !show) {
            // A tooltip removed before its first frame would leave its pre-draw listener behind.
            for (int i = 0; i < tooltipLayer.getChildCount(); i++) {
                if (tooltipLayer.getChildAt(i) instanceof ToolTipView) {
                    tooltipLayer.getViewTreeObserver().removeOnPreDrawListener((ToolTipView) tooltipLayer.getChildAt(i));
                }
            }
            tooltipLayer.removeAllViews();
        }

    }

}
