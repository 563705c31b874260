/*
 * One channel's intended state within a scene: a channel number (0 is the main channel), an action
 * code, optional Light settings, a selection flag, and the owning device's uuid and name.
 * DeviceSceneAction reads the channel, action and light to build device commands.
 */
package com.branenia.model.scene;

import com.branenia.model.protocol.control.Light;

import java.io.Serializable;

public class SceneAction implements Serializable {

    public static final int ACTION_OFF = 0;
    public static final int ACTION_ON = 1;

    /**
     * Channels with this code emit no command and block the all-on and all-off collapse in
     * DeviceSceneAction.getJSON.
     */
    public static final int ACTION_NO_ACTION = 2;

    public SceneAction() {
    }

    /**
     * Sets selected to false; the no-argument and four-argument constructors leave it null.
     */
    public SceneAction(int action) {
        this.action = action;
        this.selected = false;
    }

    public SceneAction(int action, boolean selected) {
        this.action = action;
        this.selected = selected;
    }

    /**
     * isOn and on give the same result.
     */
    public boolean isOn() {
        return this.action == ACTION_ON;
    }

    public boolean mainChannel() {
        return this.channel == 0;
    }

    public boolean on() {
        return this.action == ACTION_ON;
    }

    public boolean off() {
        return this.action == ACTION_OFF;
    }

    private int channel = 0;
    /**
     * Null until a constructor or setter sets it. isOn, on and off compare it with an int, so a
     * null action throws NullPointerException.
     */
    private Integer action;
    private Boolean selected;

    private String uuid,
            devName;


    /**
     * channel defaults to 0 in the other constructors, so only this one or setChannel targets a
     * non-main channel.
     */
    public SceneAction(String uuid, String devName, int channel, int action) {
        this.uuid = uuid;
        this.channel = channel;
        this.action = action;
        this.devName = devName;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    private Light light;

    public Light getLight() {
        return light;
    }

    public void setLight(Light light) {
        this.light = light;
    }
}
