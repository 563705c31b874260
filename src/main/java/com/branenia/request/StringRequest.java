package com.branenia.request;

import com.mivira.framework.base.rx.ValueHolder;

/**
 * Wraps the uuid of the unbound device as the held value and stores nothing else.
 */
public class StringRequest extends ValueHolder<String> {

    public StringRequest(String uuid) {
        super(uuid);
    }
}
