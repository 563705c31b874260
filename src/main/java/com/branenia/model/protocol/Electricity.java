/*
 * Public-field bean for one channel's live readings. The values are kept exactly as the device
 * sends them, with no conversion or range check.
 */
package com.branenia.model.protocol;

import java.io.Serializable;

/**
 * Live readings of a channel (Appliance.Control.Electricity), in the device's units (the app shows
 * power / 1000 as W).
 */
public class Electricity implements Serializable {
    /**
     * Channel index that these readings belong to, numbered as the device numbers it.
     */
    public int channel;
    public int current;
    public int voltage;
    /**
     * Example of the display scaling: a power value of 23500 shows as 23.5 W.
     */
    public int power;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
