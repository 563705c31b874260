/*
 * Wraps a scene text string as a ValueHolder event.
 */
package com.branenia.branenia.event.scene;

import com.mivira.framework.base.rx.ValueHolder;

public class SceneTextEvent extends ValueHolder<String>  {
    public SceneTextEvent(String value) {
        super(value);
    }
}
