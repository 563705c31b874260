/*
 * ON writes 1 and OFF writes 0 through value; ON's ordinal is 0, so value must be used.
 */
package com.branenia.enums;

/**
 * On/off as the device protocol writes it (onoff, DNDMode mode).
 */
public enum ToggleStatus {
    ON(1),
    OFF(0);

    public final int value;

    ToggleStatus(int value) {
        this.value = value;
    }
}
