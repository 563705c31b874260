/*
 * Builds device requests with RequestBuilder, stamps each with the stored source value, and sends
 * them to the device with the given uuid, returning an Rx Observable of the typed reply. Every
 * request except unbind goes through sendCommand or sendCommandChannel. These look the device up
 * in DeviceManager and try the LAN gateway first when the device allows local control, falling
 * back to MQTT through MqttRequest. Toggle commands sent over MQTT also flag their channel as
 * loading when subscribed. Methods taking a ProtocolType pick the X variant of a request only for
 * PROTOCOL_7687.
 */
package com.branenia.mqtt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.logging.util.AppLogger;
import com.branenia.connection.MqttConnection;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.ProtocolType;
import com.branenia.enums.ToggleStatus;
import com.branenia.lan.LanGateway;
import com.branenia.branenia.RequestBuilder;
import com.branenia.branenia.ResponseMapper;
import com.branenia.model.protocol.BaseBean;
import com.branenia.model.protocol.ConsumptionLog;
import com.branenia.model.protocol.Electricity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.PowerConsumption;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.protocol.multiple.Command;
import com.branenia.model.protocol.system.Position;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * 发送命令到设备端
 */
public class DeviceCommander {

    private static DeviceCommander instance;

    /**
     * Read once from the "from" preference when the singleton is built and passed into every
     * request; setSource keeps this field and the preference in step.
     */
    private String source = PrefsManager.getInstance().getString("from", "");

    public static DeviceCommander getInstance() {
        if (instance == null) {
            instance = new DeviceCommander();
        }

        return instance;
    }

    /**
     * The source also names the MQTT reply topic: setAckPath re-registers the reply listener on
     * the new value. Requests already built keep the old source.
     */
    public void setSource(String source) {
        this.source = source;
        PrefsManager.getInstance().putString("from", source);
        MessageManager2.setAckPath(source);
    }

    /**
     * Publishes to the device's subscribe topic on the given connection and maps the BaseBean
     * reply to T through ResponseMapper; nothing is sent until the result is subscribed.
     */
    private <T> Observable<T> sendMqtt(MqttConnection connection, String uuid, BaseBean bean) {
        // The literal uuid in the template becomes the device id, e.g. uuid abc gives
        // /appliance/abc/subscribe.
        String path = "/appliance/uuid/subscribe".replaceAll("uuid", uuid);
        return MqttRequest.getInstance()
                .publish(connection, path, bean)
                .concatMap(new ResponseMapper<T>());
    }

    private <T> Observable<T> sendViaMqtt(String uuid, BaseBean bean) {
        OriginDevice device = DeviceManager.getInstance().findDevice(uuid);
        // An unknown uuid yields a single null item instead of an error, so callers must handle a
        // null reply.
        if (device == null) {
            return Observable.just((T) null);
        }

        return sendMqtt(device.mqttServer(), uuid, bean);

    }

    private <T> Observable<T> sendViaMqttChannel(String uuid, BaseBean bean, final int position) {
        OriginDevice device = DeviceManager.getInstance().findDevice(uuid);
        if (device == null) {
            // Unlike sendViaMqtt, an unknown device returns Observable.empty() rather than a null
            // item.
            return Observable.empty();
        }

        return this.<T>sendMqtt(device.mqttServer(), uuid, bean)
                .doOnSubscribe(() -> {
                    // The flag is set only when the index exists, e.g. position 2 on a device with
                    // 2 channels is skipped; the change is saved and listeners for this uuid are
                    // notified.
                    if ((bean.header.namespace.equals("Appliance.Control.ToggleX") || bean.header.namespace.equals("Appliance.Control.Toggle"))
                            && device.getChannels().size() > position) {
                        device.getChannels().get(position).loading = true;
                        DeviceManager.getInstance().saveDevice(device);
                        DeviceManager.getInstance().notifyChanged(uuid);
                    }
                });
    }

    /**
     * Each reply marks the device with localControlSucc; a failure that outlasts the retry marks
     * it with localControlFail, and any error, including the timeout, switches to MQTT. The
     * fallback Observable is built when this method is called, but it publishes only if it is
     * subscribed after an error.
     */
    private <T> Observable<T> sendLocal(OriginDevice device, BaseBean bean) {
        // Each LAN attempt gets 1000 ms; retry(1) resubscribes once, so up to two attempts pass
        // before doOnError logs and the MQTT fallback starts.
        return LanGateway.getInstance().postCommand(device.innerIP(), bean)
                .compose(RxSchedulers.executorToMain())
                .timeout(1000, TimeUnit.MILLISECONDS)
                .retry(1L)
                .doOnError(throwable -> {
                    AppLogger.log(String.format("Device %s lan command failed:%s", device.devName, throwable));
                    device.localControlFail();
                })
                .doOnNext(response -> device.localControlSucc())
                .concatMap((Func1) response -> {
                    // A full-state reply from a different device at that IP (its uuid does not
                    // match) is not accepted as this device's state; the query is resent over
                    // MQTT.
                    if (bean.header.namespace.equals("Appliance.System.All") && response instanceof OriginDevice && !device.uuid.equals(((OriginDevice) response).uuid)) {
                        return sendViaMqtt(device.uuid, bean);
                    }

                    return Observable.just(response);
                })
                .onErrorResumeNext(sendViaMqtt(device.uuid, bean));
    }

