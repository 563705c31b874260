/*
 * Builds the signed request messages sent to a device, with one static factory per operation.
 * Every factory starts from newRequest, which fills a Header with a fresh message id, a timestamp
 * in seconds, the method (GET, SET, DELETE or PUSH), the namespace and an MD5 sign over message
 * id, account key and timestamp. The factory then attaches the operation's payload under a key
 * tied to that namespace. Timer and trigger objects are cloned and stripped of their uuid, device
 * name and channels before serialising, so when cloning succeeds the caller's instances stay
 * unchanged. Nothing is sent here; callers receive the built BaseBean.
 */
package com.branenia.branenia;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.branenia.data.account.AccountManager;
import com.branenia.enums.ToggleStatus;
import com.branenia.model.protocol.BaseBean;
import com.branenia.model.protocol.Header;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.RuleBean;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.protocol.multiple.Command;
import com.mivira.framework.utils.MiscUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBuilder {

    /**
     * Unlike the other queries, which add no payload at all, this GET carries an empty "trace"
     * object as its payload entry.
     */
    public static BaseBean queryTrace(String deviceUuid) {
        BaseBean request = newRequest(deviceUuid, "GET", "Appliance.Config.Trace");
        request.addPayload("trace", new JSONObject());
        return request;
    }

    /**
     * The gateway host and port pairs sit in a nested "gateway" object inside "key". Arguments are
     * put as given, and no check is made for nulls.
     */
    public static BaseBean setGatewayKey(String deviceUuid, String userId, String key, String host, Integer port, String secondHost, Integer secondPort) {
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.Config.Key");
        JSONObject keyObject = new JSONObject();
        keyObject.put("userId", userId);
        keyObject.put("key", key);
        JSONObject gatewayObject = new JSONObject();
        gatewayObject.put("host", host);
        gatewayObject.put("port", port);
        gatewayObject.put("secondHost", secondHost);
        gatewayObject.put("secondPort", secondPort);
        keyObject.put("gateway", gatewayObject);
        request.addPayload("key", keyObject);
        return request;
    }

    public static BaseBean queryPosition(String deviceUuid) {
        return newRequest(deviceUuid, "GET", "Appliance.System.Position");
    }

    public static BaseBean queryDndMode(String deviceUuid) {
        return newRequest(deviceUuid, "GET", "Appliance.System.DNDMode");
    }

    /**
     * The enum's value field is sent as the mode, not its name or ordinal.
     */
    public static BaseBean setDndMode(String deviceUuid, ToggleStatus toggleStatus) {
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.System.DNDMode");
        JSONObject modeObject = new JSONObject();
        modeObject.put("mode", toggleStatus.value);
        request.addPayload("DNDMode", modeObject);
        return request;
    }

    /**
     * Both coordinates go into the nested "position" object as the ints given, with no conversion
     * here.
     */
    public static BaseBean setPosition(String deviceUuid, int longitude, int latitude) {
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.System.Position");
        JSONObject positionObject = new JSONObject();
        positionObject.put("longitude", longitude);
        positionObject.put("latitude", latitude);
        request.addPayload("position", positionObject);
        return request;
    }

    /**
     * All six network settings go into one "wifi" object, and encryption and cipher are passed
     * through as the caller's ints.
     */
    public static BaseBean setWifi(String deviceUuid, String ssid, String password, int channel, int encryption, int cipher, String bssid) {
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.Config.Wifi");

        JSONObject wifiObject = new JSONObject();
        wifiObject.put("ssid", ssid);
        wifiObject.put("password", password);
        wifiObject.put("channel", channel);
        wifiObject.put("encryption", encryption);
        wifiObject.put("cipher", cipher);
        wifiObject.put("bssid", bssid);
        request.addPayload("wifi", wifiObject);
        return request;
    }

    public static BaseBean queryWifiList(String deviceUuid) {
        return newRequest(deviceUuid, "GET", "Appliance.Config.WifiList");
    }

    public static BaseBean queryAll(String deviceUuid) {
        return newRequest(deviceUuid, "GET", "Appliance.System.All");
    }

    public static BaseBean setTime(String deviceUuid, int timestamp, String timezone, JSONArray timeRule) {
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.System.Time");

        JSONObject timeObject = new JSONObject();
        // A timestamp of zero or less leaves the key out, so the device gets only timezone and
        // timeRule. For example, setTime(id, 0, tz, rules) sends no timestamp.
        if (timestamp > 0) timeObject.put("timestamp", timestamp);
        timeObject.put("timezone", timezone);
        timeObject.put("timeRule", timeRule);
        request.addPayload("time", timeObject);
        return request;
    }

    /**
     * This is the older toggle form. The on/off state sits in a "toggle" object while channel is a
     * separate top-level payload key, whereas setToggleX puts the channel inside the toggle.
     */
    public static BaseBean setToggle(String deviceUuid, boolean onOff, int channel) {
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.Control.Toggle");

        JSONObject toggle = new JSONObject();
        toggle.put("onoff", onOff ? Toggle.OPEN : Toggle.CLOSE);

        request.addPayload("toggle", toggle);
        request.addPayload("channel", channel);
        return request;
    }

    public static BaseBean setToggleX(String deviceUuid, boolean onOff, int channel) {
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.Control.ToggleX");
        // Starts from the on or off Toggle from Toggle's factories and writes the channel into it,
        // so the channel travels inside the "togglex" object.
        Toggle toggle = onOff ? Toggle.getOnToggle() : Toggle.getOffToggle();
        toggle.setChannel(channel);
        request.addPayload("togglex", toggle);
        return request;
    }

    public static BaseBean setTrigger(String deviceUuid, Trigger trigger) {
        // Works on a stripped copy, so the caller's trigger keeps its uuid, device name and
        // channels.
        trigger = sanitizeTrigger(trigger);
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.Control.Trigger");
        // Serialising to a string and parsing it back leaves a plain JSONObject in the payload.
        // DisableCircularReferenceDetect writes a sub-object that appears more than once in full
        // instead of as a fastjson "$ref" reference.
        request.addPayload("trigger", JSONObject.parseObject(JSONObject.toJSONString(trigger, SerializerFeature.DisableCircularReferenceDetect)));
        return request;
    }

    public static BaseBean setTriggerX(String deviceUuid, Trigger trigger) {
        // Uses the rule sanitiser, which also reshapes the rule, unlike setTrigger.
        trigger = sanitizeTriggerRule(trigger);
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.Control.TriggerX");
        request.addPayload("triggerx", JSONObject.parseObject(JSONObject.toJSONString(trigger, SerializerFeature.DisableCircularReferenceDetect)));
        return request;
    }

    /**
     * Clones the trigger and nulls uuid, deviceName and channels, so fastjson's default
     * serialisation, which skips null fields, leaves them out of the JSON. If clone throws, the
     * exception is only printed, and the variable still holds the caller's unmodified trigger,
     * which is returned.
     */
    @NonNull
    private static Trigger sanitizeTrigger(Trigger trigger) {
        try {
            trigger = (Trigger) trigger.clone();
            trigger.setUuid(null);
            trigger.setDeviceName(null);
            trigger.channels = null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return trigger;
    }

    /**
     * Does the same stripping as sanitizeTrigger, then clears the rule's _if_, _then_ and _do_
     * parts and sets its week and duration from the trigger's thenWeek() and duration(). If clone
     * fails, the original trigger is returned as is, with neither stripping nor rule change.
     */
    @NonNull
    private static Trigger sanitizeTriggerRule(Trigger trigger) {
        Trigger sanitized;
        try {
            sanitized = (Trigger) trigger.clone();
            sanitized.setUuid(null);
            sanitized.setDeviceName(null);
            sanitized.channels = null;

            // getRule must return non-null here. A null rule throws NullPointerException, which
            // the catch for CloneNotSupportedException does not handle.
            RuleBean ruleBean = sanitized.getRule();

            ruleBean.set_if_(null);
            ruleBean.set_then_(null);
            ruleBean.set_do_(null);

            // week and duration are taken from the original trigger
            ruleBean.setWeek(trigger.thenWeek());
            ruleBean.setDuration(trigger.duration());

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            sanitized = trigger;
        }
        return sanitized;
    }

    /**
     * Deletion sends only the id; every other trigger field is ignored.
     */
    public static BaseBean deleteTrigger(String deviceUuid, Trigger trigger) {
        BaseBean request = newRequest(deviceUuid, "DELETE", "Appliance.Control.Trigger");
        JSONObject triggerObject = new JSONObject();
        triggerObject.put("id", trigger.id);
        request.addPayload("trigger", triggerObject);
        return request;
    }

    /**
     * Same as deleteTrigger, but with the TriggerX namespace and the "triggerx" key.
     */
    public static BaseBean deleteTriggerX(String deviceUuid, Trigger trigger) {
        BaseBean request = newRequest(deviceUuid, "DELETE", "Appliance.Control.TriggerX");
        JSONObject triggerObject = new JSONObject();
        triggerObject.put("id", trigger.id);
        request.addPayload("triggerx", triggerObject);
        return request;
    }

    /**
     * setTimerX and setTimer share sanitizeTimer and the serialise-then-parse step used by
     * setTrigger; only the namespace and payload key differ.
     */
    public static BaseBean setTimerX(String deviceUuid, Timer timer) {
        timer = sanitizeTimer(timer);
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.Control.TimerX");
        request.addPayload("timerx", JSONObject.parseObject(JSONObject.toJSONString(timer, SerializerFeature.DisableCircularReferenceDetect)));
        return request;
    }

    public static BaseBean setTimer(String deviceUuid, Timer timer) {
        timer = sanitizeTimer(timer);
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.Control.Timer");
        request.addPayload("timer", JSONObject.parseObject(JSONObject.toJSONString(timer, SerializerFeature.DisableCircularReferenceDetect)));
        return request;
    }

    /**
     * Clones the timer and nulls uuid, deviceName and channels, as sanitizeTrigger does. On
     * CloneNotSupportedException the caller's timer itself is returned unchanged.
     */
    @NonNull
    private static Timer sanitizeTimer(Timer timer) {
        try {
            timer = (Timer) timer.clone();
            timer.setUuid(null);
            timer.setDeviceName(null);
            timer.channels = null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return timer;
    }

    /**
     * Only the timer id is sent; deleteTimerX below sends the same under "timerx".
     */
    public static BaseBean deleteTimer(String deviceUuid, Timer timer) {
        BaseBean request = newRequest(deviceUuid, "DELETE", "Appliance.Control.Timer");
        JSONObject timerObject = new JSONObject();
        timerObject.put("id", timer.id);
        request.addPayload("timer", timerObject);
        return request;
    }

    public static BaseBean deleteTimerX(String deviceUuid, Timer timer) {
        BaseBean request = newRequest(deviceUuid, "DELETE", "Appliance.Control.TimerX");
        JSONObject timerObject = new JSONObject();
        timerObject.put("id", timer.id);
        request.addPayload("timerx", timerObject);
        return request;
    }

    /**
     * url and md5 go together in one "upgrade" object, and nothing here checks that the md5
     * matches the url's content.
     */
    public static BaseBean setUpgrade(String deviceUuid, String url, String md5) {
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.Control.Upgrade");
        JSONObject upgradeObject = new JSONObject();
        upgradeObject.put("url", url);
        upgradeObject.put("md5", md5);
        request.addPayload("upgrade", upgradeObject);
        return request;
    }

    /**
     * Uses PUSH rather than SET and carries no payload.
     */
    public static BaseBean unbind(String deviceUuid) {
        return newRequest(deviceUuid, "PUSH", "Appliance.Control.Unbind");
    }

    /**
     * Bundles several commands into one Appliance.Control.Multiple request, keeping list order in
     * the "multiple" array. Each entry keeps the command's own header and gets a payload chosen by
     * the payload's runtime type.
     */
    public static BaseBean setMultiple(String uuid, List<Command> commands) {
        BaseBean request = newRequest(uuid, "SET", "Appliance.Control.Multiple");
        JSONArray multiple = new JSONArray();

        for (int i = 0; i < commands.size(); i++) {
            Command command = commands.get(i);

            JSONObject commandObject = new JSONObject();
            commandObject.put("header", command.header);
            JSONObject payloadObject = new JSONObject();
            // Triggers, timers and toggles are wrapped under their X keys. Triggers go through
            // sanitizeTriggerRule and timers through sanitizeTimer, but the results are stored as
            // objects rather than converted to JSONObject as in setTriggerX.
            if (command.payload instanceof Trigger)
                payloadObject.put("triggerx", sanitizeTriggerRule((Trigger) command.payload));
            if (command.payload instanceof Timer)
                payloadObject.put("timerx", sanitizeTimer((Timer) command.payload));
            if (command.payload instanceof Toggle) {
                payloadObject.put("togglex", command.payload);
            }
            // A JSONObject payload replaces the built object wholesale. Any other payload type not
            // matched above yields an empty payload object.
            if (command.payload instanceof JSONObject)
                commandObject.put("payload", command.payload);
            else
                commandObject.put("payload", payloadObject);
            multiple.add(commandObject);
        }
        request.addPayload("multiple", multiple);
        return request;
    }

    public static BaseBean queryAbility(String deviceUuid) {
        return newRequest(deviceUuid, "GET", "Appliance.System.Ability");
    }

    /**
     * The channel is wrapped in a plain map under "electricity", so a query for channel 0 sends
     * {"electricity":{"channel":0}}.
     */
    public static BaseBean queryElectricity(String deviceUuid, int channel) {
        BaseBean request = newRequest(deviceUuid, "GET", "Appliance.Control.Electricity");

        Map<String, Integer> electricityMap = new HashMap<>();
        electricityMap.put("channel", channel);
        request.addPayload("electricity", electricityMap);

        return request;
    }

    public static BaseBean queryConsumptionX(String deviceUuid) {
        return newRequest(deviceUuid, "GET", "Appliance.Control.ConsumptionX");
    }

    public static BaseBean queryRuntime(String deviceUuid) {
        return newRequest(deviceUuid, "GET", "Appliance.System.Runtime");
    }

    public static BaseBean queryDebug(String deviceUuid) {
        return newRequest(deviceUuid, "GET", "Appliance.System.Debug");
    }

    /**
     * The Light object is put into the payload directly, without the clone-and-strip step used for
     * timers and triggers.
     */
    public static BaseBean setLight(String deviceUuid, Light light) {
        BaseBean request = newRequest(deviceUuid, "SET", "Appliance.Control.Light");
        request.addPayload("light", light);
        return request;
    }

    public static BaseBean queryConsumption(String deviceUuid) {
        return newRequest(deviceUuid, "GET", "Appliance.Control.Consumption");
    }

    /**
     * Every factory calls this first. The timestamp is whole seconds (for example, 12345678 ms
     * gives 12345), and the same value goes into both the sign and the header so the receiver can
     * recompute the sign. from carries the given uuid, and payloadVersion is always 1.
     */
    private static BaseBean newRequest(String uuid, String method, String namespace) {
        BaseBean request = new BaseBean();
        Header header = new Header();

        long timestamp = System.currentTimeMillis() / 1000;
        String messageId = generateMessageId();
        header.setMessageId(messageId);
        // The sign is MD5 over message id, account key and timestamp string in that order,
        // lowercased. ResponseParser.isSignValid checks responses with the same concatenation.
        header.setSign(generateSign(messageId, AccountManager.getInstance().key, String.valueOf(timestamp)).toLowerCase());
        header.setFrom(uuid);
        header.setTimestamp(timestamp);
        header.setMethod(method);
        header.setNamespace(namespace);
        header.setPayloadVersion(1);
        request.setHeader(header);
        return request;
    }

    private static String generateMessageId() {
        // Sixteen random characters plus the current seconds are hashed, so ids made within the
        // same second still differ through the random part.
        return MiscUtils.md5(MiscUtils.randomString(16) + MiscUtils.getCurrentTimeSecondsString());
    }

    private static String generateSign(String messageId, String key, String timestamp) {
        return MiscUtils.md5(messageId + key + timestamp);
    }
}
