/*
 * Serializable list element that wraps either a Scene or an OriginDevice. The constructor used
 * sets type to say which one it is.
 */
package com.branenia.branenia.model;

import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.scene.Scene;

import java.io.Serializable;

public class Item implements Serializable {
    public static final int TYPE_SCENE = 1;
    public static final int TYPE_DEVICE = 2;
    public Scene scene;
    public OriginDevice device;
    /**
     * Only the field matching type is set; the other stays null.
     */
    public int type;

    public Item(Scene scene) {
        this.scene = scene;
        this.type = TYPE_SCENE;
    }

    public Item(OriginDevice device) {
        this.device = device;
        this.type = TYPE_DEVICE;
    }
}
