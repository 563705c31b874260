/*
 * Contract for applying device events to stored device state, each keyed by a device uuid. Some
 * payloads arrive as typed protocol objects, others as raw JSON values (Object or JSONObject) that
 * the implementer must inspect. Only unbindDevice returns a result, an OriginDevice.
 */
package com.branenia.dispatch;

import com.alibaba.fastjson.JSONObject;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Bind;
import com.branenia.model.protocol.control.UpgradeInfo;
import com.branenia.model.protocol.system.Online;
import com.branenia.model.protocol.system.Time;

public interface DeviceEventHandler {

    OriginDevice unbindDevice(String uuid);

    void updateTimerDigest(String uuid, JSONObject object);

    void bindDevice(String uuid, Bind bind);

    void updateUpgradeInfo(String uuid, UpgradeInfo upgradeInfo);

    void updateOnline(String uuid, Online online);

    void updateTime(String uuid, Time time);

    void updateToggle(String uuid, Object toggles);

    void updateTriggerDigest(String uuid, JSONObject object);

    void updateTimers(String uuid, Object timers);

    void updateTriggers(String uuid, Object triggers);

    void updateLight(String uuid, Object lights);
}
