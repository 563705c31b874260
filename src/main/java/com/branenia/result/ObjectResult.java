/*
 * Extends the raw ValueHolder, so any object is accepted and its type is unchecked.
 */
package com.branenia.result;

import com.mivira.framework.base.rx.ValueHolder;

public class ObjectResult extends ValueHolder {
    public ObjectResult(Object value) {
        super(value);
    }
}
