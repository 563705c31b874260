/*
 * Gives an Integer value its own named ValueHolder type.
 */
package com.branenia.result;

import com.mivira.framework.base.rx.ValueHolder;

public class IntegerResult extends ValueHolder<Integer> {
    public IntegerResult(Integer value) {
        super(value);
    }
}
