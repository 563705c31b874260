/*
 * Gives a string-to-string map its own named ValueHolder type.
 */
package com.branenia.result;

import com.mivira.framework.base.rx.ValueHolder;

import java.util.Map;

public class MapResult extends ValueHolder<Map<String, String>> {
    public MapResult(Map<String, String> value) {
        super(value);
    }
}
