/*
 * Pairs an Online status with its device uuid; the Online is both the held value and the public
 * online field.
 */
package com.branenia.request;

import com.branenia.model.protocol.system.Online;
import com.mivira.framework.base.rx.ValueHolder;

public class OnlineRequest extends ValueHolder<Online> {

    public Online online;
    public String uuid;

    public OnlineRequest(Online online, String uuid) {
        super(online);
        this.online = online;
        this.uuid = uuid;
    }
}
