/*
 * Enumerates analytics action labels; toString returns each constant's lowercase string label
 * rather than its name.
 */
package com.branenia.branenia.model.ga.enums;

public enum GAAction {
    SUCCESS("success"),
    FAIL("fail"),
    OFFLINE("offline"),
    CODE("code");

    String value;

    GAAction(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
