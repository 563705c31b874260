/*
 * toString returns the protocol name rather than the constant name: SWITCH gives "Switch" and USB
 * gives "USB".
 */
package com.branenia.enums;

/**
 * Channel types as devices name them in their channel list (see Channel.CHANNEL_SWITCH / CHANNEL_USB).
 */
public enum ChannelType {
    SWITCH("Switch"),
    USB("USB");

    private final String name;

    ChannelType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
