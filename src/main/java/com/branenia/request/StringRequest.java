package com.branenia.request;

import com.mivira.framework.base.rx.ValueHolder;

/**
 * Wraps a JSON string as the held value and stores nothing else.
 */
public class StringRequest extends ValueHolder<String> {

    public StringRequest(String json) {
        super(json);
    }
}
