/*
 * An on/off command or state for one channel, with an lmTime and an optional touch flag. The
 * static factories build preset toggles. toJSONObject wraps a toggle as {"toggle": {...}}, the
 * shape that Timer and Trigger store in their extend and rule JSON and parse back.
 */
package com.branenia.model.protocol.control;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Toggle implements Serializable {
    public static int OPEN = 1;
    public static int CLOSE = 0;
    /**
     * Left out when serialised, so lmTime never reaches the JSON that toJSONObject builds, and a
     * toggle parsed back from that JSON has lmTime 0.
     */
    @JSONField(serialize = false)
    public int lmTime = 0;
    public int onoff;
    public int channel;
    public Integer touch;

    public Toggle(int onoff) {
        this.onoff = onoff;
    }

    public Toggle() {
    }

    public int getLmTime() {
        return lmTime;
    }

    public void setLmTime(int lmTime) {
        this.lmTime = lmTime;
    }

    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public boolean open() {
        return onoff == OPEN;
    }

    /**
     * The only factory that sets touch (to 1); the other factories leave touch null.
     */
    public static Toggle getTouchToggle() {
        Toggle toggle = new Toggle();
        toggle.setLmTime(0);
        toggle.setOnoff(Toggle.OPEN);
        toggle.setTouch(1);
        return toggle;
    }

    public static Toggle getOnToggle() {
        Toggle toggle = new Toggle();
        // lmTime is seconds since the epoch, cast to int; the factories that take a channel leave
        // lmTime at 0.
        toggle.setLmTime((int) (System.currentTimeMillis() / 1000));
        toggle.setOnoff(Toggle.OPEN);
        return toggle;
    }

    public static Toggle getOnToggle(int channel) {
        Toggle toggle = new Toggle();
        toggle.setOnoff(Toggle.OPEN);
        toggle.setChannel(channel);
        return toggle;
    }

    public static Toggle getOffToggle(int channel){
        Toggle toggle = new Toggle();
        toggle.setOnoff(Toggle.CLOSE);
        toggle.setChannel(channel);
        return toggle;
    }

    public static Toggle getOffToggle() {
        Toggle toggle = new Toggle();
        toggle.setLmTime((int) (System.currentTimeMillis() / 1000));
        toggle.setOnoff(Toggle.CLOSE);
        return toggle;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        // Serialises this toggle to a string and parses it back, so the nested value is a plain
        // JSON structure rather than the Toggle itself.
        jsonObject.put("toggle", JSONObject.parse(JSONObject.toJSONString(this)));
        return jsonObject;
    }

    public Integer getTouch() {
        return touch;
    }

    public void setTouch(Integer touch) {
        this.touch = touch;
    }
}
