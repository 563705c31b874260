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
    public static List<Timer> parseTimers(JSONArray encryptedTimers, JSONArray timerCounts) {
        List<Timer> list = new ArrayList<>();
        if (encryptedTimers != null && timerCounts != null && timerCounts.size() == encryptedTimers.size()) {
            for (int i = 0; i < timerCounts.size(); i++) {
                Timer timer = parseTimer(encryptedTimers.getString(i), timerCounts.getString(i));
                if (timer != null) {
                    list.add(timer);
                }
            }
        }
        return list;
    }

    public static List<Trigger> parseTriggers(JSONArray encryptedTriggers, JSONArray triggerCounts) {
        List<Trigger> list = new ArrayList<>();
        if (encryptedTriggers != null && triggerCounts != null && triggerCounts.size() == encryptedTriggers.size()) {
            for (int i = 0; i < triggerCounts.size(); i++) {
                Trigger trigger = parseTrigger(encryptedTriggers.getString(i), triggerCounts.getString(i));
                if (trigger != null) list.add(trigger);
            }
        }
        return list;
    }

    public static Timer parseTimer(String encryptedTimer, String timerCount) {
        if (StringUtils.isEmpty(encryptedTimer) || StringUtils.isEmpty(timerCount)) return null;
        Timer timer = JSON.parseObject(encryptedTimer, Timer.class);

        Timer countTimer = JSON.parseObject(timerCount, Timer.class);
        timer.setCount(countTimer.getCount());
        return timer;
    }

    public static Trigger parseTrigger(String encryptedTrigger, String triggerCount) {
        if (StringUtils.isEmpty(encryptedTrigger) || StringUtils.isEmpty(triggerCount))
            return null;

        Trigger encryptedBean = JSON.parseObject(encryptedTrigger, Trigger.class);
        Trigger countTrigger = JSON.parseObject(triggerCount, Trigger.class);
        encryptedBean.setCount(countTrigger.getCount());

        JSONObject tDO = Trigger.composeDelay(encryptedBean.getRule().getDuration(), encryptedBean.getRule().getWeek());

        RuleBean r = encryptedBean.getRule();

        JSONObject _do = new JSONObject();
        Toggle t = Toggle.getOffToggle();
        _do.put("toggle", JSONObject.toJSONString(t));
        r.set_do_(_do);

        JSONObject _if = new JSONObject();
        t = Toggle.getOnToggle();
        _if.put("toggle", JSONObject.toJSONString(t));
        r.set_if_(_if);

        //_then
        r.set_then_(tDO);
        return encryptedBean;
    }

    public static OriginDevice parseDevice(String encrypted) {
        OriginDevice fullDevice = JSON.parseObject(encrypted, OriginDevice.class);
        Digest digest = fullDevice.getDigest();

        List<Channel> channels = new ArrayList<>();
        List<Toggle> toggleX = digest.toggleX;
        List<Light> light = digest.light;
        List<PowerConsumption> powerConsumptions = digest.powerConsumptions;

        if (toggleX != null) {
            Collections.sort(toggleX, (toggle, toggle1) -> toggle.channel - toggle1.channel);
            for (int i = 0; i < toggleX.size(); i++) {
                Channel c = new Channel(fullDevice);
                c.id = i;
                c.toggle = toggleX.get(i);
                channels.add(c);
            }
            fullDevice.setChannels(channels);
        }

        if (light != null && light.size() > 0) {
            for (int i = 0; i < light.size(); i++) {
                Light l = light.get(i);
                if (l.getChannel() < channels.size()) {
                    channels.get(l.getChannel()).light = l;
                }
            }
        }
        if (powerConsumptions != null && powerConsumptions.size() > 0) {
            for (int i = 0; i < powerConsumptions.size(); i++) {
                PowerConsumption p = powerConsumptions.get(i);
                if (p.getChannel() < channels.size()) {
                    channels.get(p.getChannel()).consumption = p;
                }
            }
        }
        return fullDevice;
    }
}
