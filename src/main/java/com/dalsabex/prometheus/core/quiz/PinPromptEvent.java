/*
 * Pin prompt events; the constructor drops each integer, leaving only name and ordinal.
 */
package com.dalsabex.prometheus.core.quiz;

public enum PinPromptEvent {
    SET_NEW_PIN(0),
    GET_NEW_PIN(1),
    WRONG_ANSWER(2),
    CORRECT_ANSWER(3);

    PinPromptEvent(int value) {
    }
}
