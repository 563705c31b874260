/*
 * The value is fixed at construction, can be read through the field or getData, and may be null.
 */
package com.mivira.framework.base.rx;

/**
 * Carries one value through the event bus; the events and results of the app extend it.
 */
public class ValueHolder<T> {
    public final T data;

    public ValueHolder(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
