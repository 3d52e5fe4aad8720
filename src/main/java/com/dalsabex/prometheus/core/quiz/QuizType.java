/*
 * Quiz types; the constructor argument is discarded, not stored.
 */
package com.dalsabex.prometheus.core.quiz;

public enum QuizType {
	QUIZ_TYPE_OVERALL_CARDS(0),
	QUIZ_TYPE_SINGLE_CARD(1);

	QuizType(int value) {
	}
}
