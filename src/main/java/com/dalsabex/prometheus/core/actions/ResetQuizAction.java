package com.dalsabex.prometheus.core.actions;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.quiz.QuizType;

public class ResetQuizAction {

    private final MainActivity host;
    private final QuizType quizType;
    private final Card card;

    public ResetQuizAction(MainActivity host, QuizType quizType, Card card) {
        this.host = host;
        this.quizType = quizType;
        this.card = card;
    }

    /**
     * Resets the quiz for a single card or for all pins, depending on the quiz type.
     *
     * @return A status flag indicating if the reset has been performed.
     */
    public boolean execute() {
        // If we can't get any references to the activity or quiz controller we will not continue.
        if (host == null || host.quizController == null) {
            // Returning false means no progress was reset.
            return false;
        }

        // quizType must not be null, since equals is called on it. Every type other than
        // QUIZ_TYPE_SINGLE_CARD resets all pins, and card is then not used.
        if(quizType.equals(QuizType.QUIZ_TYPE_SINGLE_CARD)) {
            host.quizController.resetCard(card);
        } else {
            host.quizController.resetAllPins();
        }

        return true;
    }
}
