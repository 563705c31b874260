/*
 * Turns device JSON into model objects. parseTimers and parseTriggers pair each entry with its
 * digest entry by index and keep only those that parse. parseDevice builds an OriginDevice and
 * groups its digest's toggles, lights and power readings into Channel objects indexed by channel
 * number.
 */
package com.branenia.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.PowerConsumption;
import com.branenia.model.protocol.control.RuleBean;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.protocol.system.Digest;
import com.mivira.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceParser {
    /**
     * Returns an empty list unless both arrays exist and have the same length. Entry i of
     * timerJsons is paired with entry i of digests, and pairs where either string is empty are
     * skipped; parseTriggers follows the same rule.
     */
    public static List<Timer> parseTimers(JSONArray timerJsons, JSONArray digests) {
        List<Timer> list = new ArrayList<>();
        if (timerJsons != null && digests != null && digests.size() == timerJsons.size()) {
            for (int i = 0; i < digests.size(); i++) {
                Timer timer = parseTimer(timerJsons.getString(i), digests.getString(i));
                if (timer != null) {
                    list.add(timer);
                }
            }
        }
        return list;
    }

    public static List<Trigger> parseTriggers(JSONArray triggerJsons, JSONArray digests) {
        List<Trigger> list = new ArrayList<>();
        if (triggerJsons != null && digests != null && digests.size() == triggerJsons.size()) {
            for (int i = 0; i < digests.size(); i++) {
                Trigger trigger = parseTrigger(triggerJsons.getString(i), digests.getString(i));
                if (trigger != null) list.add(trigger);
            }
        }
        return list;
    }

    /**
     * Returns null when either string is empty; otherwise the timer comes from timerJson and only
     * its count comes from digest.
     */
    public static Timer parseTimer(String timerJson, String digest) {
        if (StringUtils.isEmpty(timerJson) || StringUtils.isEmpty(digest)) return null;
        Timer timer = JSON.parseObject(timerJson, Timer.class);

        Timer countTimer = JSON.parseObject(digest, Timer.class);
        timer.setCount(countTimer.getCount());
        return timer;
    }

    public static Trigger parseTrigger(String triggerJson, String digest) {
        if (StringUtils.isEmpty(triggerJson) || StringUtils.isEmpty(digest))
            return null;

        Trigger trigger = JSON.parseObject(triggerJson, Trigger.class);
        Trigger countTrigger = JSON.parseObject(digest, Trigger.class);
        trigger.setCount(countTrigger.getCount());

        // Built from the parsed rule's duration and week before the rule's branches are replaced
        // below.
        JSONObject delay = Trigger.composeDelay(trigger.getRule().getDuration(), trigger.getRule().getWeek());

        RuleBean r = trigger.getRule();

        // The do branch always holds the off toggle and the if branch the on toggle, each stored
        // under "toggle" as a serialized JSON string rather than a nested object.
        JSONObject _do = new JSONObject();
        Toggle t = Toggle.getOffToggle();
        _do.put("toggle", JSONObject.toJSONString(t));
        r.set_do_(_do);

        JSONObject _if = new JSONObject();
        t = Toggle.getOnToggle();
        _if.put("toggle", JSONObject.toJSONString(t));
        r.set_if_(_if);

        //_then
        r.set_then_(delay);
        return trigger;
    }

    public static OriginDevice parseDevice(String json) {
        OriginDevice fullDevice = JSON.parseObject(json, OriginDevice.class);
        Digest digest = fullDevice.getDigest();

        List<Channel> channels = new ArrayList<>();
        List<Toggle> toggleX = digest.toggleX;
        List<Light> light = digest.light;
        List<PowerConsumption> powerConsumptions = digest.powerConsumptions;

        if (toggleX != null) {
            // Sorts the digest's own list in place by ascending channel number; for example,
            // toggles for channels 2, 0, 1 end up in order 0, 1, 2.
            Collections.sort(toggleX, (toggle, toggle1) -> toggle.channel - toggle1.channel);
            for (int i = 0; i < toggleX.size(); i++) {
                Channel c = new Channel(fullDevice);
                // The id is the position after sorting, not the toggle's channel value, so the two
                // match only when channel numbers run from 0 without gaps.
                c.id = i;
                c.toggle = toggleX.get(i);
                channels.add(c);
            }
            // Channels are set only when toggles exist; with no toggles the local list stays empty
            // and every light and power reading below is dropped.
            fullDevice.setChannels(channels);
        }

        if (light != null && light.size() > 0) {
            for (int i = 0; i < light.size(); i++) {
                Light l = light.get(i);
                // A light's channel number indexes the channel list; with three channels, a light
                // on channel 3 is skipped.
                if (l.getChannel() < channels.size()) {
                    channels.get(l.getChannel()).light = l;
                }
            }
        }
        if (powerConsumptions != null && powerConsumptions.size() > 0) {
            for (int i = 0; i < powerConsumptions.size(); i++) {
                PowerConsumption p = powerConsumptions.get(i);
                // Power readings are attached the same way, skipping any whose channel number is
                // beyond the list.
                if (p.getChannel() < channels.size()) {
                    channels.get(p.getChannel()).consumption = p;
                }
            }
        }
        return fullDevice;
    }
}
