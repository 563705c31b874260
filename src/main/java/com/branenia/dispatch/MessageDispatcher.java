/*
 * Routes one decoded push message to the device-state handler by its namespace, after taking the
 * device id from the sender path. Each namespace case either parses its payload key into a typed
 * object or passes the raw JSON on. Toggle and light messages are first gated by ToggleManager.
 */
package com.branenia.dispatch;

import com.logging.util.AppLogger;
import com.alibaba.fastjson.JSON;
import com.branenia.model.protocol.BaseBean;
import com.branenia.model.protocol.control.Bind;
import com.branenia.model.protocol.control.UpgradeInfo;
import com.branenia.model.protocol.system.Online;
import com.branenia.model.protocol.system.Time;
import com.branenia.utils.ToggleManager;

/**
 * desc  : 消息分发
 */
public class MessageDispatcher {

    /**
     * Set to the DeviceStateManager singleton on every dispatch call before use.
     */
    private static DeviceEventHandler handler;

    /**
     * Returns the parsed Online, Time, Bind or UpgradeInfo, or the device removed on unbind.
     * Toggle, timer, trigger and light messages and unknown namespaces return null.
     */
    public static Object dispatch(BaseBean bean) {

        Object object = null;
        // The id is the third slash-separated segment of header.from. For
        // "/appliance/abc123/publish" the split gives "", "appliance", "abc123", "publish", so
        // index 2 is "abc123". A path with fewer segments throws ArrayIndexOutOfBoundsException.
        String deviceId = bean.header.from.split("/")[2];
        AppLogger.log(deviceId);
        handler = DeviceStateManager.getInstance();
        switch (bean.header.namespace) {
            case "Appliance.System.Online":
                Online online = JSON.parseObject(bean.payload
                        .getString("online"), Online.class);
                object = online;
                handler.updateOnline(deviceId, online);
                break;
            case "Appliance.System.Time":
                Time time = JSON.parseObject(bean.payload
                        .getString("time"), Time.class);
                object = time;
                handler.updateTime(deviceId, time);
                break;
            // Toggle and ToggleX differ only in the payload key. Both reach updateToggle, which
            // handles either a single object or an array.
            case "Appliance.Control.Toggle":
                Object toggle = bean.payload.get("toggle");
                if (ToggleManager.INSTANCE.isToggleUsable(deviceId, bean)) {
                    handler.updateToggle(deviceId, toggle);
                }
                break;
            case "Appliance.Control.ToggleX":
                Object togglex = bean.payload.get("togglex");
                if (ToggleManager.INSTANCE.isToggleUsable(deviceId, bean)) {
                    handler.updateToggle(deviceId, togglex);
                }
                break;
            case "Appliance.Control.Timer":
                Object timers = bean.payload.get("timer");
                handler.updateTimers(deviceId, timers);
                break;
            case "Appliance.Control.TimerX":
                // The digest variants receive the whole payload, because the handler reads both
                // the timerx or triggerx list and the digest from it.
                handler.updateTimerDigest(deviceId, bean.payload);
                break;
            case "Appliance.Control.TriggerX":
                handler.updateTriggerDigest(deviceId, bean.payload);
                break;
            case "Appliance.Control.Trigger":
                Object triggers = bean.payload.get("trigger");
                handler.updateTriggers(deviceId, triggers);
                break;
            case "Appliance.Control.Bind":
                Bind bind = JSON.parseObject(bean.payload
                        .getString("bind"), Bind.class);
                object = bind;
                handler.bindDevice(deviceId, bind);
                break;
            case "Appliance.Control.Unbind":
                object = handler.unbindDevice(deviceId);
                break;
            case "Appliance.Control.Upgrade":
                UpgradeInfo upgradeInfo = JSON.parseObject(bean.payload
                        .getString("upgradeInfo"), UpgradeInfo.class);
                object = upgradeInfo;
                handler.updateUpgradeInfo(deviceId, upgradeInfo);
                break;
            case "Appliance.Control.Light":
                // Unlike the toggle cases, the payload is read only after the gate passes.
                if (ToggleManager.INSTANCE.isLightUsable(deviceId, bean)) {
                    Object light = bean.payload.get("light");
                    handler.updateLight(deviceId, light);
                }
                break;
            default:
                break;
        }
        return object;
    }
}
