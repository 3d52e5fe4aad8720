/*
 * Routes one quiz action either to the main card view or to the activity's quiz controller. The
 * constructor stores the host, fragment class, arguments and action. execute() checks the host
 * references, gets the main fragment from the navigator, and switches on the action.
 */
package com.dalsabex.prometheus.core.actions;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.controller.CardViewController;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.quiz.QuizAction;

public class DispatchQuizAction {

    private final MainActivity host;
    /**
     * Only checked for null in execute(); it plays no part in choosing where the action goes.
     */
    private final Class<? extends BaseFragment> fragmentClass;
    private final Bundle arguments;
    /**
     * Must not be null, since switching on a null enum throws NullPointerException.
     */
    private final QuizAction action;

    public <E extends BaseFragment> DispatchQuizAction(MainActivity host, Class<E> fragmentClass, Bundle arguments,
                                                QuizAction action) {
        this.host = host;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        this.action = action;
    }

    /**
     * Forwards the quiz action to the main card or the quiz controller.
     *
     * @return A status flag indicating if the action could be dispatched.
     */
    public boolean execute() {
        // If we can't get any references to the activity we will not continue.
        if (host == null || fragmentClass == null || host.navigator == null || host.quizController == null) {
            return false;
        }

        CardViewController cardView = host.navigator.getMainFragment();
        // With no main card shown, every case is skipped, even NEXT_QUESTION, which does not touch
        // the card.
        if(cardView != null) {
            switch(action) {
                case OPEN_TEXT_POPUP:
                    // This is the only case that passes the stored arguments on.
                    cardView.openCardDetail(arguments);
                    break;
                case NEXT_PIN:
                    cardView.selectNextPin();
                    break;
                case NEXT_QUESTION:
                    host.quizController.nextQuestion(false);
                    break;
                case TOGGLE_PINS:
                    cardView.togglePinsVisibility();
                    break;
                case SHOW_PINS:
                    cardView.enablePinsVisible();
                    break;
                case OPEN_QUESTION_POPUP:
                    cardView.openQuizDetail();
                    break;
                case START_QUIZ:
                    cardView.enterQuizMode();
                    break;
                case END_QUIZ:
                    // Clears the quiz-mode flag in the card's stored arguments, then resets the
                    // activity's quiz state.
                    cardView.getInitialArgs().putBoolean(BundleKey.QUIZ_MODE.getKey(), false);
                    host.clearQuizState();
                    break;
                default:
                    break;
            }
        }
        // True only means the host references were present; a missing card or an unhandled action
        // still returns true.
        return true;
    }
}
