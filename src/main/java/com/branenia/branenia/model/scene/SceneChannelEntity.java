/*
 * Pairs a fixed Channel with a mutable action code.
 */
package com.branenia.branenia.model.scene;

import com.branenia.model.protocol.Channel;

/**
 * A device channel and the action a scene takes on it: 0 = off, 1 = on, 2 = no action.
 */
public class SceneChannelEntity {
    private Channel channel;
    private int action;

    public SceneChannelEntity(Channel channel, int action) {
        this.channel = channel;
        this.action = action;
    }

    public Channel getChannel() {
        return channel;
    }

    public int getAction() {
        return action;
    }

    /**
     * The only mutator: the channel stays fixed while the action changes, for example from 2 (no
     * action) to 1 (on).
     */
    public void setAction(int action) {
        this.action = action;
    }
}