    /**
     * Same LAN attempt and fallbacks as sendLocal, but both MQTT fallbacks go through
     * sendViaMqttChannel, so a toggle that ends up on MQTT still flags its channel.
     */
    private <T> Observable<T> sendLocalChannel(OriginDevice device, BaseBean bean, final int position) {
        return LanGateway.getInstance().postCommand(device.innerIP(), bean)
                .compose(RxSchedulers.executorToMain())
                .timeout(1000, TimeUnit.MILLISECONDS)
                .retry(1L)
                .doOnError(throwable -> {
                    AppLogger.log(String.format("Device %s lan command failed:%s", device.devName, throwable));
                    device.localControlFail();
                })
                .doOnNext(response -> device.localControlSucc())
                .concatMap((Func1) response -> {
                    if (bean.header.namespace.equals("Appliance.System.All") && response instanceof OriginDevice && !device.uuid.equals(((OriginDevice) response).uuid)) {
                        return sendViaMqttChannel(device.uuid, bean, position);
                    }

                    return Observable.just(response);
                })
                .onErrorResumeNext(sendViaMqttChannel(device.uuid, bean, position));
    }

    /**
     * LAN with MQTT fallback when the device is known and canLocalControl is true, otherwise
     * straight to MQTT, where an unknown uuid gives a null item.
     */
    private <T> Observable<T> sendCommand(String uuid, BaseBean bean) {
        OriginDevice device = DeviceManager.getInstance().findDevice(uuid);

        if (device != null && device.canLocalControl()) {
            return sendLocal(device, bean);
        } else {
            return sendViaMqtt(uuid, bean);
        }
    }

    private <T> Observable<T> sendCommandChannel(String uuid, BaseBean bean, final int position) {
        OriginDevice device = DeviceManager.getInstance().findDevice(uuid);

        if (device != null && device.canLocalControl()) {
            return sendLocalChannel(device, bean, position);
        } else {
            return sendViaMqttChannel(uuid, bean, position);
        }
    }

    public Observable<OriginDevice> getAll(String uuid) {
        return sendCommand(uuid, RequestBuilder.queryAll(source));
    }

    /**
     * channel is used both inside the request and as the index of the channel to flag as loading.
     */
    public Observable<Void> toggle(String uuid, boolean onOff, int channel, ProtocolType type) {
        return sendCommandChannel(uuid, type == ProtocolType.PROTOCOL_7687 ? RequestBuilder.setToggleX(source, onOff, channel) : RequestBuilder.setToggle(source, onOff, channel), channel);
    }

    public Observable<Void> upgradeFirmware(String uuid, String url, String md5) {
        return sendCommand(uuid, RequestBuilder.setUpgrade(source, url, md5));
    }

    public Observable<Void> setTime(String uuid, int timestamp, String timezone, JSONArray timeRule) {
        return sendCommand(uuid, RequestBuilder.setTime(source, timestamp, timezone, timeRule));
    }

    /**
     * Always publishes over MQTT, even when the device could be reached on the LAN, and yields a
     * null item for an unknown uuid.
     */
    public Observable<Void> unbindDevice(String uuid) {
        String path = "/appliance/uuid/subscribe".replaceAll("uuid", uuid);
        OriginDevice device = DeviceManager.getInstance().findDevice(uuid);
        if (device == null) {
            return Observable.just((Void) null);
        }

        return MqttRequest.getInstance()
                .publish(device.mqttServer(), path, RequestBuilder.unbind(source))
                .concatMap(new ResponseMapper<Void>());
    }

    public Observable<Void> setTrigger(String uuid, Trigger trigger) {
        return sendCommand(uuid, RequestBuilder.setTrigger(source, trigger));
    }

    /**
     * The two-argument overload always sends the plain trigger request; this one sends the X
     * variant for PROTOCOL_7687.
     */
    public Observable<Void> setTrigger(String uuid, Trigger trigger, ProtocolType type) {
        return sendCommand(uuid, type == ProtocolType.PROTOCOL_7687 ? RequestBuilder.setTriggerX(source, trigger) : RequestBuilder.setTrigger(source, trigger));
    }

