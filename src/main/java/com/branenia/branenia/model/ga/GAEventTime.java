/*
 * Label payload for an analytics event, serialized to JSON by fastjson. It records an elapsed or
 * current time in milliseconds, an optional timestamp, user info and an extra map. Setting atTime
 * when startTime is known turns time into the span between the two.
 */
package com.branenia.branenia.model.ga;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GAEventTime implements Serializable {
    private Long time;
    /**
     * Written to JSON as a "yyyy-MM-dd HH:mm:ss" string instead of a number.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date atTime;
    /**
     * Kept out of JSON in both directions. It only serves to derive time.
     */
    @JSONField(serialize = false, deserialize = false)
    private Date startTime;
    private Object userInfo;
    private Map<String, Object> extra = new HashMap<>();

    public GAEventTime() {
        // Stamps the current time in milliseconds, while the Date constructor below leaves time
        // null until setAtTime is called.
        this.time = System.currentTimeMillis();
    }

    public GAEventTime(Date startTime) {
        this.startTime = startTime;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Date getAtTime() {
        return atTime;
    }

    public void setAtTime(Date atTime) {
        this.atTime = atTime;
        // Replaces time with the elapsed milliseconds, so a start of 10:00:00 and an atTime of
        // 10:00:05 give 5000. Without a start time, time is left unchanged.
        if (startTime != null)
            this.time = atTime.getTime() - startTime.getTime();
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }
}
