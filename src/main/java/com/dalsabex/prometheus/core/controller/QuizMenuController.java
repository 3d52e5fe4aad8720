/*
 * Controls the quiz bar: it shows the current pin's title as the question, recolors the bar and
 * its two buttons after an answer, and turns button clicks into navigation events. onCreate
 * resolves the selected card from saved state or initial arguments. onCreateView inflates the bar,
 * binds its views and wires the buttons, and onResume redraws the pin the host's quiz controller
 * currently holds. Clicks post ScreenRequest and ScreenState objects, addressed to
 * QuizCardFragment and CardViewController, on the application's navigation bus.
 */
package com.dalsabex.prometheus.core.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.screens.arguments.BundleReader;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.model.PinTitle;
import com.dalsabex.prometheus.core.navigation.Placement;
import com.dalsabex.prometheus.core.navigation.ScreenRequest;
import com.dalsabex.prometheus.core.navigation.ScreenState;
import com.dalsabex.prometheus.core.quiz.QuizAction;
import com.dalsabex.prometheus.core.ui.NavigationHelper;

import de.thieme.prometheus.LernKarten.R;

public class QuizMenuController extends BaseFragment {
    /**
     * Set in onCreate and read only by onCloseQuiz, which passes its ordinal on when the quiz
     * closes.
     */
    private Card selectedCard = null;
    /**
     * The bar, buttons and question text are bound in onCreateView; every method that styles them
     * needs the view to exist first.
     */
    private RelativeLayout quizBar;
    private ImageButton nextButton;
    private ImageButton closeButton;
    private TextView questionText;

    @Override
    public void onResume(){
        super.onResume();
        // Without a current pin the bar keeps its present look, which after setupButtons means
        // empty question text.
        if(getHostActivity().quizController.getCurrentPin() != null)
            showPin(getHostActivity().quizController.getCurrentPin());
    }

    @Override
    public void pauseContent() {

    }

    @Override
    public void resumeContent() {

    }

    @Override
    public void updateTitle() {

    }

    /**
     * Paints the bar and both buttons with the success colors when result is true and the failure
     * colors otherwise; showPin puts back the neutral look for the next question.
     */
    public void showAnswerFeedback(final boolean result) {
        runOnUi(new Runnable() {

            @Override
            public void run() {
                int buttonHorizontalPadding = getHostActivity().getApp().getResources().getDimensionPixelOffset(R.dimen.submenu_button_horizontal_padding);
                int buttonVerticalPadding = getHostActivity().getApp().getResources().getDimensionPixelOffset(R.dimen.submenu_button_vertical_padding);
                if(result){
                    quizBar.setBackgroundColor(getHostActivity().getApp().getResources().getColor(R.color.quiz_answer_success));
                    // Padding is set again after each background change, since a new background
                    // drawable can replace the view's padding with its own.
                    nextButton.setBackgroundDrawable(getHostActivity().getApp().getResources().getDrawable(R.drawable.button_submenu_correct));
                    nextButton.setPadding(buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding);
                    closeButton.setBackgroundDrawable(getHostActivity().getApp().getResources().getDrawable(R.drawable.button_submenu_correct));
                    closeButton.setPadding(buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding);
                }
                else{
                    quizBar.setBackgroundColor(getHostActivity().getApp().getResources().getColor(R.color.quiz_answer_failed));
                    nextButton.setBackgroundDrawable(getHostActivity().getApp().getResources().getDrawable(R.drawable.button_submenu_error));
                    nextButton.setPadding(buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding);
                    closeButton.setBackgroundDrawable(getHostActivity().getApp().getResources().getDrawable(R.drawable.button_submenu_error));
                    closeButton.setPadding(buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding);

                }
            }

        });
    }