    public Observable<Void> deleteTrigger(String uuid, Trigger trigger, ProtocolType type) {
        return sendCommand(uuid, type == ProtocolType.PROTOCOL_7687 ? RequestBuilder.deleteTriggerX(source, trigger) : RequestBuilder.deleteTrigger(source, trigger));
    }

    public Observable<Void> setPosition(String uuid, int longitude, int latitude) {
        return sendCommand(uuid, RequestBuilder.setPosition(source, longitude, latitude));
    }

    public Observable<Position> getPosition(String uuid) {
        return sendCommand(uuid, RequestBuilder.queryPosition(source));
    }

    public Observable<Void> setDndMode(String uuid, ToggleStatus status) {
        return sendCommand(uuid, RequestBuilder.setDndMode(source, status));
    }

    public Observable<Integer> getDndMode(String uuid) {
        return sendCommand(uuid, RequestBuilder.queryDndMode(source));
    }

    public Observable<Void> setTimer(String uuid, Timer timer) {
        return sendCommand(uuid, RequestBuilder.setTimer(source, timer));
    }

    public Observable<Void> setTimer(String uuid, Timer timer, ProtocolType type) {
        return sendCommand(uuid, type == ProtocolType.PROTOCOL_7687 ? RequestBuilder.setTimerX(source, timer) : RequestBuilder.setTimer(source, timer));
    }

    public Observable<Void> deleteTimer(String uuid, Timer timer, ProtocolType type) {
        return sendCommand(uuid, type == ProtocolType.PROTOCOL_7687 ? RequestBuilder.deleteTimerX(source, timer) : RequestBuilder.deleteTimer(source, timer));
    }

    public Observable<Map<String, JSONObject>> getAbilities(String uuid) {
        return sendCommand(uuid, RequestBuilder.queryAbility(source));
    }

    public Observable<JSONObject> getRuntime(String uuid) {
        return sendCommand(uuid, RequestBuilder.queryRuntime(source));
    }

    public Observable<Electricity> getElectricity(String uuid, int channel) {
        return sendCommand(uuid, RequestBuilder.queryElectricity(source, channel));
    }

    public Observable<List<ConsumptionLog>> getConsumptionLogs(String uuid) {
        return sendCommand(uuid, RequestBuilder.queryConsumptionX(source));
    }

    /**
     * Sends one multiple-command request per chunk of batchCount commands and joins the replies'
     * JSON lists into one list. Example: 5 commands with batchCount 2 give chunks [0,1], [2,3],
     * [4], three requests, one combined list.
     */
    public Observable<List<JSONObject>> sendBatch(String uuid, List<Command> commandList, int batchCount) {
        if (batchCount > 0 && commandList != null) {
            //拆分
            List<List<Command>> batches = new ArrayList<>();
            List<Command> currentBatch = new ArrayList<>();
            for (int i = 0; i < commandList.size(); i++) {
                // A new chunk starts whenever i is a multiple of batchCount, so every chunk but
                // the last holds exactly batchCount commands.
                if ((i % batchCount == 0)) {
                    currentBatch = new ArrayList<Command>();
                    batches.add(currentBatch);
                }
                currentBatch.add(commandList.get(i));
            }

            // concatMap sends the chunks in order, each after the previous completes; a failed
            // request fails the whole result, since toList emits only after all complete.
            return Observable.from(batches).concatMap((Func1<List<Command>, Observable<List<JSONObject>>>) batch -> sendCommand(uuid, RequestBuilder.setMultiple(source, batch))).toList()
                    .map(result -> {
                        List<JSONObject> list = new ArrayList<JSONObject>();
                        // An empty commandList produces no chunks, sends nothing and returns an
                        // empty list.
                        if (result != null) {
                            for (List<JSONObject> valueList : result) {
                                list.addAll(valueList);
                            }
                        }
                        return list;
                    });
        }

        // A non-positive batchCount or a null list yields one null item, cast through the raw type
        // to fit the declared return type.
        return (Observable) Observable.just((Object) null);
    }

    public Observable<JSONObject> getDebugInfo(String uuid) {
        return sendCommand(uuid, RequestBuilder.queryDebug(source));
    }

    public Observable<PowerConsumption> getPowerConsumption(String uuid) {
        return sendCommand(uuid, RequestBuilder.queryConsumption(source));
    }

    public Observable<Void> setLight(String uuid, Light light) {
        return sendCommand(uuid, RequestBuilder.setLight(source, light));
    }

}
