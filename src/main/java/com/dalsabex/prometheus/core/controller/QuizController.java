/*
 * Runs a quiz that asks for pins of one card or of several cards, grades each answer by pin title,
 * stores the resulting quiz levels (3 unsolved down to 0 solved), and reports prompts and progress
 * by posting events on the navigation bus. startQuiz fills selectedCardIds and picks the current
 * card. nextQuestion then draws the current pin at random from pendingPinIds, which loadPinsToAsk
 * refills from the database for the current card. checkAnswer moves the levels of every
 * same-titled pin on the card, recomputes card and overall progress and, with the automatic quiz
 * setting, schedules the next question. The per-type counters mirror the stored levels as 3 per
 * pin and 3 minus each pin's level; recountPins rebuilds them from the database and level changes
 * adjust them step by step.
 */
package com.dalsabex.prometheus.core.controller;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.model.AccessPolicy;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.model.PinTypeFlag;
import com.dalsabex.prometheus.core.navigation.Notice;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenLink;
import com.dalsabex.prometheus.core.navigation.SetQuizLabelEvent;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.navigation.ScreenSpec;
import com.dalsabex.prometheus.core.navigation.ScreenState;
import com.dalsabex.prometheus.core.navigation.ScreenTarget;
import com.dalsabex.prometheus.core.quiz.PinPromptEvent;
import com.dalsabex.prometheus.core.quiz.QuizAction;
import com.dalsabex.prometheus.core.quiz.QuizCounters;
import com.dalsabex.prometheus.core.quiz.QuizGroup;
import com.dalsabex.prometheus.core.quiz.QuizType;
import com.dalsabex.prometheus.core.ui.NavigationHelper;
import com.dalsabex.prometheus.core.ui.PinPolicies;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * startQuiz resets only the session fields; the per-type counters persist across quizzes and are
 * rebuilt only by recountPins.
 */
public class QuizController {

    private final MainActivity activity;

    /**
     * Card ordinals the quiz draws from, a single entry in single-card mode; pickRandomCard needs
     * it non-empty.
     */
    private final ArrayList<Integer> selectedCardIds;
    /**
     * Pin ordinals of the current card not yet asked this round; each ask removes one, so no pin
     * repeats until loadPinsToAsk refills the list.
     */
    private final ArrayList<Integer> pendingPinIds;

    private final Random random;

    /**
     * Replaced after every cancel because a cancelled Timer rejects new tasks; a scheduled step
     * runs only if this field still holds the instance it was scheduled on.
     */
    private Timer timer;

    private Card currentCard;
    private Pin currentPin;
    private QuizType quizType;

    /**
     * Result of the last checkAnswer; only a correct answer schedules the automatic next question.
     */
    private boolean answeredCorrectly;

    /**
     * Share of the card's possible level steps already solved, as a percentage set by
     * updateProgress.
     */
    private int cardProgress;
    private int overallProgress;

    /**
     * Per pin type, 3 for every pin; together with solvedCounts this feeds the overall progress.
     */
    private Map<PinTypeFlag, Integer> totalCounts;
    /**
     * Per pin type, the sum of 3 minus quizState over all pins, so it reaches totalCounts when
     * every pin is at level 0.
     */
    private Map<PinTypeFlag, Integer> solvedCounts;

    private boolean automaticQuiz;

    /**
     * Set by loadPinsToAsk when countMatching finds nothing and by updateProgress after the
     * card-solved notice; while it is true that notice is not posted again, until progress drops
     * below 100.
     */
    private boolean cardSolved;

    public QuizController(MainActivity activity) {
        super();
        this.activity = activity;
        this.timer = new Timer();
        this.random = new Random();
        this.quizType = QuizType.QUIZ_TYPE_SINGLE_CARD;
        this.selectedCardIds = new ArrayList<Integer>();
        this.currentCard = null;
        this.pendingPinIds = new ArrayList<Integer>();
        this.currentPin = null;
        this.answeredCorrectly = false;

        loadPreferences();

        this.cardProgress = 0;
        this.overallProgress = 0;
        this.cardSolved = false;
        this.totalCounts = new HashMap<PinTypeFlag, Integer>();
        this.solvedCounts = new HashMap<PinTypeFlag, Integer>();

        // Every default type needs a key first: the add methods unbox the stored value, and a
        // missing key would throw NullPointerException.
        for (PinTypeFlag type : PinTypeFlag.createDefaultTypes()) {
            this.totalCounts.put(type, 0);
            this.solvedCounts.put(type, 0);
        }

        recountPins();
    }

