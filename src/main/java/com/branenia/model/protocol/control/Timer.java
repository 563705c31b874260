/*
 * Holds one scheduled timer for a device: its firing time, week, duration, enable state, channel
 * and an extend JSON object whose "toggle" entry carries the on/off action. toggleExtend parses
 * that entry into a new Toggle on each call, and setToggleExtend rebuilds extend from a Toggle, so
 * the JSON object is the only stored form of the action. equals and hashCode depend on alias and
 * on the toggle's onoff. copy and clone give each copy its own extend, and copy(channel) makes a
 * per-channel copy.
 */
package com.branenia.model.protocol.control;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.branenia.enums.EnableStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Timer implements Serializable,Cloneable{
    public String id = "";
    public int type;
    public String alias;
    public int time;
    public int week;
    public int duration;
    public int enable;
    public int channel;

    @JSONField(deserialize = false, serialize = false)
    public List<Integer> channels = new ArrayList<>();
    public JSONObject extend;
    public String uuid;
    public String deviceName;
    public long createTime;
    public int count;
    public int sunriseTime;
    public int sunsetTime;
    public int sunOffset;

    @JSONField(deserialize = false, serialize = false)
    int hash = 0;

    /**
     * A time of -100 stands for sunrise and -200 for sunset in place of a clock time.
     */
    public boolean sunrise() {
        return time == -100;
    }

    public boolean sunset() {
        return time == -200;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Integer> getChannels() {
        return channels;
    }

    public void setChannels(List<Integer> channels) {
        this.channels = channels;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(EnableStatus enableStatus){
        enable=enableStatus.value;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public JSONObject getExtend() {
        return extend;
    }

    public void setExtend(JSONObject extend) {
        this.extend = extend;
    }

    /**
     * True only when enable equals EnableStatus.ENABLE's value; any other number counts as
     * disabled.
     */
    public boolean able(){
        return enable==EnableStatus.ENABLE.value;
    }

    public void setEnable(boolean enable) {
        this.enable = enable ? EnableStatus.ENABLE.value : EnableStatus.DISABLE.value;
    }

    public int getChannel() {
        return channel;
    }

    public int getSunriseTime() {
        return sunriseTime;
    }

    public void setSunriseTime(int sunriseTime) {
        this.sunriseTime = sunriseTime;
    }

    public int getSunsetTime() {
        return sunsetTime;
    }

    public void setSunsetTime(int sunsetTime) {
        this.sunsetTime = sunsetTime;
    }

    public int getSunOffset() {
        return sunOffset;
    }

    public void setSunOffset(int sunOffset) {
        this.sunOffset = sunOffset;
    }

    @JSONField(serialize = false)
    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result=false;
        if (obj!=null&&obj instanceof Timer){
            Timer timer= (Timer) obj;
            // Compares type, time, alias, week, duration and the toggle's onoff, and ignores id,
            // enable, channel and uuid. Timers whose extend is null are never equal.
            if (type==timer.type&&
                    time==timer.time&&
                    alias.equals(timer.alias)&&
                    week==timer.week&&duration==timer.duration&&
                    toggleExtend()!=null&&timer.toggleExtend()!=null&&toggleExtend().getOnoff()==timer.toggleExtend().getOnoff()){
                result=true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Computed on the first call from the fields that equals uses, then reused; a sum that
        // comes out as 0 is recomputed on every call.
        if (hash==0) {
            hash=type + time + week + duration + toggleExtend().getOnoff() + alias.hashCode();
        }
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Timer t= (Timer) super.clone();
        // super.clone shares the channels list and carries over the cached hash; only extend is
        // cloned, so changing a copy's toggle leaves the original alone.
        t.extend= extend!=null? (JSONObject) extend.clone():null;
        return t;
    }

    public Toggle toggleExtend(){
        // Sends the "toggle" entry through a JSON string, so the returned Toggle is a new object
        // and changing it does not touch extend.
        return extend!=null? JSONObject.parseObject(extend.getJSONObject("toggle").toJSONString(),Toggle.class):null;
    }

    public void setToggleExtend(Toggle toggle){
        // A null toggle leaves extend as it is; otherwise extend is replaced by an object holding
        // only "toggle", which drops any other keys.
        if (toggle!=null) {
            extend = new JSONObject();
            extend.put("toggle",JSONObject.parseObject(JSONObject.toJSONString(toggle)));
        }
    }

    @Override
    public String toString() {
        return String.format("Timer:%s,time=%s,week=%s,enable=%d",alias,time,week,enable);
    }

    /**
     * Returns null if clone throws, after printing the stack trace.
     */
    public Timer copy(){
        Timer t=null;
        try {
            t= (Timer) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Only the copy's channel changes; the original keeps its own channel.
     */
    public Timer copy(Integer channel){
        Timer timer = copy();
        timer.channel = channel;
        return timer;
    }
}
