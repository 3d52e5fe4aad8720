package com.dalsabex.prometheus.core.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.TestApp;
import com.dalsabex.prometheus.core.controller.QuizCardFragment;
import com.dalsabex.prometheus.core.controller.QuizMenuController;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.RegionListItem;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.view.ItemListView;
import com.dalsabex.prometheus.core.view.PercentageRingView;
import com.dalsabex.prometheus.core.view.PinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The quiz as the user runs it on the sample content: card 36 carries two ordinary pins titled
 * Clavicula (1, 2), an expert pin (3, hidden by default) and a muscle pin (4); card 37 of the same
 * region carries the ordinary pins 5 (Clavicula) and 6 (Humerus); cards 1 and 2 one pin each.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /** The dialog of the cold start's licence refusal, which stays open behind the licence. */
    private AlertDialog licence;

    @Test
    public void theCardSubmenuStartsASingleCardQuizWhoseBarAsksForAPinTitle() throws Exception {
        MainActivity activity = start();

        click(activity, R.id.quiz_button_quiz_start);

        assertEquals(36, (int) asked(activity).card);
    }

    @Test
    public void theListsStartQuizRowShowsACardOfTheCurrentTabInQuizMode() throws Exception {
        MainActivity activity = start();
        // Card 36 turns yellow by its traffic light, so the red tab of its region holds card 37 only.
        ((ViewGroup) activity.findViewById(R.id.quiz_state_cardmarker)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        startRegionQuiz(activity, R.id.tab_red_layout);

        assertEquals(37, shownCard(activity));
        assertEquals(37, (int) asked(activity).card);
    }

    @Test
    public void aTappedPinIsScoredByItsTitleSavedAndShownOnTheBar() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.quiz_button_quiz_start);
        askClavicula(activity);

        // The other Clavicula pin is right too; both pins of the title go one level down.
        tap(activity, asked(activity).ordinal == 1 ? 2 : 1);
        assertEquals(activity.getColor(R.color.quiz_answer_success), barColour(activity));
        assertEquals(2, state(activity, 1));
        assertEquals(2, state(activity, 2));
        // One level of two titles: (100 / 6) * 1; two levels of 21 over the 7 quizzed pins of all cards.
        assertEquals(16, activity.quizController.getCardProgress());
        assertEquals(9, activity.quizController.getOverallProgress());

        // The muscle pin is of another title: wrong, and the asked title goes up again.
        tap(activity, 4);
        assertEquals(activity.getColor(R.color.quiz_answer_failed), barColour(activity));
        assertEquals(3, state(activity, 1));
        assertEquals(3, state(activity, 2));
        assertEquals(3, state(activity, 4));
        assertEquals(0, activity.quizController.getCardProgress());
        assertEquals(0, activity.quizController.getOverallProgress());
    }

    @Test
    public void theProgressCountsTheLevelsEachPinOfTheTitleMoves() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.quiz_button_quiz_start);
        askClavicula(activity);
        int other = asked(activity).ordinal == 1 ? 2 : 1;

        // The other Clavicula pin stands at another level; a right answer puts both at 2.
        level(activity, other, 1);
        tap(activity, other);
        assertEquals(9, activity.quizController.getOverallProgress());

        // A wrong answer puts both back at 3.
        level(activity, other, 0);
        tap(activity, 4);
        assertEquals(0, activity.quizController.getOverallProgress());
    }

    @Test
    public void aSolvedCardShowsTheSuccessDialogAndAsksTwiceBeforeItsQuizIsResetAndStarted() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.quiz_button_quiz_start);

        AlertDialog success = solveCard36(activity);
        assertEquals(activity.getString(R.string.die_karte_wurde_vollstaendig_richtig_geloest), shadowOf(success).getMessage().toString());
        clickOk(success);
        assertQuizEnded(activity);

        // Every other card solved as well; cancelling the first question leaves things as they are.
        List<Pin> others = new ArrayList<>();
        for (Pin pin : activity.getApp().database.pins.getAll().values()) {
            if (pin.card != 36) {
                pin.quizState = 0;
                others.add(pin);
            }
        }
        activity.getApp().database.pins.updateAll(others);
        click(activity, R.id.quiz_button_quiz_start);
        assertEquals(activity.getString(R.string.quiz_auf_karte_geloest_msg), shadowOf(lastDialog()).getMessage().toString());
        lastDialog().cancel();
        assertTrue(activity.navigator.getQuizBoxFragment() instanceof QuizCardFragment);

        click(activity, R.id.quiz_button_quiz_start);
        clickOk(lastDialog());
        assertEquals(activity.getString(R.string.das_quiz_fuer_diese_karte_wird_zurueckgesetzt), shadowOf(lastDialog()).getMessage().toString());
        clickOk(lastDialog());
        assertEquals(3, state(activity, 1));
        assertEquals(3, state(activity, 4));
        assertEquals(0, activity.quizController.getCardProgress());
        asked(activity);

        success = solveCard36(activity);
        assertEquals(activity.getString(R.string.alle_karten_wurden_vollstaendig_richtig_geloest), shadowOf(success).getMessage().toString());
        assertEquals(100, activity.quizController.getOverallProgress());
    }

    @Test
    public void theNextButtonAsksAnotherPinAndTheAutomaticQuizMovesOnAfterARightAnswer() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.quiz_button_quiz_start);
        Pin first = asked(activity);
        tap(activity, first.ordinal == 4 ? 1 : 4);

        click(activity, R.id.next_question_button);
        Pin next = asked(activity);
        assertNotEquals(first.ordinal, next.ordinal);
        assertFalse(activity.findViewById(R.id.quiz_menu).getBackground() instanceof ColorDrawable);

        setting(activity, R.string.einstellungen_key_automatic_quiz);
        tap(activity, next.ordinal);
        // The timer runs on the clock of the machine.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(next.ordinal, asked(activity).ordinal);
    }

    @Test
    public void anOverallQuizScoresByTitleMovesOnToAnotherCardAndBackEndsItOnTheShownCard() throws Exception {
        MainActivity activity = start();
        startRegionQuiz(activity, R.id.tab_all_layout);
        int startCard = shownCard(activity);

        // Humerus asked on card 37, whose Clavicula pin is of the same type.
        for (int i = 0; i < 60 && !(shownCard(activity) == 37 && asked(activity).ordinal == 6); i++) {
            click(activity, R.id.next_question_button);
        }
        tap(activity, 5);
        assertEquals(activity.getColor(R.color.quiz_answer_failed), barColour(activity));
        tap(activity, 6);
        assertEquals(activity.getColor(R.color.quiz_answer_success), barColour(activity));
        assertEquals(2, state(activity, 6));
        assertEquals(3, state(activity, 5));

        for (int i = 0; i < 60 && shownCard(activity) == startCard; i++) {
            click(activity, R.id.next_question_button);
        }
        int shown = shownCard(activity);
        assertNotEquals(startCard, shown);
        assertEquals(shown, (int) asked(activity).card);

        // Back gives the submenu of the shown card: card 36 offers its hint, card 37 its question.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertQuizEnded(activity);
        assertEquals(shown == 36 ? R.drawable.klinischer_hinweis_white : R.drawable.frage_white,
                shadowOf(((ImageView) activity.findViewById(R.id.quiz_button_information)).getDrawable()).getCreatedFromResId());

        // A swipe to the other card keeps the card submenu.
        ViewPager pager = pager(activity);
        pager.setCurrentItem(pager.getCurrentItem() == 0 ? 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.navigator.getQuizBoxFragment() instanceof QuizCardFragment);

        // The pager keeps the list's two cards when a quiz of one card starts.
        click(activity, R.id.quiz_button_quiz_start);
        assertEquals(shownCard(activity), (int) asked(activity).card);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void theCloseButtonAndASwipeEndTheQuizAndLaterTapsAreNotScored() throws Exception {
        MainActivity activity = start();
        setting(activity, R.string.einstellungen_key_automatic_quiz);
        click(activity, R.id.quiz_button_quiz_start);
        tap(activity, asked(activity).ordinal);
        Pin asked = activity.quizController.getCurrentPin();

        click(activity, R.id.close_quiz_button);

        // The automatic next question of the right answer is dropped with the quiz.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked.ordinal, activity.quizController.getCurrentPin().ordinal);
        assertQuizEnded(activity);

        // A swipe just after the timer handed its step to the screen drops that step as well.
        click(activity, R.id.quiz_button_quiz_start);
        tap(activity, asked(activity).ordinal);
        asked = activity.quizController.getCurrentPin();
        Thread.sleep(3300);
        pager(activity).beginFakeDrag();
        pager(activity).endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asked.ordinal, activity.quizController.getCurrentPin().ordinal);
        assertQuizEnded(activity);
    }

    @Test
    public void theRingsShowTheProgressOfThisAndAllCardsAndTheirTooltipsResetIt() throws Exception {
        ActivityController<MainActivity> controller = TestApp.startBehindLicence();
        MainActivity activity = controller.get();
        licence = ShadowAlertDialog.getLatestAlertDialog();
        View layer = activity.findViewById(R.id.quiz_state_layer);
        assertEquals(View.INVISIBLE, layer.getVisibility());
        click(activity, R.id.quiz_button_quiz_start);
        askClavicula(activity);
        // Switched on in the settings while the quiz runs; the app comes back with it.
        setting(activity, R.string.einstellungen_key_quiz_progress);
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        asked(activity);
        tap(activity, 1);

        assertEquals(View.VISIBLE, layer.getVisibility());
        List<View> rings = TestApp.find(layer, PercentageRingView.class);
        assertEquals(16f, ((PercentageRingView) rings.get(0)).getPercentage(), 0f);
        assertEquals(9f, ((PercentageRingView) rings.get(1)).getPercentage(), 0f);

        // On the next card the rings show its progress; its ring's tooltip resets that card only.
        click(activity, R.id.close_quiz_button);
        pager(activity).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, ((PercentageRingView) rings.get(0)).getPercentage(), 0f);
        rings.get(0).performClick();
        Dialog tooltip = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.erfolg_bei_dieser_karte) + " 0.0%", ((TextView) tooltip.findViewById(R.id.label)).getText().toString());
        tooltip.findViewById(R.id.restore_button).performClick();
        clickOk(lastDialog());
        assertEquals(0f, ((PercentageRingView) rings.get(0)).getPercentage(), 0f);
        assertEquals(9f, ((PercentageRingView) rings.get(1)).getPercentage(), 0f);
        assertEquals(2, state(activity, 1));

        // The other ring's tooltip resets all cards.
        rings.get(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.restore_button).performClick();
        clickOk(lastDialog());
        assertEquals(3, state(activity, 1));
        assertEquals(0f, ((PercentageRingView) rings.get(1)).getPercentage(), 0f);
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity start() throws Exception {
        MainActivity activity = TestApp.startBehindLicence().get();
        licence = ShadowAlertDialog.getLatestAlertDialog();
        return activity;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setting(MainActivity activity, int key) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(key), true).commit();
    }

    /** Opens the first body region of the home menu (cards 36 and 37), the tab and its "start quiz" row. */
    private static void startRegionQuiz(MainActivity activity, int tab) {
        ((ItemListView) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, tab);
        ListView list = activity.findViewById(R.id.cardlist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((RegionListItem) list.getAdapter().getItem(i)).getType() == RegionListItem.RegionListItemType.QUIZ_START) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no start quiz row");
    }

    /** The running quiz: the card in quiz mode, its bar asking for the title of the asked pin. */
    private static Pin asked(MainActivity activity) {
        assertTrue(activity.navigator.getQuizBoxFragment() instanceof QuizMenuController);
        assertTrue(activity.navigator.getMainFragment().getInitialArgs().getBoolean(BundleKey.QUIZ_MODE.getKey()));
        Pin pin = activity.quizController.getCurrentPin();
        assertEquals(activity.getApp().database.pinTitles.getByOrdinal(pin.pinTitle).title,
                ((TextView) activity.findViewById(R.id.question)).getText().toString());
        return pin;
    }

    /** Moves on until the bar asks for Clavicula. */
    private static void askClavicula(MainActivity activity) {
        while (activity.quizController.getCurrentPin().pinTitle != 1) {
            click(activity, R.id.next_question_button);
        }
    }

    /** Answers right until card 36 is solved; returns the success dialog. */
    private AlertDialog solveCard36(MainActivity activity) {
        for (int i = 0; i < 30; i++) {
            Pin asked = asked(activity);
            // Clavicula has two pins, and a tap on either is right.
            for (int pin : asked.pinTitle == 1 ? new int[]{1, 2, 1} : new int[]{asked.ordinal}) {
                tap(activity, pin);
                AlertDialog dialog = lastDialog();
                if (dialog != null && dialog.isShowing()) {
                    return dialog;
                }
            }
            click(activity, R.id.next_question_button);
        }
        throw new AssertionError("card 36 not solved");
    }

    /** The card submenu is back, and a tap on the last asked pin scores nothing. */
    private static void assertQuizEnded(MainActivity activity) {
        assertTrue(activity.navigator.getQuizBoxFragment() instanceof QuizCardFragment);
        assertFalse(activity.navigator.getMainFragment().getInitialArgs().getBoolean(BundleKey.QUIZ_MODE.getKey()));
        Pin asked = activity.quizController.getCurrentPin();
        int before = state(activity, asked.ordinal);
        tap(activity, asked.ordinal);
        assertEquals(before, state(activity, asked.ordinal));
        assertTrue(activity.navigator.getQuizBoxFragment() instanceof QuizCardFragment);
    }

    private static int shownCard(MainActivity activity) {
        return activity.navigator.getMainFragment().getInitialArgs().getInt(BundleKey.SELECTED_CARD.getKey());
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) TestApp.find(activity.findViewById(R.id.content), ViewPager.class).get(0);
    }

    /** The latest dialog the quiz opened. */
    private AlertDialog lastDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == licence ? null : dialog;
    }

    /** Stores the pin at the level and counts again, as showing a card does. */
    private static void level(MainActivity activity, int ordinal, int quizState) {
        Pin pin = activity.getApp().database.pins.getByOrdinal(ordinal);
        pin.quizState = quizState;
        activity.getApp().database.pins.update(pin);
        activity.quizController.recountPins();
    }

    private static int state(MainActivity activity, int pin) {
        return activity.getApp().database.pins.getByOrdinal(pin).quizState;
    }

    private static int barColour(MainActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.quiz_menu).getBackground()).getColor();
    }

    /** A finger down and up on the pin. */
    private static void tap(MainActivity activity, int pinOrdinal) {
        for (View v : TestApp.find(activity.findViewById(R.id.content), PinView.class)) {
            if (((PinView) v).getLKAPin().ordinal == pinOrdinal) {
                long t = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no pin " + pinOrdinal);
    }
}
