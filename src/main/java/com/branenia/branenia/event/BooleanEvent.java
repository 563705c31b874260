/*
 * Boolean event holder whose protected constructor starts it with a null value.
 */
package com.branenia.branenia.event;

import com.mivira.framework.base.rx.ValueHolder;

public class BooleanEvent extends ValueHolder<Boolean> {

    protected BooleanEvent() {
        super(null);
    }
}
