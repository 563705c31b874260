/*
 * Serializable pair of a channel number and its on/off value.
 */
package com.branenia.branenia.model;

import java.io.Serializable;

public class WidgetDeviceStatus implements Serializable {
    private int channel;
    private int onoff;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }
}
