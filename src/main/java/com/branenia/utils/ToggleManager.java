/*
 * Tracks, per device and channel, the latest timestamp seen for toggle messages and for light
 * messages, in two separate maps. It decides whether an incoming message is at least as new as the
 * last one accepted. Keys join the device id and the channel number with no separator, and times
 * are milliseconds built from the header's seconds and millisecond fields. The usable checks both
 * test and record, so each accepted message moves the stored time forward. getTimeStamp(String,
 * int) reads back only the toggle map.
 */
package com.branenia.utils;

import com.logging.util.AppLogger;
import com.branenia.model.protocol.BaseBean;
import com.mivira.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum  ToggleManager {

    INSTANCE;

    /**
     * Key is device id followed by channel, e.g. "dev1" with channel 12 gives "dev112"; the value
     * is in milliseconds.
     */
    private Map<String, Long> lastToggleTimes = new HashMap<>();
    private Map<String, Long> lastLightTimes = new HashMap<>();

    public void saveToggleTime(BaseBean bean){
        saveTime(lastToggleTimes, bean);
    }

    public void saveLightTime(BaseBean bean){
        saveTime(lastLightTimes, bean);
    }

    private void saveTime(Map<String, Long> map, BaseBean bean){
        if(bean != null && bean.header != null && !StringUtils.isEmpty(bean.header.namespace) && !StringUtils.isEmpty(bean.header.method)) {
            // The device id is the third "/"-separated segment of header.from, e.g. "/a/dev1/x"
            // splits into "", "a", "dev1", "x", giving "dev1".
            String deviceId = bean.header.from.split("/")[2];
            if (!StringUtils.isEmpty(deviceId)) {
                Integer channel = bean.payload.getInteger("channel");
                // A payload without a channel is filed under channel 0, the same default isUsable
                // applies, so both sides build the same key.
                channel = channel == null ? 0 : channel;
                String key = String.format("%s%s", deviceId, channel);
                long time = getTimeStamp(bean);
                map.put(key, time);
            }
        }
    }

    public boolean isToggleUsable(String deviceId, BaseBean bean){
        return isUsable(lastToggleTimes, deviceId, bean);
    }

    public boolean isLightUsable(String deviceId, BaseBean bean){
        return isUsable(lastLightTimes, deviceId, bean);
    }

    /**
     * Returns false without touching the map when the device id or any header field is missing.
     * Otherwise it stores the new time and returns true when no time is stored yet or the new time
     * is equal or later. An older message returns false and leaves the stored time unchanged.
     */
    private boolean isUsable(Map<String,Long> map, String deviceId, BaseBean bean){

        boolean isUsable = false;

        if (!StringUtils.isEmpty(deviceId) && bean != null && bean.header != null && !StringUtils.isEmpty(bean.header.namespace) && !StringUtils.isEmpty(bean.header.method)) {

            Integer channel = bean.payload.getInteger("channel");
            channel = channel == null ? 0 : channel;
            String key = String.format("%s%s", deviceId, channel);

            Long lastTime = map.get(key);
            long now = getTimeStamp(bean);

            if (lastTime == null) {
                map.put(key, now);
                isUsable =  true;
            } else {
                if (now < lastTime) {
                    AppLogger.log("Time smaller than last. now=" + now + ",last=" + lastTime + ",value=" + (lastTime - now));
                    isUsable = false;
                }else{
                    map.put(key, now);
                    isUsable = true;
                }
            }
        }

        return isUsable;
    }

    private long getTimeStamp(BaseBean bean){
        // The cast widens the seconds before multiplying, so the product is computed in long; e.g.
        // 1,700,000,000 s times 1000 would not fit in an int.
        return (long)bean.header.timestamp*1000 + bean.header.timestampMs;
    }

    public long getTimeStamp(String deviceId, int channel){
        String key = String.format("%s%s", deviceId, channel);
        // Builds the key the same way as saveTime and returns 0 when nothing is stored for that
        // device and channel.
        return lastToggleTimes.get(key) == null ? 0 : lastToggleTimes.get(key);
    }

}
