package com.dalsabex.prometheus.core.actions;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.controller.BaseFragment;
import com.dalsabex.prometheus.core.controller.QuizMenuController;
import com.dalsabex.prometheus.core.screens.arguments.BundleKey;
import com.dalsabex.prometheus.core.model.Pin;
import com.dalsabex.prometheus.core.quiz.PinPromptEvent;

/**
 * Routes a PinPromptEvent to the quiz box fragment. When that fragment is missing, the event is
 * dropped and true is still returned.
 */
public class HandleQuizEventAction {

    private final MainActivity host;
    private final Bundle arguments;
    private final PinPromptEvent event;

    public <E extends BaseFragment> HandleQuizEventAction(MainActivity host, Bundle arguments,
                                                   PinPromptEvent event) {
        this.host = host;
        this.arguments = arguments;
        this.event = event;
    }

    /**
     * Forwards the quiz event to the quiz box fragment.
     *
     * @return A status flag indicating if the event could be handled.
     */
    public boolean execute() {
        // If we can't get any references to the activity we will not continue.
        if (host == null || host.navigator == null || host.quizController == null) {
            return false;
        }

        QuizMenuController controller;
        Pin pin;
        // event must not be null, because switching on a null enum throws NullPointerException.
        // Events not listed fall through and return true.
        switch(event) {
            case SET_NEW_PIN:
                // The quiz box fragment must be a QuizMenuController, otherwise this cast throws
                // ClassCastException.
                controller = (QuizMenuController) host.navigator.getQuizBoxFragment();
                if(controller != null) {
                    //Get the pin argument from the bundle
                    pin = (Pin) arguments.getSerializable(BundleKey.CURRENT_QUESTIONED_PIN.getKey());

                    //Forward it to the quiz fragment
                    if(pin != null) {
                        // Only SET_NEW_PIN reads the bundle, and a missing pin there is skipped.
                        // GET_NEW_PIN forwards the controller's current pin without this check.
                        controller.showPin(pin);
                    }
                }
                break;
            case GET_NEW_PIN:
                controller = (QuizMenuController) host.navigator.getQuizBoxFragment();
                if(controller != null) {

                    //Get the new pin
                    pin = host.quizController.getCurrentPin();

                    //Forward it to the quiz fragment
                    controller.showPin(pin);
                }
                break;
            case WRONG_ANSWER:
                controller = (QuizMenuController) host.navigator.getQuizBoxFragment();
                if(controller != null) {
                    // False shows feedback for a wrong answer; the CORRECT_ANSWER case passes
                    // true.
                    controller.showAnswerFeedback(false);
                }
                break;
            case CORRECT_ANSWER:
                controller = (QuizMenuController) host.navigator.getQuizBoxFragment();
                if(controller != null) {
                    controller.showAnswerFeedback(true);
                }
                break;
        }

        return true;
    }
}
