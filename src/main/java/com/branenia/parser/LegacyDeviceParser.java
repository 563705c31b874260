/*
 * Parses device JSON in the older layout into an OriginDevice. A missing or empty "channels" array
 * marks a single-channel device. That device's fields are copied from a SimpleDevice, and its
 * toggles, power readings, triggers and timers are read from the "control" object. Otherwise the
 * whole JSON maps straight onto OriginDevice.
 */
package com.branenia.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.SimpleDevice;
import com.branenia.model.protocol.control.PowerConsumption;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.mivira.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LegacyDeviceParser {
    public static OriginDevice parseDevice(String rawDevice) {
        OriginDevice fullDevice;
        JSONObject obj = JSON.parseObject(rawDevice);
        JSONArray channels = obj.getJSONArray("channels");
        /**
         * 单通道设备
         */
        if (channels == null || channels.size() == 0) {

            // The device is assembled field by field from a SimpleDevice parse of the same JSON.
            fullDevice = new OriginDevice();

            SimpleDevice simpleDevice = JSON.parseObject(rawDevice, SimpleDevice.class);
            fullDevice.setSystem(simpleDevice.getSystem());
            fullDevice.setBindTime(simpleDevice.getBindTime());
            fullDevice.setOnlineStatus(simpleDevice.getOnlineStatus());
            fullDevice.setDevIconId(simpleDevice.getDevIconId());
            // Both icon fields take the same icon id.
            fullDevice.setUserDevIcon(simpleDevice.getDevIconId());
            fullDevice.setDevName(simpleDevice.getDevName());
            fullDevice.setUuid(simpleDevice.getUuid());

            // Falls back to the hardware uuid when the top-level uuid is empty, so the triggers
            // and timers below are tagged with a uuid.
            if (StringUtils.isEmpty(fullDevice.uuid)) fullDevice.uuid = fullDevice.system.hardware.getUuid();
            JSONObject control = obj.getJSONObject("control");
            List<Channel> list = new ArrayList<>();
            // A toggle object yields one channel, and a toggle array yields one channel per
            // element in array order. Any other type, or no toggle, leaves the list empty.
            final Object toggle = control.get("toggle");
            if (toggle != null) {
                Toggle t = null;
                if (toggle instanceof JSONObject) {
                    Channel c = new Channel(fullDevice);
                    t = JSON.parseObject(((JSONObject) toggle).toJSONString(), Toggle.class);
                    c.setToggle(t);
                    list.add(c);
                } else if (toggle instanceof JSONArray) {
                    JSONArray a = (JSONArray) toggle;
                    for (int i = 0; i < a.size(); i++) {
                        JSONObject o = a.getJSONObject(i);
                        t = JSON.parseObject(o.toJSONString(), Toggle.class);
                        Channel c = new Channel(fullDevice);
                        c.setToggle(t);
                        list.add(c);
                    }
                }
            }

            final Object consumptionJson = control.get("consumption");
            if (consumptionJson != null) {
                PowerConsumption consumption = null;
                if (consumptionJson instanceof JSONObject) {
                    // An empty consumption object is ignored; a non-empty one is attached to the
                    // first channel, and only if a channel exists.
                    if (((JSONObject) consumptionJson).size() > 0) {
                        if (list.size() > 0) {
                            consumption = JSON.parseObject(((JSONObject) consumptionJson).toJSONString(), PowerConsumption.class);
                            list.get(0).setConsumption(consumption);
                        }
                    }
                } else if (consumptionJson instanceof JSONArray) {
                    JSONArray a = (JSONArray) consumptionJson;
                    for (int i = 0; i < a.size(); i++) {
                        JSONObject o = a.getJSONObject(i);
                        consumption = JSON.parseObject(o.toJSONString(), PowerConsumption.class);
                        //不超过通道数
                        if (list.size() > i) list.get(i).setConsumption(consumption);
                    }
                }
            }
            String triggerStr = control.getString("trigger");
            // A missing trigger string gives null, which the check below skips.
            List<Trigger> triggers = JSON.parseArray(triggerStr, Trigger.class);
            if (triggers != null) {
                for (Trigger t : triggers) {
                    t.setDeviceName(fullDevice.devName);
                    t.setUuid(fullDevice.uuid);
                    // Each trigger carries the device's name and uuid and is stored under its id;
                    // timers below follow the same steps.
                    fullDevice.getTriggers().put(t.id, t);
                }
            }
            String timerStr = control.getString("timer");
            List<Timer> timers = JSON.parseArray(timerStr, Timer.class);
            if (timers != null) {
                for (Timer t : timers) {
                    t.setDeviceName(fullDevice.devName);
                    t.setUuid(fullDevice.uuid);
                    fullDevice.getTimers().put(t.id, t);
                }
            }
            // Marks the assembled device as not fake.
            fullDevice.isFake = false;
            fullDevice.setChannels(list);
        } else {
            /*
             * 多通道设备
             */
            fullDevice = JSON.parseObject(rawDevice, OriginDevice.class);
        }
        return fullDevice;
    }
}
