/*
 * Two global static counters, both starting at zero, shared app-wide.
 */
package com.dalsabex.prometheus.core.quiz;

public class QuizCounters {

    public static int counter = 0;
    public static int total = 0;

}
