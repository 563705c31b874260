/*
 * Plain bean holding a device name, a channel id and a device icon id, with matching getters and
 * setters.
 */
package com.branenia.model;

public class ChannelName {

    private String devName;

    private int channelId;


    private String devIconId;

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getDevIconId() {
        return devIconId;
    }

    public void setDevIconId(String devIconId) {
        this.devIconId = devIconId;
    }

}
