/*
 * Quiz groups with stored integer codes. fromValue scans the constants in order and returns null
 * for an unmatched code, for example 5.
 */
package com.dalsabex.prometheus.core.quiz;

public enum QuizGroup {
	QUIZ_GROUP_FALSE(0),
	QUIZ_GROUP_REPEAT(1),
	QUIZ_GROUP_TRUE(2),
	QUIZ_GROUP_ALL(99);
	
	private int value;
	
	QuizGroup(int value) {
		this.value = value;
	}
	
	public static QuizGroup fromValue(int value) {
		for (QuizGroup g : QuizGroup.values()) {
			if (g.getValue() == value) {
				return g;
			}
		}
		return null;
	}
	
	public int getValue() {
		return this.value;
	}
}
