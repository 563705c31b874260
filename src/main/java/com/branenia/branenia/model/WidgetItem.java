/*
 * List entry that holds either a Channel or a Scene in data and records which one in type. The
 * constructor fixes both, and the typed getters cast data back or return null on a mismatch. The
 * loading, success and feedback flags carry per-item request state.
 */
package com.branenia.branenia.model;

import com.branenia.model.protocol.Channel;
import com.branenia.model.scene.Scene;

import java.io.Serializable;

public class WidgetItem implements Serializable {
    public static final int TYPE_DEVICE = 1;
    public static final int TYPE_SCENE = 2;
    /**
     * The flags start as not loading, successful and without feedback.
     */
    boolean loading = false;
    boolean success = true;
    boolean feedback = false;
    int type;
    Object data;

    public WidgetItem(Object object) {
        // Null is rejected with NullPointerException, and anything other than a Channel or Scene
        // with UnsupportedOperationException, so type always matches data.
        if (object == null)
            throw new NullPointerException("Object should not be null.");
        if (object instanceof Channel)
            type = TYPE_DEVICE;
        else if (object instanceof Scene)
            type = TYPE_SCENE;
        else
            throw new UnsupportedOperationException("Object should be instance of Channel or Scene.");
        data = object;
    }

    public String getId() {
        // For a device, the id joins the device uuid and the channel id, so uuid "ab" with channel
        // 3 gives "ab3". For a scene it is the scene id as a string.
        return isDevice() ? (getChannel().getDevice().uuid + getChannel().getId()) : ("" + getScene().getId());
    }

    public Integer getChannelIndex() {
        // Scenes have no channel and report 0.
        return isDevice() ? getChannel().getId() : 0;
    }

    public Channel getChannel() {
        return (data instanceof Channel) ? ((Channel) data) : null;
    }

    public Scene getScene() {
        return (data instanceof Scene) ? ((Scene) data) : null;
    }

    public boolean isDevice() {
        return type == TYPE_DEVICE;
    }

    public boolean isScene() {
        return type == TYPE_SCENE;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isFeedback() {
        return feedback;
    }

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }
}
