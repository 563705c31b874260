package com.branenia.request;

import com.branenia.model.protocol.control.Bind;
import com.mivira.framework.base.rx.ValueHolder;

/**
 * Carries a Bind as the held value, plus the token that goes with it.
 */
public class BindRequest extends ValueHolder<Bind> {

    public String token;

    public BindRequest(Bind bind, String token) {
        super(bind);
        this.token = token;
    }
}