    private void loadPinsToAsk() {
        this.pendingPinIds.clear();

        Map<Integer, Pin> pins;
        AccessPolicy flags = PinPolicies.readFlags(this.activity.getApp());
        // Subtracting removes CUSTOM from the policy only because hasFlag has just reported it
        // present; this gate tests QuizCounters.counter, while the progress methods test
        // QuizCounters.total.
        if (PinTypeFlag.hasFlag(flags, PinTypeFlag.CUSTOM) && QuizCounters.counter <= 0) {
            flags = AccessPolicy.fromValue(flags.getValue() - AccessPolicy.CUSTOM.getValue());
        }

        // A card with no matching pins counts as solved; then all its pins of the allowed types
        // are asked again, otherwise only those getFiltered returns for the QUIZ_GROUP_FALSE
        // group.
        this.cardSolved = (activity.getApp().database.pins.countMatching(this.currentCard, flags)) == 0;

        if (cardSolved) {
            pins = activity.getApp().database.pins.getByCardAndType(this.currentCard, flags);
        } else {
            pins = activity.getApp().database.pins.getFiltered(this.currentCard, flags, QuizGroup.QUIZ_GROUP_FALSE.getValue());
        }

        for (Pin p : pins.values()) {
            Log.i("QuizControllerPinsToAsk", p.ordinal + ": " + this.activity.getApp().database.pinTitles.getByOrdinal(p.pinTitle).pinSet + " , " + p.pinType.getValue());
        }

        Log.i("QuizControllerPinsToAsk", pins.keySet().toString());

        // Only the map's keys, the pin ordinals, are kept; pickNextPin looks each pin up again
        // when it is asked.
        this.pendingPinIds.addAll(pins.keySet());
    }

    /**
     * Recomputes overall and card progress, posts the success notices when displayMessage is set,
     * and posts both percentages when the progress setting is on; a null card leaves cardProgress
     * at 0.
     */
    private void updateProgress(boolean displayMessage, Card card) {

        this.cardProgress = 0;

        boolean overallCompleted = updateOverallProgress();

        boolean showQuizProgress = PreferenceManager.getDefaultSharedPreferences(this.activity.getApp())
                .getBoolean(this.activity.getApp().getString(R.string.einstellungen_key_quiz_progress), false);

        if (card != null) {
            Collection<Pin> cardPins = new ArrayList<Pin>();

            AccessPolicy flags = PinPolicies.readFlags(this.activity.getApp());
            if (PinTypeFlag.hasFlag(flags, PinTypeFlag.CUSTOM) && QuizCounters.total <= 0) {
                flags = AccessPolicy.fromValue(flags.getValue() - AccessPolicy.CUSTOM.getValue());
            }

            cardPins.addAll(this.activity.getApp().database.pins.getByCardAndType(card, flags).values());
            if (!cardPins.isEmpty()) {
                Set<Integer> pinTitles = new HashSet<Integer>();
                int quizState = 0;
                int cardpinmax = 0;

                for (Pin p : cardPins) {
                    // Each title counts once, with the level of the first of its pins met in the
                    // map's iteration order; pins with levels outside 0 to 3 are skipped.
                    if (!pinTitles.contains(p.pinTitle) && p.quizState >= 0 && p.quizState <= 3) {
                        pinTitles.add(p.pinTitle);
                        quizState += p.quizState;
                    }
                }

                cardpinmax = pinTitles.size() * 3;

                // Example: three titles at levels 0, 0 and 1 give cardpinmax 9 and sum 1, so
                // 11.111 * 8 = 88.89, cast to 88. With no counted title cardpinmax is 0, 100f/0 is
                // infinity, times 0 is NaN, and the int cast yields 0.
                this.cardProgress = (int) ((100f / cardpinmax) * (cardpinmax - quizState));
            }
        }


        // This notice is not gated by cardSolved, so each displaying call posts it again while
        // overall progress is complete.
        if (overallCompleted) {
            if (displayMessage) {
                Notice notice = new Notice(this.activity, this.activity.getString(R.string.erfolg),
                        this.activity.getApp().getString(R.string.alle_karten_wurden_vollstaendig_richtig_geloest), R.string.ok);

                NavigationHelper.getBus(this.activity.getApplication()).post(notice);

                this.cardSolved = true;
            }
        } else {
            // The card notice appears once; cardSolved then holds it back until cardProgress falls
            // below 100 and the else branch clears the flag.
            if (cardProgress == 100 && !cardSolved) {
                if (displayMessage) {
                    Notice notice = new Notice(this.activity, this.activity.getString(R.string.erfolg),
                            this.activity.getApp().getString(R.string.die_karte_wurde_vollstaendig_richtig_geloest), R.string.ok);
                    NavigationHelper.getBus(this.activity.getApplication()).post(notice);

                    this.cardSolved = true;
                }
            } else {
                if (cardProgress < 100) {
                    this.cardSolved = false;
                }
            }
        }

        // The spec carries both percentages for the card view screen.
        if (showQuizProgress) {
            ScreenSpec spec = new ScreenSpec(this.activity, CardViewController.class, this.cardProgress, this.overallProgress);
            NavigationHelper.getBus(this.activity.getApplication()).post(spec);
        }

        Log.i("TotalCount", this.totalCounts.toString());
        Log.i("SolvedCount", this.solvedCounts.toString());
    }

