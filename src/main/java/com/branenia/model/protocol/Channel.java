/*
 * Models one output channel of a device as a fastjson-serializable bean: its on/off toggle, light
 * state, power consumption, display name, icon and a type string that getTypeValue turns into a
 * numeric code. A channel can hold a reference to its owning OriginDevice, and that reference is
 * kept out of JSON in both directions.
 */
package com.branenia.model.protocol;

import com.alibaba.fastjson.annotation.JSONField;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.PowerConsumption;
import com.branenia.model.protocol.control.Toggle;

import java.io.Serializable;

public class Channel implements Serializable {

    public static final int CHANNEL_ALL = 65535;
    public static final int CHANNEL_MAIN = 0;


    public static final String CHANNEL_USB = "USB";
    public static final int CHANNEL_VALUE_USB = 1;

    public static final String CHANNEL_SWITCH = "Switch";
    public static final int CHANNEL_VALUE_PLUG = 0;


    public static final String CHANNEL_LIGHT = "Light";
    public static final int CHANNEL_VALUE_LIGHT = 2;

    private String devIconId;

    public PowerConsumption consumption;


    /**
     * Kept out of JSON because OriginDevice serializes its own channel list, so writing this
     * reference would lead from the channel back to the device that contains it.
     */
    @JSONField(deserialize = false, serialize = false)
    private OriginDevice device;

    public Light light;
    private String devName = "";//channel设备名称

    /**
     * Defaults to CHANNEL_SWITCH, so a channel whose JSON carries no type maps to
     * CHANNEL_VALUE_PLUG.
     */
    private String type = "Switch";//channel类型 Light -灯
    public int id;//分线的channel
    private String deviceName;
    public Toggle toggle;

    /**
     * Kept out of JSON in both directions, so it exists only on the in-memory object.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean loading;


    public Channel() {
        super();
    }

    public Channel(OriginDevice device) {
        super();
        this.device = device;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads the toggle field directly rather than through getToggle, so toggle must already be
     * set.
     */
    public boolean open() {
        return toggle.open();
    }


    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }


    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDevIconId() {
        return devIconId;
    }

    public void setDevIconId(String devIconId) {
        this.devIconId = devIconId;
    }

    public Toggle getToggle() {
        // A missing toggle reads as the off state from Toggle.getOffToggle instead of null.
        if (toggle == null) {
            return Toggle.getOffToggle();
        }
        return toggle;
    }

    public void setToggle(Toggle toggle) {
        this.toggle = toggle;
    }

    public Light getLight() {
        return light;
    }

    public void setLight(Light light) {
        this.light = light;
    }

    public OriginDevice getDevice() {
        return device;
    }

    public void setDevice(OriginDevice device) {
        this.device = device;
    }

    public PowerConsumption getConsumption() {
        return consumption;
    }

    public void setConsumption(PowerConsumption consumption) {
        this.consumption = consumption;
    }

    @Override
    public String toString() {
        // Yields only devName, which is an empty string unless a name was set.
        return devName;
    }

    @JSONField(serialize = false, deserialize = false)
    public int getTypeValue() {
        int typeValue = CHANNEL_VALUE_PLUG;
        switch (type) {
            case CHANNEL_USB:
                typeValue = CHANNEL_VALUE_USB;
                break;
            case CHANNEL_LIGHT:
                typeValue = CHANNEL_VALUE_LIGHT;
                break;
            case CHANNEL_SWITCH:
                typeValue = CHANNEL_VALUE_PLUG;
                break;
        }
        return typeValue;
    }
}
