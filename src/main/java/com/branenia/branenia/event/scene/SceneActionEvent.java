/*
 * Wraps one SceneAction as the held value of a ValueHolder event.
 */
package com.branenia.branenia.event.scene;

import com.branenia.model.scene.SceneAction;
import com.mivira.framework.base.rx.ValueHolder;

public class SceneActionEvent extends ValueHolder<SceneAction> {
    public SceneActionEvent(SceneAction value) {
        super(value);
    }
}
