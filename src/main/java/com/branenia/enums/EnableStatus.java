/*
 * Each constant carries the int written to the device, ENABLE 1 and DISABLE 0. Use value, not
 * ordinal, since ENABLE's ordinal is 0.
 */
package com.branenia.enums;

/**
 * The enable flag of timers, triggers and scene schedules.
 */
public enum EnableStatus {
    ENABLE(1),
    DISABLE(0);

    public final int value;

    EnableStatus(int value) {
        this.value = value;
    }
}
