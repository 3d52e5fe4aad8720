package com.dalsabex.prometheus.core.actions;

import android.os.Bundle;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.quiz.QuizType;

/**
 * <p>
 * This utility class starts a quiz of the given type.
 * </p>
 */
public class StartQuizAction {

    private final MainActivity host;
    private final Bundle arguments;
    private final QuizType quizType;

    public StartQuizAction(MainActivity host, Bundle arguments, QuizType quizType) {
        this.host = host;
        this.arguments = arguments;
        this.quizType = quizType;
    }

    /**
     * Tries to start the quiz.
     *
     * @return A status flag indicating if the quiz has been started.
     */
    public boolean execute() {
        if (host == null || host.quizController == null || host.navigator == null) {
            // Nothing is started unless the host, its quiz controller and its navigator exist. The
            // main fragment must exist by the time the card receives the quiz type.
            return false;
        }

        // The controller starts first, then the submenu state is set with the same arguments, and
        // then the card receives the quiz type.
        host.quizController.startQuiz(quizType, arguments);
        host.navigator.setSubmenuState(true, arguments);
        //Trigger the new pins set on the card
        host.navigator.getMainFragment().setQuizType(quizType);
        return true;
    }
}
