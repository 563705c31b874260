/*
 * Builds the item list behind the widget grid and runs the toggles started from it. getItems
 * subscribes once to the device list, then joins the cached devices and scenes with the configured
 * ids from WidgetDataManager, marking each item as loading or as carrying a success or failure
 * result. Each control call puts a key in the shared loading list, then on completion or error
 * moves it into the feedback map, which a timer clears three seconds later. Every change calls
 * notifyWidgetDataSourceChange, so the grid reads getItems again. queryDeviceStatus fetches on/off
 * states from the server, writes them back into the device cache and drives the synchronizing flag
 * that WidgetManager reads.
 */
package com.branenia.branenia.widgets;

import android.appwidget.AppWidgetManager;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.data.local.cache.DeviceCache;
import com.branenia.connection.MqttConnectionManager;
import com.branenia.enums.ProtocolType;
import com.branenia.http.RetrofitClient;
import com.branenia.http.net.BaseResponseMapper;
import com.branenia.http.net.RequestSigner;
import com.branenia.branenia.R;
import com.branenia.branenia.RequestBuilder;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.WidgetDeviceStatus;
import com.branenia.branenia.model.WidgetDeviceStatusResult;
import com.branenia.branenia.model.WidgetItem;
import com.branenia.branenia.utils.WidgetDataManager;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.scene.Scene;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.AppUtils;
import com.mivira.mqtt.MqttCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Source of the data shown by the widgets.
 */

public enum WidgetDataSource {
    INSTANCE;

    private DeviceCache deviceRepository = DeviceCache.getInstance();
    private SceneRepository sceneRepository = SceneRepository.INSTANCE;
    private WidgetDataManager widgetDataManager = WidgetDataManager.INSTANCE;
    /**
     * Keys of items with a request in flight: uuid + index for channel toggles, and the scene id
     * as text for scenes. List.remove drops only one occurrence, so a key added twice stays until
     * it has been removed twice.
     */
    private List<String> loading = new ArrayList<>();
    /**
     * Result of the last finished request for each key: true on completion, false on error. A
     * missing key means no result mark is shown, and each entry lives about three seconds, until
     * scheduleHideFeedback removes it.
     */
    private Map<String, Boolean> feedback = new HashMap<>(); // success or fail.

    /**
     * subscribed guards the one-time device subscription in getItems; synchronizing is true from
     * the start of queryDeviceStatus until its response is mapped or it fails.
     */
    private boolean subscribed, synchronizing = false;

    /**
     * Refreshes the widget data once the device list is delivered, but only when that list holds
     * at least one device; a failure is ignored and triggers no refresh.
     */
    private void subscribeDeviceChange() {
        DeviceManager.getInstance().getAllDevices()
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<List<OriginDevice>>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                    }

