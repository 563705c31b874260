/*
 * Carries a list of scan results as the held value, plus a GAEvent that the constructor stores and
 * getGaEvent returns as given.
 */
package com.branenia.branenia.event;

import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.model.local.LScanInfo;
import com.mivira.framework.base.rx.ValueHolder;

import java.util.List;

public class ScanResultEvent extends ValueHolder<List<LScanInfo>> {

    GAEvent gaEvent;

    public ScanResultEvent(List<LScanInfo> value, GAEvent gaEvent) {
        super(value);
        this.gaEvent = gaEvent;
    }

    public GAEvent getGaEvent() {
        return gaEvent;
    }
}
