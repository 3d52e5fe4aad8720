package com.dalsabex.prometheus.core.actions;

import com.dalsabex.prometheus.core.MainActivity;
import com.dalsabex.prometheus.core.model.Card;

public class ShowCardAction {

    private final MainActivity host;
    private final Card card;

    public ShowCardAction(MainActivity host, Card card) {
        this.host = host;
        this.card = card;
    }

    /**
     * Tries to select the given card.
     *
     * @return A status flag indicating if the card has been selected.
     */
    public boolean execute() {
        if (host == null || host.quizController == null) {
            // Returning false means no card was selected.
            return false;
        }

        // The card is handed over without a null check, and the navigator is not needed here.
        host.quizController.selectCard(this.card);
        return true;
    }
}
