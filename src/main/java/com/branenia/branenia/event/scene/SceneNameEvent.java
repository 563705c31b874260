/*
 * Wraps a scene name string as a ValueHolder event.
 */
package com.branenia.branenia.event.scene;

import com.mivira.framework.base.rx.ValueHolder;

public class SceneNameEvent extends ValueHolder<String> {
    public SceneNameEvent(String value) {
        super(value);
    }
}