    public void onCloseQuiz() {
        Bundle args = new Bundle();
        // selectedCard is never null here once onCreate has run, since getSelectedCard throws rather
        // than return null.
        args.putInt(BundleKey.SELECTED_CARD.getKey(), selectedCard.ordinal);
        // An inactive request for the quiz card screen in the submenu, carrying the selected
        // card's ordinal under SELECTED_CARD.
        ScreenRequest screenRequest = new ScreenRequest(getHostActivity(), QuizCardFragment.class, Placement.SUBMENU, args);
        screenRequest.setActive(false);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(screenRequest);
        // Posted after the screen request, with no arguments, carrying the END_QUIZ action for
        // CardViewController.
        ScreenState screenState = new ScreenState(getHostActivity(), CardViewController.class, null, QuizAction.END_QUIZ);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(screenState);
    }


    public void onNextQuestion() {
        // Carries no arguments; only the NEXT_QUESTION action is sent.
        ScreenState screenState = new ScreenState(getHostActivity(), CardViewController.class, null, QuizAction.NEXT_QUESTION);
        NavigationHelper.getBus(getHostActivity().getApplication()).post(screenState);
    }

    public void showPin(final Pin pin){
        runOnUi(new Runnable(){

            @Override
            public void run() {
                // A null pin does nothing, so the previous question and colors stay on screen.
                if(pin != null) {
                    // The pin stores only an ordinal for its title; the PinTitle object is looked
                    // up in the app database.
                    PinTitle pinTitle = getHostActivity().getApp().database.pinTitles.getByOrdinal(pin.pinTitle);
                    Log.i("QuizMenuController", "LKAPinTitle: " + pinTitle);

                    questionText.setText(pinTitle.title);
                    // Restores the neutral bar and button backgrounds, undoing whatever
                    // showAnswerFeedback set for the previous answer.
                    quizBar.setBackgroundDrawable(getHostActivity().getApp().getResources().getDrawable(R.drawable.quiz_bar));
                    int buttonHorizontalPadding = getHostActivity().getApp().getResources().getDimensionPixelOffset(R.dimen.submenu_button_horizontal_padding);
                    int buttonVerticalPadding = getHostActivity().getApp().getResources().getDimensionPixelOffset(R.dimen.submenu_button_vertical_padding);
                    nextButton.setBackgroundDrawable(getHostActivity().getApp().getResources().getDrawable(R.drawable.button_submenu));
                    nextButton.setPadding(buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding);
                    closeButton.setBackgroundDrawable(getHostActivity().getApp().getResources().getDrawable(R.drawable.button_submenu));
                    closeButton.setPadding(buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding);
                }

            }

        });
    }

    /**
     * Needs nextButton, closeButton and questionText already bound, so it runs at the end of
     * onCreateView.
     */
    public void setupButtons() {
        // Next question button
        nextButton.setImageResource(R.drawable.next_pin);
        // Close quiz button
        closeButton.setImageResource(R.drawable.ic_menu_close_clear_cancel);

        // Starts with no question; onResume or showPin fills it once a pin is known.
        questionText.setText("");


        // Button Listeners ---------------------------------------------

        // Next question
        View.OnClickListener nextQuestionClick = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onNextQuestion();
            }
        };
        nextButton.setOnClickListener(nextQuestionClick);
        // Close quiz
        View.OnClickListener closeButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onCloseQuiz();
            }
        };
        closeButton.setOnClickListener(closeButtonClick);

    }


    /*
     * ------------------------------------------------------------------------- // UI
     * -------------------------------------------------------------------------
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null savedInstanceState makes getSelectedCard read the fragment's initial arguments
        // instead.
        selectedCard = BundleReader.getSelectedCard(savedInstanceState, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRootView(inflater.inflate(R.layout.lka_quiz_menu_main, container, false));
        // The views are looked up through getView() right after setRootView, so this depends on
        // getView() returning the root just inflated.
        quizBar = (RelativeLayout) getView().findViewById(R.id.quiz_menu);
        nextButton = (ImageButton) quizBar.findViewById(R.id.next_question_button);
        closeButton = (ImageButton) quizBar.findViewById(R.id.close_quiz_button);
        questionText = (TextView) quizBar.findViewById(R.id.question);
        setupButtons();
        return getView();
    }
}
