/*
 * value is the protocol number, 1 for a weekly repeat and 2 for a single run; the ordinals 0 and 1
 * differ from it.
 */
package com.branenia.enums;

/**
 * Timer type: repeated on the days of the week mask, or run once.
 */
public enum TimerType {
    SINGLE_WEEK_LOOP(1),
    SINGLE_SINGLE(2);

    public final int value;

    TimerType(int value) {
        this.value = value;
    }
}
