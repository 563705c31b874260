package com.branenia.dispatch;

import com.alibaba.fastjson.JSONObject;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Bind;
import com.branenia.model.protocol.control.UpgradeInfo;
import com.branenia.model.protocol.system.Online;
import com.branenia.model.protocol.system.Time;

/**
 * Receives decoded push payloads keyed by device uuid. Object parameters take either a JSONObject
 * for one channel or a JSONArray for all channels. unbindDevice returns the removed device, or
 * null when the uuid was not present.
 */
public interface DeviceEventHandler {

    OriginDevice unbindDevice(String uuid);

    void updateTimerDigest(String uuid, JSONObject object);

    void bindDevice(String uuid, Bind bind);

    void updateUpgradeInfo(String uuid, UpgradeInfo bind);

    void updateOnline(String uuid, Online bind);

    void updateTime(String uuid, Time bind);

    void updateToggle(String uuid, Object bind);

    void updateTriggerDigest(String uuid, JSONObject object);

    void updateTimers(String uuid, Object bind);

    void updateTriggers(String uuid, Object bind);

    void updateLight(String uuid, Object bind);
}
