/*
 * Wraps one SceneIcon as the held value of a ValueHolder event.
 */
package com.branenia.branenia.event.scene;

import com.branenia.model.scene.SceneIcon;
import com.mivira.framework.base.rx.ValueHolder;

public class SceneIconEvent extends ValueHolder<SceneIcon> {
    public SceneIconEvent(SceneIcon value) {
        super(value);
    }
}
