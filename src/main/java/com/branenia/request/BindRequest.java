package com.branenia.request;

import com.branenia.model.protocol.control.Bind;
import com.mivira.framework.base.rx.ValueHolder;

/**
 * Carries a Bind as the held value, plus the uuid of the device it came from.
 */
public class BindRequest extends ValueHolder<Bind> {

    public String uuid;

    public BindRequest(Bind bind, String uuid) {
        super(bind);
        this.uuid = uuid;
    }
}
