/*
 * Builds Rx pipelines for device, scene and schedule operations. Most calls go to the Retrofit
 * service with signed headers and parameters from RequestSigner and unwrap the reply through
 * BaseResponseMapper in concatMap. A few device commands go through DeviceCommander instead.
 * Device fetches have side effects: they keep MQTT connections in step with the returned devices
 * and renumber the channels of multi-channel devices. Scene fetches turn each scene's raw content
 * into per-device actions by looking up devices in DeviceManager, so a device that is not known
 * there is left out of the scene.
 */
package com.branenia.data.remote.repo;

import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.logging.util.AppLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branenia.BraneniaConfig;
import com.branenia.mqtt.DeviceCommander;
import com.branenia.data.account.AccountManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.http.RetrofitClient;
import com.branenia.http.net.BaseResponseMapper;
import com.branenia.http.net.RequestSigner;
import com.branenia.model.ChannelName;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;
import com.branenia.model.scene.SceneCmd;
import com.branenia.model.scene.SceneSchedule;
import com.branenia.connection.MqttConnection;
import com.branenia.connection.MqttConnectionManager;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.utils.AppUtils;
import com.mivira.mqtt.MqttConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SceneRepository2 {

    private static SceneRepository2 instance;

    private SceneRepository2() {
    }

    public static SceneRepository2 getInstance() {
        if (instance == null) {
            instance = new SceneRepository2();
        }

        return instance;
    }

    public Observable<List<OriginDevice>> fetchDevices() {
        // retry(3) sits before the response mapper, so only the raw request is resubscribed, up to
        // three extra times. Errors raised while mapping the reply are passed on without a retry.
        return RetrofitClient.getInstance().getService()
                .getDeviceList(RequestSigner.getHeaders(), RequestSigner.signParams(null))
                .retry(3L)
                .concatMap(new BaseResponseMapper<List<OriginDevice>>())
                .doOnError(throwable -> {
                    // When the list cannot be fetched, a connection to the default MQTT host with
                    // the account port is still ensured.
                    MqttConnection connection = new MqttConnection(MqttConfig.defaultHost,
                            BraneniaConfig.smartHost,
                            "us",
                            AccountManager.getInstance().getPort());
                    MqttConnectionManager.getInstance().ensureConnection(connection);
                }).doOnNext(devices -> {
                    // An empty or null list only broadcasts the welcome action; connection sync
                    // and channel indexing are skipped.
                    if (devices == null || devices.size() == 0) {
                        //trigger show welcome view
                        AppUtils.getContext().sendBroadcast(new Intent("com.branenia.branenia.ACTION_SHOW_WELCOME"));
                        return;
                    }

                    //sync mqtt connections
                    List<MqttConnection> connections = new ArrayList<>();
                    // One MQTT connection per device, handed to the manager as the full set to
                    // keep.
                    for (OriginDevice device : devices) {
                        connections.add(device.mqttServer());
                    }
                    MqttConnectionManager.getInstance().syncConnections(connections);

                    //set multi-channel device
                    for (OriginDevice device : devices) {
                        // Gives channels of multi-channel devices ids equal to their list
                        // position.
                        indexChannels(device);
                    }

                });
    }

    /**
     * Only devices with more than one channel are renumbered, so a single channel keeps its parsed
     * id. With three channels the ids become 0, 1 and 2.
     */
    private void indexChannels(OriginDevice device) {
        if (device == null || device.getChannels() == null || device.getChannels().size() <= 1) {
            return;
        }

        for (int i = 0; i < device.getChannels().size(); i++) {
            device.getChannels().get(i).setId(i);
        }
    }

    /**
     * Fetches one device by uuid and, for each emitted device, ensures its MQTT connection and
     * indexes its channels.
     */
    public Observable<OriginDevice> fetchDevice(String uuid) {
        Map param = new ArrayMap();
        param.put("uuid", uuid);
        return RetrofitClient.getInstance().getService()
                .getDeviceInfo(RequestSigner.getHeaders(), RequestSigner.signParams(param))
                .concatMap(new BaseResponseMapper())
                .doOnNext(new Action1<OriginDevice>() {
                    @Override
                    public void call(OriginDevice device) {
                        handleDevice(device);
                    }

                    public void handleDevice(OriginDevice device) {

                        AppLogger.logTrace();
                        // Connects using the device's own domain, reserved domain and region,
                        // together with the account's port.
                        MqttConnectionManager.getInstance().ensureConnection(new MqttConnection(device.getDomain(), device.getReservedDomain(), device.getRegion(), AccountManager.getInstance().getPort().intValue()));
                        indexChannels(device);
                    }
                });
    }

    public Observable<JSONObject> getDebugInfo(String uuid) {
        return DeviceCommander.getInstance().getDebugInfo(uuid);
    }

    /**
     * Sends the new name and icon id under the keys "name" and "devIconId".
     */
    public Observable<Void> updateDeviceInfo(String uuid, String name, String iconId) {
        Map param = new ArrayMap();
        param.put("uuid", uuid);
        param.put("name", name);
        param.put("devIconId", iconId);

        return RetrofitClient.getInstance().getService()
                .alterDeviceInfo(RequestSigner.getHeaders(), RequestSigner.signParams(param))
                .concatMap(new BaseResponseMapper());
    }

    /**
     * The channel name list is sent as the "channels" parameter.
     */
    public Observable<Void> updateChannelNames(String uuid, List<ChannelName> channelNames) {
        Map param = new ArrayMap();
        param.put("uuid", uuid);
        param.put("channels", channelNames);

        return RetrofitClient.getInstance().getService()
                .alterDeviceChannel(RequestSigner.getHeaders(), RequestSigner.signParams(param))
                .concatMap(new BaseResponseMapper());
    }

    public Observable<Void> setDeviceTime(String deviceUuid, int time, String timezone, JSONArray timeRule) {
        return DeviceCommander.getInstance().setTime(deviceUuid, time, timezone, timeRule);
    }

    public Observable<Void> unbindDevice(String uuid) {
        // If nothing is emitted within 60,000 ms, the stream fails with a timeout error.
        return DeviceCommander.getInstance().unbindDevice(uuid).timeout(60 * 1000L, TimeUnit.MILLISECONDS);
    }

    /**
     * After unwrapping, each scene is given its actions from its content, and the same list is
     * re-emitted with the rejected scenes removed.
     */
    public Observable<List<Scene>> fetchScenes() {
        return RetrofitClient.getInstance().getService()
                .getSceneList(RequestSigner.getHeaders(), RequestSigner.signParams(null))
                .concatMap(new BaseResponseMapper())
                .concatMap((Func1<List<Scene>, Observable<? extends List<Scene>>>) scenes -> {
                    List<Scene> removes = new ArrayList<>();
                    for (Scene scene : scenes) {
                        JSONObject content = scene.getContent();
                        // Ensures an actions list exists so fillSceneActions can append to it.
                        if (scene.getActions() == null) {
                            scene.setActions(new ArrayList<>());
                        }
                        // Scenes with no content are dropped from the result.
                        if (content == null) {
                            removes.add(scene);
                        } else {
                            boolean shouldRemove = fillSceneActions(scene, content);
                            if (shouldRemove) {
                                removes.add(scene);
                            }
                        }
                    }

                    // Removal happens after the loop, so the list is not changed while it is being
                    // iterated.
                    scenes.removeAll(removes);
                    return Observable.<List<Scene>>just(scenes);
                });
    }

    /**
     * Content maps each device uuid to an array of command objects. For each device known to
     * DeviceManager, one DeviceSceneAction is built, with one SceneAction per recognised command.
     */
    private boolean fillSceneActions(Scene scene, JSONObject content) {
        Set<String> deviceIds = content.keySet();
        for (String uuid : deviceIds) {
            JSONArray actions = content.getJSONArray(uuid);
            OriginDevice device = DeviceManager.getInstance().findDevice(uuid);
            // Devices that DeviceManager cannot find contribute no actions to the scene.
            if (device == null) {
                continue;
            }

            // Created for every known device, but attached to the scene only when its command
            // array is non-null, even if no command in it was recognised.
            DeviceSceneAction deviceSceneAction = new DeviceSceneAction(device);
            if (actions != null) {
                for (int j = 0; j < actions.size(); j++) {

                    // Each element is re-parsed from its JSON string into a SceneCmd, and the
                    // command's namespace picks the branch below.
                    SceneCmd cmd = JSON.parseObject(actions.getString(j), SceneCmd.class);
                    switch (cmd.namespace) {
                        // A plain toggle has no channel field, so it always targets channel 0 and
                        // is skipped when "onoff" is missing.
                        case "Appliance.Control.Toggle": {
                            JSONObject toggle = cmd.payload.getJSONObject("toggle");
                            if (toggle != null) {
                                Integer channel = 0;
                                Integer onoff = toggle.getInteger("onoff");
                                if (onoff != null) {
                                    deviceSceneAction.getChannels().add(new SceneAction(uuid, device.devName, channel.intValue(), onoff.intValue()));
                                }
                            }
                            break;
                        }
                        case "Appliance.Control.ToggleX": {
                            JSONObject togglexs = cmd.payload.getJSONObject("togglex");
                            if (togglexs != null) {
                                // For {"togglex":{"channel":2,"onoff":1}} this adds an action on
                                // channel 2 with onoff 1. Without a channel, channel 0 is used.
                                Integer channel = togglexs.getInteger("channel");
                                if (channel == null) {
                                    channel = 0;
                                }
                                Integer onoff = togglexs.getInteger("onoff");
                                if (onoff != null) {
                                    deviceSceneAction.getChannels().add(new SceneAction(uuid, device.devName, channel.intValue(), onoff.intValue()));
                                }
                            }
                            break;
                        }
                        case "Appliance.Control.Light": {
                            // Channel comes straight from the payload and defaults to 0.
                            Integer channel = cmd.payload.getInteger("channel");
                            if (channel == null) {
                                channel = 0;
                            }
                            // The "light" object is re-read as a string and parsed into Light. A
                            // missing or empty value adds no action.
                            String lightConfig = cmd.payload.getString("light");
                            if (!StringUtils.isEmpty(lightConfig)) {
                                Light light = JSON.parseObject(lightConfig, Light.class);
                                if (light != null) {
                                    List<SceneAction> channels = deviceSceneAction.getChannels();
                                    SceneAction lightAction = new SceneAction();
                                    lightAction.setChannel(channel);
                                    // Light commands are always stored as an "on" action that
                                    // carries the light settings.
                                    lightAction.setAction(SceneAction.ACTION_ON);
                                    lightAction.setLight(light);
                                    lightAction.setUuid(device.uuid);
                                    lightAction.setDevName(device.devName);
                                    channels.add(lightAction);
                                }
                            }
                            break;
                        }
                        // Commands in any other namespace are ignored.
                        default:
                            break;
                    }
                }
                scene.getActions().add(deviceSceneAction);
            }
        }
        return false;
    }

    /**
     * Sends the scene's JSON form as a signed object and emits the scene from the reply.
     */
    public Observable<Scene> createScene(Scene scene) {
        return RetrofitClient.getInstance().getService()
                .createScene(RequestSigner.getHeaders(), RequestSigner.signObject(scene.toJSON()))
                .concatMap(new BaseResponseMapper());
    }

    public Observable<Void> updateScene(Scene scene) {
        return RetrofitClient.getInstance().getService()
                .updateScene(RequestSigner.getHeaders(), RequestSigner.signObject(scene.toJSON()))
                .concatMap(new BaseResponseMapper());
    }

    /**
     * The scene id is sent as the "id" parameter.
     */
    public Observable<Void> deleteScene(Integer sceneId) {
        Map param = new HashMap();
        param.put("id", sceneId);

        return RetrofitClient.getInstance().getService()
                .deleteScene(RequestSigner.getHeaders(), RequestSigner.signParams(param))
                .concatMap(new BaseResponseMapper());
    }

    /**
     * Schedules are signed and sent as whole objects, not as parameter maps.
     */
    public Observable<SceneSchedule> createSchedule(SceneSchedule sceneSchedule) {
        return RetrofitClient.getInstance().getService().createSceneSchedule(RequestSigner.getHeaders(),
                RequestSigner.signObject(sceneSchedule))
                .concatMap(new BaseResponseMapper());
    }

    public Observable<Void> updateSchedule(SceneSchedule sceneSchedule) {
        return RetrofitClient.getInstance().getService().updateSceneSchedule(RequestSigner.getHeaders(),
                RequestSigner.signObject(sceneSchedule))
                .concatMap(new BaseResponseMapper());
    }

    public Observable<Void> deleteSchedule(Integer id) {
        Map param = new HashMap();
        param.put("id", id);

        return RetrofitClient.getInstance().getService().deleteSceneSchedule(RequestSigner.getHeaders(),
                RequestSigner.signParams(param))
                .concatMap(new BaseResponseMapper());
    }
}
