/*
 * Bean for a device clock report. JSONField maps the JSON key "timestamp" to the field time, and
 * timeRule stays an untyped JSON array.
 */
package com.branenia.model.protocol.system;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A device's clock (Appliance.System.Time): Unix time in seconds ("timestamp"), its time zone id
 * and the zone's daylight-saving rules.
 */
public class Time implements Serializable {
    /**
     * A signed int of seconds cannot hold values above 2147483647, so later Unix times do not fit
     * here.
     */
    @JSONField(name = "timestamp")
    public int time;
    public String timezone;
    public JSONArray timeRule;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public JSONArray getTimeRule() {
        return timeRule;
    }

    public void setTimeRule(JSONArray timeRule) {
        this.timeRule = timeRule;
    }
}
