/*
 * Passes a Boolean to ValueHolder and keeps a primitive copy; null throws on unboxing.
 */
package com.mivira.wrapper;

import com.mivira.framework.base.rx.ValueHolder;

public class BooleanWrapper extends ValueHolder<Boolean>
{
    private boolean value;
    public BooleanWrapper(Boolean value)
    {
        super(value);

        this.value = value;
    }
}