    private void openQuizScreen() {
        // Posting goes through the UI thread, where the events change views. nextQuestion, which
        // also calls this, is handed to that thread by the automatic quiz's timer.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenLink link = new ScreenLink(activity, CardViewController.class);
                NavigationHelper.getBus(activity.getApplication()).post(link);

                Bundle bundle = new Bundle();
                // A copy, so the bundle does not share the list that startQuiz later clears.
                bundle.putSerializable(BundleKey.SELECTED_CARDS.getKey(), new ArrayList<Integer>(selectedCardIds));

                bundle.putSerializable(BundleKey.SELECTED_CARD.getKey(), currentCard.ordinal);

                bundle.putSerializable(BundleKey.QUIZ_MODE.getKey(), true);
                ScreenTarget target = new ScreenTarget(activity, CardViewController.class, bundle);
                NavigationHelper.getBus(activity.getApplication()).post(target);
            }
        });
    }

    /**
     * A correct answer moves the current pin one level toward 0, and with it every pin of the card
     * that has the same title and whose type passes the policy. Nothing changes
     * once the state is 0.
     */
    private void lowerPinLevels() {
        // Update the quiz_state of the solved pin
        int quizState = this.currentPin.quizState;

        AccessPolicy flags = PinPolicies.readFlags(this.activity.getApp());
        if (PinTypeFlag.hasFlag(flags, PinTypeFlag.CUSTOM) && QuizCounters.counter <= 0) {
            flags = AccessPolicy.fromValue(flags.getValue() - AccessPolicy.CUSTOM.getValue());
        }

        PinTitle currentTitle = this.activity.getApp().database.pinTitles.getByOrdinal(this.currentPin.pinTitle);

        // At level 0 a correct answer changes nothing, and no counters move.
        if (quizState > 0) {
            quizState--;
            this.currentPin.quizState = quizState;
            for (Pin pin : this.activity.getApp().database.pins.getByCard(this.currentCard).values()) {

                PinTitle pinTitle = this.activity.getApp().database.pinTitles.getByOrdinal(pin.pinTitle);

                // Siblings with the same title are all set to the current pin's new level, not
                // each lowered by one.
                if (currentTitle.ordinal.equals(pinTitle.ordinal)) {

                    if (PinTypeFlag.hasFlag(flags, pin.pinType)) {
                        // Counts the levels each updated pin moves, keeping solvedCounts in step
                        // with the stored states.
                        addSolvedCount(pin.pinType, pin.quizState - quizState);
                        pin.quizState = quizState;
                        this.activity.getApp().database.pins.update(pin);
                    }
                }
            }
        }
    }

    /**
     * A wrong answer moves the current pin one level toward 3 and sets every same-titled pin of
     * the card whose type passes the policy to that level; nothing changes once the state is 3.
     */
    private void raisePinLevels() {
        int quizState = this.currentPin.quizState;

        AccessPolicy flags = PinPolicies.readFlags(this.activity.getApp());
        if (PinTypeFlag.hasFlag(flags, PinTypeFlag.CUSTOM) && QuizCounters.counter <= 0) {
            flags = AccessPolicy.fromValue(flags.getValue() - AccessPolicy.CUSTOM.getValue());
        }

        PinTitle currentTitle = this.activity.getApp().database.pinTitles.getByOrdinal(this.currentPin.pinTitle);

        if (quizState < 3) {
            quizState++;
            this.currentPin.quizState = quizState;
            for (Pin pin : this.activity.getApp().database.pins.getByCard(this.currentCard).values()) {

                PinTitle pinTitle = this.activity.getApp().database.pinTitles.getByOrdinal(pin.pinTitle);

                if (currentTitle.ordinal.equals(pinTitle.ordinal)) {
                    if (PinTypeFlag.hasFlag(flags, pin.pinType)) {
                        // Negative when a pin goes up: a pin at 1 set to 2 adds -1. A sibling at 3
                        // set to 2 adds 1, since the count follows each pin's actual move.
                        addSolvedCount(pin.pinType, pin.quizState - quizState);
                        pin.quizState = quizState;
                        this.activity.getApp().database.pins.update(pin);
                    }
                }
            }
        }
    }

    /**
     * An answer is correct when the chosen pin has the current pin's title.
     */
    private boolean isCurrentTitle(PinTitle selectedTitle) {
        PinTitle currentTitle = this.activity.getApp().database.pinTitles.getByOrdinal(this.currentPin.pinTitle);

        return currentTitle.ordinal.equals(selectedTitle.ordinal);
    }

    /**
     * Draws from a fresh Random each call; selectedCardIds must not be empty, since nextInt(0)
     * throws IllegalArgumentException.
     */
    private Card pickRandomCard() {

        Random generator = new Random();

        int randomCardIndex = generator.nextInt(this.selectedCardIds.size());

        return this.activity.getApp().database.cards.findByOrdinal(this.selectedCardIds.get(randomCardIndex));
    }

    /**
     * Removes the drawn ordinal so it is not asked again this round; an empty pendingPinIds makes
     * nextInt throw IllegalArgumentException.
     */
    private Pin pickNextPin() {
        int randomIndex = this.random.nextInt(this.pendingPinIds.size());

        return this.activity.getApp().database.pins.getByOrdinal(this.pendingPinIds.remove(randomIndex));
    }

    /**
     * Only the automatic quiz setting is kept in a field; checkAnswer calls this again, so a
     * changed setting applies from the next answer on.
     */
    private void loadPreferences() {

        boolean customPin = PreferenceManager.getDefaultSharedPreferences(this.activity.getApp())
                .getBoolean(this.activity.getApp().getString(R.string.einstellungen_key_custom_pin), false);

        this.automaticQuiz = PreferenceManager.getDefaultSharedPreferences(this.activity.getApp())
                .getBoolean(this.activity.getApp().getString(R.string.einstellungen_key_automatic_quiz), false);

        boolean expertPins = PreferenceManager.getDefaultSharedPreferences(this.activity.getApp())
                .getBoolean(this.activity.getApp().getString(R.string.einstellungen_key_experten_pin), false);
    }

    private boolean updateOverallProgress() {
        AccessPolicy flags = PinPolicies.readFlags(this.activity.getApp());
        if (PinTypeFlag.hasFlag(flags, PinTypeFlag.CUSTOM) && QuizCounters.total <= 0) {
            flags = AccessPolicy.fromValue(flags.getValue() - AccessPolicy.CUSTOM.getValue());
        }

        int solvedPins = solvedCountFor(flags);

        int totalPins = totalCountFor(flags);

        this.overallProgress = (int) ((100f / totalPins) * solvedPins);

        return (totalPins > 0) && (solvedPins == totalPins);
    }

    /**
     * Resets the session fields, sets the current card from args, loads its pins and draws the
     * first pin without posting a prompt.
     */
    public void startQuiz(QuizType quizType, Bundle args) {
        this.cardSolved = false;
        this.quizType = quizType;

        this.selectedCardIds.clear();
        this.pendingPinIds.clear();

        this.currentPin = null;
        this.answeredCorrectly = false;

        switch (this.quizType) {
            case QUIZ_TYPE_SINGLE_CARD: {
                this.currentCard = this.activity.getApp().database.cards.findByOrdinal
                        (args.getInt(BundleKey.SELECTED_CARD.getKey()));

                // With one card in the list, every later random draw returns this same card.
                this.selectedCardIds.add(this.currentCard.ordinal);

                loadPinsToAsk();
                break;
            }
            case QUIZ_TYPE_OVERALL_CARDS: {
                this.selectedCardIds.addAll(args.getIntegerArrayList(BundleKey.SELECTED_CARDS.getKey()));

                this.currentCard = pickRandomCard();

                // Writes the drawn card back into the caller's bundle, so code reading args
                // afterwards sees the same card.
                args.putInt(BundleKey.SELECTED_CARD.getKey(), this.currentCard.ordinal);

                openQuizScreen();

                loadPinsToAsk();
                break;
            }
        }

        // With isStartingQuiz true, nextQuestion neither switches the card nor posts the new pin
        // event.
        nextQuestion(true);
    }

    /**
     * Drops any pending automatic step: the cancelled timer discards its scheduled task, and a
     * step already handed to the UI thread sees a different timer and skips.
     */
    public void resetTimer() {
        timer.cancel();
        timer.purge();

        timer = new Timer();
    }

    /**
     * Sums totalCounts over the default types the policy includes; solvedCountFor does the same
     * for solvedCounts.
     */
    public int totalCountFor(AccessPolicy flags) {
        int result = 0;
        for (PinTypeFlag type : PinTypeFlag.createDefaultTypes()) {
            if (PinTypeFlag.hasFlag(flags, type)) {
                result += getTotalCount(type);
            }
        }

        return result;
    }

    public int solvedCountFor(AccessPolicy flags) {
        int result = 0;
        for (PinTypeFlag type : PinTypeFlag.createDefaultTypes()) {
            if (PinTypeFlag.hasFlag(flags, type)) {
                result += getSolvedCount(type);
            }
        }

        return result;
    }

    /**
     * Rebuilds the counters from the database before switching card, then loads its pins and
     * reports progress with notices.
     */
    public void selectCard(Card card) {
        recountPins();

        this.pendingPinIds.clear();
        this.currentCard = card;

        loadPinsToAsk();
        updateProgress(true, currentCard);
    }

    /**
     * Switches card and refills the pending pins without touching counters or progress.
     */
    public void reloadPinsFor(Card card) {
        this.currentCard = card;
        loadPinsToAsk();
    }

    /**
     * Recomputes progress without notices for the card in the bundle; currentCard is left
     * unchanged.
     */
    public void restoreSelectedCard(Bundle bundle) {
        updateProgress(false, this.activity.getApp().database.cards.findByOrdinal(
                bundle.getInt(BundleKey.SELECTED_CARD.getKey())));
    }

    public void decrementSolvedCount(PinTypeFlag type) {
        this.solvedCounts.put(type, this.solvedCounts.get(type) - 1);
    }

    /**
     * Replaces the timer first, so a pending automatic step from the last answer cannot fire a
     * second question.
     */
    public void nextQuestion(boolean isStartingQuiz) {
        this.timer.cancel();
        this.timer.purge();

        this.timer = new Timer();

        Card newSelectedCard = pickRandomCard();

        // If the draw returns the current card, only the card screen link is posted and the
        // remaining pending pins stay.
        if (currentCard.ordinal.equals(newSelectedCard.ordinal)) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ScreenLink link = new ScreenLink(activity, CardViewController.class);
                    NavigationHelper.getBus(activity.getApplication()).post(link);
                }
            });
        } else {
            // On the first question a different draw is ignored, keeping the card startQuiz chose.
            if (!isStartingQuiz) {
                this.currentCard = newSelectedCard;

                openQuizScreen();

                loadPinsToAsk();
            }
        }

        // A fresh round starts once every pin was asked; if loadPinsToAsk still finds none,
        // pickNextPin throws.
        if (this.pendingPinIds.isEmpty()) {
            loadPinsToAsk();
        }

        this.currentPin = pickNextPin();

        if (!isStartingQuiz) {
            Bundle pinBundle = new Bundle();
            pinBundle.putSerializable(BundleKey.CURRENT_QUESTIONED_PIN.getKey(), this.currentPin);
            SetQuizLabelEvent presenter = new SetQuizLabelEvent(
                    activity,
                    pinBundle,
                    PinPromptEvent.SET_NEW_PIN);

            NavigationHelper.getBus(activity.getApplication()).post(presenter);
        }
    }

    public int getOverallProgress() {
        return overallProgress;
    }

    public Pin getCurrentPin() {
        return currentPin;
    }

    public int getCardProgress() {
        return cardProgress;
    }

    public int getSolvedCount(PinTypeFlag pinType) {
        return this.solvedCounts.get(pinType);
    }

    public int getTotalCount(PinTypeFlag pinType) {
        return this.totalCounts.get(pinType);
    }

    public void incrementSolvedCount(PinTypeFlag type) {
        addSolvedCount(type, 1);
    }

    /**
     * amount may be negative; the type must already be a key, or unboxing the missing value throws
     * NullPointerException.
     */
    public void addSolvedCount(PinTypeFlag type, Integer amount) {
        this.solvedCounts.put(type, this.solvedCounts.get(type) + amount);
    }

    public void addTotalCount(PinTypeFlag type, Integer amount) {
        this.totalCounts.put(type, this.totalCounts.get(type) + amount);
    }

    /**
     * Posts an inactive submenu request for the quiz card fragment of the current card, then the
     * end-quiz state for the card view.
     */
    public void openEndQuiz() {

        Bundle cardBundle = new Bundle();
        cardBundle.putInt(BundleKey.SELECTED_CARD.getKey(), currentCard.ordinal);

        ScreenRequest cardRequest = new ScreenRequest(this.activity, QuizCardFragment.class, Placement.SUBMENU, cardBundle);
        cardRequest.setActive(false);
        NavigationHelper.getBus(this.activity.getApplication()).post(cardRequest);

        ScreenState state = new ScreenState(this.activity, CardViewController.class, null, QuizAction.END_QUIZ);
        NavigationHelper.getBus(this.activity.getApplication()).post(state);
    }

    /**
     * Grades by title rather than by pin, so any pin sharing the asked pin's title counts as
     * correct.
     */
    public void checkAnswer(Pin selectedPin) {

        PinTitle selectedPinTitle = this.activity.getApp().database.pinTitles.getByOrdinal(selectedPin.pinTitle);

        this.answeredCorrectly = isCurrentTitle(selectedPinTitle);

        SetQuizLabelEvent remarkPresenter;

        if (this.answeredCorrectly) {
            remarkPresenter = new SetQuizLabelEvent(this.activity, null, PinPromptEvent.CORRECT_ANSWER);
            lowerPinLevels();
        } else {
            remarkPresenter = new SetQuizLabelEvent(this.activity, null, PinPromptEvent.WRONG_ANSWER);
            raisePinLevels();
        }

        // Runs after the level change, so the percentages and notices reflect the new levels; any
        // notice is posted before the answer remark.
        updateProgress(true, currentCard);

        NavigationHelper.getBus(this.activity.getApplication()).post(remarkPresenter);

        loadPreferences();

        // Advances automatically 3000 ms after a correct answer only. The task hands the step to
        // the UI thread, because its events change views; there a step whose timer was reset or
        // replaced in the meantime is dropped.
        if (this.automaticQuiz && this.answeredCorrectly) {
            final Timer scheduled = this.timer;
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timer == scheduled)
                                nextQuestion(false);
                        }
                    });
                }
            }, 3 * 1000);
        }
    }

    /**
     * Sets every pin in the database back to level 3, recounts, and reports progress for the
     * current card.
     */
    public void resetAllPins() {
        answeredCorrectly = false;

        Collection<Pin> pins = new ArrayList<Pin>();
        pins.addAll(this.activity.getApp().database.pins.getAll().values());
        for (Pin pin : pins) {
            pin.quizState = 3;
        }

        this.activity.getApp().database.pins.updateAll(pins);

        recountPins();

        updateProgress(true, this.currentCard);

        // Cleared after updateProgress, so the flag does not carry over from before the reset.
        this.cardSolved = false;
    }

    /**
     * Like resetAllPins, but only for the given card's pins; a null card does nothing.
     */
    public void resetCard(Card card) {
        if (card != null) {
            this.answeredCorrectly = false;

            Collection<Pin> pins = new ArrayList<Pin>();
            pins.addAll(this.activity.getApp().database.pins.getByCard(card).values());
            for (Pin pin : pins) {
                pin.quizState = 3;
            }

            this.activity.getApp().database.pins.updateAll(pins);

            recountPins();

            updateProgress(true, card);

            this.cardSolved = false;
        }
    }

    /**
     * Rebuilds both counters from every pin in the database. Example: one type with pins at levels
     * 3, 1 and 0 gives total 9 and solved 0 + 2 + 3 = 5.
     */
    public void recountPins() {
        Collection<Pin> overallPins = new ArrayList<Pin>();

        overallPins.addAll(this.activity.getApp().database.pins.getAll().values());

        for (PinTypeFlag type : PinTypeFlag.createDefaultTypes()) {
            this.totalCounts.put(type, 0);
            this.solvedCounts.put(type, 0);
        }

        for (Pin pin : overallPins) {
            addTotalCount(pin.pinType, 3);
            addSolvedCount(pin.pinType, 3 - pin.quizState);
        }
    }
}