                    @Override
                    public void onSuccess(List<OriginDevice> originDevices) {
                        if (originDevices != null && originDevices.size() > 0) {
                            notifyWidgetDataSourceChange();
                        }
                    }
                });
    }

    public boolean isSynchronizing() {
        return synchronizing;
    }

    public boolean isLoading(String id) {
        return loading.indexOf(id) != -1;
    }

    /**
     * Asks the grid of every saved widget to reload, which makes the collection service read
     * getItems again; the widget ids come from WidgetManager's stored list.
     */
    public void notifyWidgetDataSourceChange() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppUtils.getContext());
        appWidgetManager.notifyAppWidgetViewDataChanged(
                WidgetManager.INSTANCE.getWidgetIds(), R.id.gridView);
    }

    /**
     * Keeps only the scenes and channels whose key appears in the configured items, adding scenes
     * before channels. A scene's key is its id as text. A channel's key is the device uuid
     * followed by the channel id, so uuid "ab" and channel 1 give "ab1".
     */
    private List<WidgetItem> zip(List<OriginDevice> deviceList, List<Scene> scenes) {
        List<WidgetItem> ret = new ArrayList<>();
        List<String> items = widgetDataManager.getItems();
        if (scenes != null) {
            for (Scene scene : scenes) {
                String idString = scene.getId() + "";
                if (items.contains(idString)) {
                    WidgetItem item = new WidgetItem(scene);
                    item.setLoading(loading.contains(idString));
                    Boolean toggleFeedBack = feedback.get(idString);
                    if (toggleFeedBack != null) {
                        item.setFeedback(true);
                        item.setSuccess(toggleFeedBack);
                    }
                    ret.add(item);
                }
            }
        }
        if (deviceList != null) {
            for (OriginDevice device : deviceList) {
                if (device.getChannels() != null) {
                    for (Channel channel : device.getChannels()) {
                        String idString = device.uuid + channel.getId();
                        if (items.contains(idString)) {
                            WidgetItem item = new WidgetItem(channel);
                            item.setLoading(loading.contains(idString));
                            Boolean toggleFeedBack = feedback.get(idString);
                            if (toggleFeedBack != null) {
                                item.setFeedback(true);
                                item.setSuccess(toggleFeedBack);
                            }
                            ret.add(item);
                        }
                    }
                }
            }
        }
        // Orders the items by the position of each item's getId() in the configured list. An id
        // that is not in the list gives -1 and sorts first.
        Collections.sort(ret, (item, secondItem) ->
                items.indexOf(item.getId()) - items.indexOf(secondItem.getId()));
        AppLogger.log("Zip item list size=" + ret.size());
        return ret;
    }

    /**
     * Sends the wanted state on directly; the loading key uuid + index is finished by either
     * success or error.
     */
    public Observable<Void> controlDeviceLocal(String uuid, boolean on, int index) {
        AppLogger.log("controlDeviceLocal");
        // The key is built from the channel index passed in; completion stores true feedback for
        // it, and an error stores false.
        startLoading(uuid + index);
        return DeviceManager.getInstance().setToggle(uuid, on, index)
                .compose(RxSchedulers.executorToMain())
                .doOnCompleted(() -> doOnComplete(uuid + index))
                .doOnError((Action1<Throwable>) e -> doOnError(uuid + index));
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public List<WidgetItem> getItems() {
        // Double-checked under the class lock, so the device-change subscription starts only once,
        // on the first request for items.
        if (!subscribed) {
            synchronized (WidgetDataSource.class) {
                if (!subscribed) {
                    subscribed = true;
                    subscribeDeviceChange();
                }
            }
        }
        // Reads the cached devices and scenes straight away; nothing here waits for the
        // subscription to deliver.
        return zip(deviceRepository.loadDevices(), sceneRepository.getCacheScenes());
    }

    public Observable<Void> controlScene(Integer id) {
        // A null id emits one null value without a network call and without touching the loading
        // state.
        if (id == null) {
            return Observable.just((Void) null);
        }
        startLoading(id.toString());
        // The request body has the shape {"event": {"eventType": "SCENE_EVENT", "eventData":
        // {"sceneId": id}}} and is signed before it is sent.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("sceneId", id);
        map.put("eventType", "SCENE_EVENT");
        map.put("eventData", eventData);
        Map<String, Object> event = new HashMap<>();
        event.put("event", map);
        return RetrofitClient.getInstance().getService()
                .sendMqttEvent(RequestSigner.getHeaders(), RequestSigner.signParams(event))
                .timeout(15000, TimeUnit.SECONDS)
                .concatMap(new BaseResponseMapper())
                .doOnCompleted(() -> doOnComplete(id.toString()))
                .doOnError((Action1<Throwable>) e -> doOnError(id.toString()));
    }

    public Observable<Void> controlDevice(String uuid, int index) {
        AppLogger.log(uuid);
        // An unknown uuid emits one null value, and no loading state is shown for it.
        OriginDevice device = deviceRepository.findDevice(uuid);
        if (device == null) {
            return Observable.just((Void) null);
        }

        MqttCenter center = MqttConnectionManager.getInstance().findConnection(device.getRegion());

        // && binds before ||, so the direct path is taken when the MQTT connection for the
        // device's region is up, or whenever the device allows local control. The new state is the
        // inverse of the cached channel state.
        if (center != null && center.isConnected() || device.canLocalControl()) {
            // index is a position in getChannels(), not a channel id.
            Channel channel = device.getChannels().get(index);
            return controlDeviceLocal(uuid, !channel.open(), index);
        } else {
            return controlDeviceCloud(uuid, index, device);
        }
    }

    @NonNull
    private Observable<Void> controlDeviceCloud(String uuid, int index, OriginDevice device) {
        AppLogger.log("controlDeviceCloud");
        startLoading(uuid + index);
        return queryDeviceStatus().doOnError((Action1<Throwable>) e -> doOnError(uuid + index))
                .concatMap((Func1<List<WidgetDeviceStatusResult>, Observable<? extends Void>>) result -> {
            Channel channel = null;
            if (result != null) {
                for (WidgetDeviceStatusResult s : result) {
                    if (s.getStatus() == 0 && s.getUuid().equals(device.uuid)) {
                        Channel temp = device.getChannels().get(index);
                        // Compares by position index in both the cached channel list and the
                        // server's status list.
                        if (temp.getToggle().getOnoff() == s.getStatuses().get(index).getOnoff()) {
                            channel = temp;
                        }
                    }
                }
                if (channel != null) {
                    // Sends the opposite of the confirmed state: OPEN becomes CLOSE, and any other
                    // value becomes OPEN.
                    return controlDevice(uuid, index,
                            channel.getToggle().getOnoff() == Toggle.OPEN ? Toggle.CLOSE : Toggle.OPEN)
                            .doOnCompleted(() -> doOnComplete(uuid + index))
                            .doOnError((Action1<Throwable>) e -> doOnError(uuid + index));
                }
            }
            stopLoading(uuid + index);
            return Observable.just((Void) null);
        });
    }

    private void startLoading(String uuid) {
        // Clearing the old result here keeps an earlier success or failure mark from showing
        // beside the new progress indicator.
        loading.add(uuid);
        feedback.remove(uuid);
        notifyWidgetDataSourceChange();
    }

    private void stopLoading(String uuid) {
        // Ends loading without recording a result, so neither a success nor a failure mark
        // appears.
        loading.remove(uuid);
        notifyWidgetDataSourceChange();
    }

    private void doOnError(String uuid) {
        AppLogger.log("doOnError");
        loading.remove(uuid);
        // doOnError and doOnComplete finish a key the same way and differ only in the stored
        // result; scheduleHideFeedback removes the mark later.
        feedback.put(uuid, false);
        notifyWidgetDataSourceChange();
        scheduleHideFeedback(uuid);
    }

    private void doOnComplete(String uuid) {
        AppLogger.log("doOnComplete");
        loading.remove(uuid);
        feedback.put(uuid, true);
        notifyWidgetDataSourceChange();
        scheduleHideFeedback(uuid);
    }

    private void scheduleHideFeedback(String uuid) {
        // Runs on a new Timer thread after 3000 ms, so the feedback map is also written off the
        // main thread. The key is removed whatever it holds then, including a newer result stored
        // within those three seconds.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                feedback.remove(uuid);
                notifyWidgetDataSourceChange();
            }
        }, 3000);
    }

    private Observable<Void> controlDevice(String uuid, int index, int status) {
        // Builds a cloud DEVICE_EVENT keyed by the uuid that holds one toggle body; status equal
        // to Toggle.OPEN means switch on. The body builder depends on the device's protocol type,
        // and if the device is no longer cached the list is sent empty.
        Map<String, Object> map = new HashMap<>();
        OriginDevice device = deviceRepository.findDevice(uuid);
        List<Object> list = new ArrayList<>();
        if (device != null) {
            Object controlBody = device.protocolType().equals(ProtocolType.PROTOCOL_7688) ?
                    RequestBuilder.setToggle("", status == Toggle.OPEN, index) :
                    RequestBuilder.setToggleX("", status == Toggle.OPEN, index);
            list.add(controlBody);
        }
        Map<String, List<Object>> eventData = new HashMap<>();
        eventData.put(uuid, list);
        map.put("eventType", "DEVICE_EVENT");
        map.put("eventData", eventData);
        Map<String, Object> event = new HashMap<>();
        event.put("event", map);
        return RetrofitClient.getInstance().getService()
                .sendMqttEvent(RequestSigner.getHeaders(), RequestSigner.signParams(event))
                .compose(RxSchedulers.executorToMain())
                .concatMap(new BaseResponseMapper());
    }

    public Observable<List<WidgetDeviceStatusResult>> queryDeviceStatus() {
        // Each cached device's uuid is sent once. The result is one list of per-device results, or
        // null when the response has no "devices" object.
        Set<String> uuidSet = new HashSet<>();
        for (OriginDevice device : deviceRepository.loadDevices()) {
            uuidSet.add(device.uuid);
        }
        Map<String, Object> statusMap = new HashMap<>();
        statusMap.put("devices", uuidSet);
        // Set before the request so updateWidget shows the progress bar instead of the refresh
        // icon; cleared when a response is mapped or the request fails.
        synchronizing = true;
        return RetrofitClient.getInstance().getService()
                .getSwitchStatus(RequestSigner.getHeaders(), RequestSigner.signParams(statusMap))
                .compose(RxSchedulers.executorToMain())
                .concatMap(new BaseResponseMapper())
                .timeout(15000, TimeUnit.SECONDS)
                .doOnError((Action1<Throwable>) e -> synchronizing = false)
                .concatMap((Func1<JSONObject, Observable<List<WidgetDeviceStatusResult>>>) j -> {
                    // Cleared before parsing, so the widget stops showing progress even if parsing
                    // throws.
                    synchronizing = false;
                    JSONObject jsonObject = j.getJSONObject("devices");
                    if (jsonObject != null) {
                        List<WidgetDeviceStatusResult> statusResults = new ArrayList<>();
                        for (String key : jsonObject.keySet()) {
                            JSONObject res = jsonObject.getJSONObject(key);
                            Integer status = res.getInteger("status");
                            // Status 0 keeps the parsed channel states; any other status is stored
                            // as 1229, which the doOnNext step below treats as offline.
                            if (status == 0) {
                                List<WidgetDeviceStatus> statuses = JSON
                                        .parseArray(res.getString("channels"), WidgetDeviceStatus.class);
                                statusResults.add(new WidgetDeviceStatusResult(key, statuses, status));
                            } else {
                                statusResults.add(new WidgetDeviceStatusResult(key, null, 1229));
                            }
                        }
                        return Observable.just(statusResults);
                    }
                    return Observable.just(null);
                })
                .doOnNext((Action1<List<WidgetDeviceStatusResult>>) s -> {
                    AppLogger.log(s);
                    if (s != null) {
                        for (WidgetDeviceStatusResult result : s) {
                            // Applies the results to the cache: status 0 marks the device online
                            // and copies each channel's on/off, and 1229 marks it offline. Each
                            // device is saved, and one refresh is sent after the whole list.
                            OriginDevice device = deviceRepository.findDevice(result.getUuid());
                            if (result.getStatus() == 0) {
                                List<WidgetDeviceStatus> statuses = result.getStatuses();
                                if (device != null && statuses != null) {
                                    if (device.getOnlineStatus() != OriginDevice.ONLINE) {
                                        device.setOnlineStatus(OriginDevice.ONLINE);
                                    }
                                    if (device.getChannels() != null) {
                                        for (WidgetDeviceStatus status : statuses) {
                                            for (Channel channel : device.getChannels()) {
                                                // Matches on channel id here, unlike the position
                                                // index used by the control calls.
                                                if (channel.getId() == status.getChannel()) {
                                                    channel.getToggle().setOnoff(status.getOnoff());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (result.getStatus() == 1229 && device.getOnlineStatus() != OriginDevice.OFFLINE) {
                                device.setOnlineStatus(OriginDevice.OFFLINE);
                            }
                            deviceRepository.saveDevice(device);
                        }
                        notifyWidgetDataSourceChange();
                    }
                });
    }
}
