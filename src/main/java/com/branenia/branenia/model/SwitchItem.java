/*
 * Immutable pair: both fields are public and final, set once in the constructor.
 */
package com.branenia.branenia.model;

/**
 * A list item together with its position in the list, e.g. the rule whose switch was tapped.
 */
public class SwitchItem<T> {
    public final int position;
    public final T data;

    public SwitchItem(int position, T data) {
        this.position = position;
        this.data = data;
    }
}
