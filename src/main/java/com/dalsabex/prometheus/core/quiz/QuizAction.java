/*
 * Quiz actions; the integer passed to each constant is not kept.
 */
package com.dalsabex.prometheus.core.quiz;

public enum QuizAction {
	OPEN_TEXT_POPUP(0),
	OPEN_QUESTION_POPUP(1),
	NEXT_PIN(2),
	TOGGLE_PINS(3),
	START_QUIZ(4),
	SHOW_PINS(5),
	END_QUIZ(6),
	NEXT_QUESTION(7);

	QuizAction(int value) {
	}
}
