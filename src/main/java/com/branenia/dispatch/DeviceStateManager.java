/*
 * Applies decoded device events to the in-memory device map held by DeviceManager, then persists
 * the changed device and signals listeners. Each event method looks the device up by uuid in a
 * freshly fetched map and makes no change for an unknown uuid, except bindDevice, which creates
 * and inserts a new entry. Changes are saved through either DeviceCache or
 * DeviceManager.saveDevice, and most methods follow with DeviceManager.notifyChanged. Online,
 * bind, unbind and upgrade events also post a request object on RxBus. One shared instance is
 * created lazily by getInstance.
 */
package com.branenia.dispatch;

import com.logging.util.AppLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branenia.data.devices.DeviceManager;
import com.branenia.data.local.cache.DeviceCache;
import com.branenia.data.device.sync.FakeDeviceFactory;
import com.branenia.request.BindRequest;
import com.branenia.request.OnlineRequest;
import com.branenia.request.StringRequest;
import com.branenia.request.UpgradeRequest;
import com.branenia.parser.DeviceParser;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Bind;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.PowerConsumption;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.protocol.control.UpgradeInfo;
import com.branenia.model.protocol.system.Online;
import com.branenia.model.protocol.system.Time;
import com.mivira.framework.base.rx.RxBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DeviceStateManager implements DeviceEventHandler {

    /**
     * Created by the first getInstance call; every later call returns this same object.
     */
    private static DeviceStateManager INSTANCE;
    /**
     * DeviceCache singleton captured once at construction. It saves time, timer, trigger, bind,
     * upgrade and light updates, and removes the device on unbind.
     */
    private DeviceCache deviceStore;
    /**
     * Re-read from DeviceManager at the start of each event method, so it holds whichever map
     * DeviceManager returned last rather than a private copy.
     */
    private Map<String, OriginDevice> deviceMap;

    public static DeviceStateManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DeviceStateManager();
        }
        return INSTANCE;
    }

    private DeviceStateManager() {
        deviceStore = DeviceCache.getInstance();
    }

    @Override
    public void updateOnline(String uuid, Online online) {
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        OriginDevice device = deviceMap.get(uuid);
        if (device != null) {
            // The status is written both to the device's online-status field and to system.online,
            // so readers of either see the new value.
            device.setOnlineStatus(online.status);
            device.system.online = online;
            if (device.getOnlineStatus() == OriginDevice.ONLINE) {
                // Only a change to ONLINE triggers a full refresh. delaySubscription postpones
                // subscribing, and so the refresh request, by 3000 ms. Both callbacks ignore the
                // outcome, so a failed refresh leaves the device as updated here.
                DeviceManager.getInstance().refreshDevice(uuid).delaySubscription(3000L,TimeUnit.MILLISECONDS)
                        .subscribe(new ResponseCallback<OriginDevice>() {

                    @Override
                    public void onFailure(int errorCode, String errorMsg ){
                        // DO NOTHING;
                    }

                    @Override
                    public void onSuccess(OriginDevice bean) {
                        // NO THING;
                    }
                });
            }
            // Save, notify and the OnlineRequest post run at once, before the delayed refresh, and
            // for every status, not only ONLINE. This save goes through DeviceManager rather than
            // deviceStore.
            DeviceManager.getInstance().saveDevice(device);
            DeviceManager.getInstance().notifyChanged(uuid);
            AppLogger.log();
            RxBus.getInstance().post(new OnlineRequest(online, uuid));
        }
    }

    @Override
    public void updateTime(String uuid, Time time) {
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        OriginDevice device = deviceMap.get(uuid);
        if (device != null) {
            device.system.time = time;
            deviceStore.saveDevice(device);
            DeviceManager.getInstance().notifyChanged(uuid);
        }
    }

    @Override
    public void updateToggle(String uuid, Object toggles) {
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        OriginDevice device = deviceMap.get(uuid);
        if (device != null) {
            // Guarantees a channel list exists so the index checks below work on a device that had
            // none.
            if (device.getChannels() == null) {
                device.setChannels(new ArrayList<Channel>());
            }
            List<Channel> channels = device.getChannels();
            // A single JSONObject updates one channel chosen by its channel field. An index at or
            // beyond the channel count updates no channel directly.
            if (toggles instanceof JSONObject) {
                Toggle toggle = JSON.parseObject(((JSONObject) toggles).toJSONString(),
                        Toggle.class);
                if (toggle.channel < channels.size()) {
                    channels.get(toggle.channel).setToggle(toggle);
                }
                // Channel 0 acts as the aggregate of channels 1 and up. If all of them are CLOSE
                // it becomes CLOSE; otherwise a CLOSE channel 0 is flipped to OPEN. Example with
                // three channels: switching channel 2 off while channel 1 is already off gives num
                // 2, equal to 3 - 1, so channel 0 closes. If channel 1 is on, num is 1 and channel
                // 0 opens. With only one channel the loop is skipped, num 0 equals 0, and channel
                // 0 is set CLOSE.
                if (toggle.channel != 0) {
                    int num = 0;
                    for (int i = 1; i < channels.size(); i++) {
                        Channel channel = channels.get(i);
                        if (channel.toggle.onoff == Toggle.CLOSE) {
                            num++;
                        }
                    }
                    if (num == (channels.size() - 1)) {
                        Toggle allToggle = new Toggle();
                        allToggle.onoff = Toggle.CLOSE;
                        allToggle.lmTime = toggle.lmTime;
                        channels.get(0).setToggle(allToggle);
                    } else if (channels.get(0).toggle.onoff == Toggle.CLOSE) {
                        channels.get(0).toggle.onoff = Toggle.OPEN;
                        channels.get(0).toggle.lmTime = toggle.lmTime;
                    }
                }
            }
            // An array is positional: entry i goes to channel i, and entries past the end append
            // new channels. A device reporting four toggles with two known channels therefore
            // gains two channels.
            if (toggles instanceof JSONArray) {
                JSONArray array = (JSONArray) toggles;
                for (int i = 0; i < array.size(); i++) {
                    String str = ((JSONObject) array.get(i)).toJSONString();
                    Toggle toggle = JSON.parseObject(str, Toggle.class);
                    if (i >= channels.size()) {
                        addChannel(device, channels, toggle);
                    } else {
                        channels.get(i).setToggle(toggle);
                    }
                }
            }
            DeviceManager.getInstance().saveDevice(device);
            DeviceManager.getInstance().notifyChanged(uuid);
        }
    }

    /**
     * Builds a channel owned by the device with the reported toggle plus default Light and
     * PowerConsumption objects, so later light and consumption code finds them set.
     */
    private void addChannel(OriginDevice device, List<Channel> channels, Toggle toggle) {
        Channel channel = new Channel(device);
        channel.setToggle(toggle);
        channel.setLight(new Light());
        channel.setConsumption(new PowerConsumption());
        channels.add(channel);
    }

    @Override
    public void updateTimers(String uuid, Object timers) {
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        OriginDevice device = deviceMap.get(uuid);
        // A null timers payload is ignored entirely.
        if (device != null && timers != null) {
            if (device.getChannels() == null) {
                device.setChannels(new ArrayList<Channel>());
            }
            // A full list replaces all known timers: the map is cleared and refilled keyed by
            // timer id, so a later duplicate id overwrites an earlier one. Each timer takes the
            // device name, not a channel name. Save and notify happen only for an array; any other
            // payload type changes nothing.
            if (timers instanceof JSONArray) {
                List<Timer> list = JSON.parseArray(
                        ((JSONArray) timers).toJSONString(), Timer.class);
                device.getTimers().clear();
                for (Timer timer : list) {
                    timer.setUuid(uuid);
                    timer.setDeviceName(device.devName);
                    device.getTimers().put(timer.id, timer);
                }
                deviceStore.saveDevice(device);
                DeviceManager.getInstance().notifyChanged(uuid);
            }
        }
    }

    @Override
    public void updateTimerDigest(String uuid, JSONObject object) {
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        OriginDevice device = deviceMap.get(uuid);
        if (device == null) {
            return;
        }
        // Incremental update: DeviceParser combines the timerx entries with the digest, and each
        // resulting timer is merged into the existing map rather than replacing it.
        JSONArray digest = object.getJSONArray("digest");
        List<Timer> timers = DeviceParser.parseTimers(object.getJSONArray("timerx"),
                digest);
        List<Channel> channels = device.getChannels();
        if (timers != null && timers.size() > 0) {
            for (Timer timer : timers) {
                timer.setUuid(uuid);
                // A timer whose channel index exists takes that channel's name; otherwise it falls
                // back to the device name.
                if (timer.channel < channels.size()) {
                    timer.setDeviceName(
                            channels.get(timer.channel).getDevName());
                } else {
                    timer.setDeviceName(device.getDevName());
                }
                // count decides the action. Above 0 adds or replaces the timer by id, exactly 0
                // deletes it, and a negative count leaves the map unchanged.
                if (timer.count > 0) {
                    device.getTimers().put(timer.id, timer);
                } else if (timer.count == 0) {
                    device.getTimers().remove(timer.id);
                }
            }
            // Nothing is saved or notified when the parser yields null or an empty list.
            deviceStore.saveDevice(device);
            DeviceManager.getInstance().notifyChanged(uuid);
        }
    }

    @Override
    public void updateTriggers(String uuid, Object triggers) {
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        OriginDevice device = deviceMap.get(uuid);
        if (device != null && triggers != null) {
            if (device.getChannels() == null) {
                device.setChannels(new ArrayList<Channel>());
            }
            // Same replace-all logic as updateTimers. Here, though, save and notify run even when
            // triggers is not an array, and in that case the stored triggers stay unchanged.
            if (triggers instanceof JSONArray) {
                List<Trigger> list = JSON.parseArray(((JSONArray) triggers).toJSONString(),
                        Trigger.class);
                device.getTriggers().clear();
                for (Trigger trigger : list) {
                    trigger.setUuid(uuid);
                    trigger.setDeviceName(device.devName);
                    device.getTriggers().put(trigger.id, trigger);
                }
            }
            deviceStore.saveDevice(device);
            DeviceManager.getInstance().notifyChanged(uuid);
        }
    }

    @Override
    public void updateTriggerDigest(String uuid, JSONObject object) {
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        OriginDevice device = deviceMap.get(uuid);
        if (device == null) {
            return;
        }
        JSONArray digest = object.getJSONArray("digest");
        // Mirrors updateTimerDigest for triggerx. It uses the same channel-name fallback and the
        // same count rule: above 0 puts the trigger, 0 removes it, and a negative count is
        // ignored.
        List<Trigger> triggers = DeviceParser.parseTriggers(
                object.getJSONArray("triggerx"), digest);
        List<Channel> channels = device.getChannels();
        if (triggers != null && triggers.size() > 0) {
            for (Trigger trigger : triggers) {
                trigger.setUuid(uuid);
                if (trigger.channel < channels.size()) {
                    trigger.setDeviceName(
                            channels.get(trigger.channel).getDevName());
                } else {
                    trigger.setDeviceName(device.getDevName());
                }
                if (trigger.count > 0) {
                    device.getTriggers().put(trigger.id, trigger);
                } else if (trigger.count == 0) {
                    device.getTriggers().remove(trigger.id);
                }
            }
            deviceStore.saveDevice(device);
            DeviceManager.getInstance().notifyChanged(uuid);
        }
    }

    @Override
    public void bindDevice(String uuid, Bind bind) {
        // Builds a new device from the bind payload alone, with one channel that starts CLOSE and
        // status ONLINE. Any device already stored under this uuid is replaced in the map, not
        // merged.
        OriginDevice device = new OriginDevice();
        AppLogger.log();
        device.system = new com.branenia.model.protocol.system.System();
        device.system.hardware = bind.hardware;
        device.system.firmware = bind.firmware;
        device.system.online = new Online(OriginDevice.ONLINE);
        device.system.time = bind.time;

        device.setDeviceType(bind.hardware.type);
        device.setSubType(bind.hardware.subType);
        Channel channel = new Channel(device);
        channel.toggle = new Toggle(Toggle.CLOSE);
        List<Channel> channels = new ArrayList<>();
        channels.add(channel);
        device.setChannels(channels);
        device.setOnlineStatus(OriginDevice.ONLINE);
        device.setUuid(uuid);
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        // Inserting into this map lets later lookups for the uuid find the device. No
        // notifyChanged is sent here; the BindRequest post and FakeDeviceFactory.refreshDevice
        // follow the save.
        deviceMap.put(uuid, device);
        deviceStore.saveDevice(device);
        RxBus.getInstance().post(new BindRequest(bind, uuid));
        FakeDeviceFactory.refreshDevice(uuid);
    }

    @Override
    public OriginDevice unbindDevice(String uuid) {
        AppLogger.log();
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        OriginDevice device;
        // remove returns null for an unknown uuid, and that null is returned. Store removal,
        // notify and the StringRequest post happen only when a device was actually removed.
        device = deviceMap.remove(uuid);
        if (device == null) {
            device = null;
        } else {
            deviceStore.removeDevice(uuid);
            DeviceManager.getInstance().notifyChanged(uuid);
            RxBus.getInstance().post(new StringRequest(uuid));
        }
        return device;
    }

    @Override
    public void updateUpgradeInfo(String uuid, UpgradeInfo upgradeInfo) {
        AppLogger.log();
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        OriginDevice device = deviceMap.get(uuid);
        if (device != null) {
            // Status 1 marks the device UPDATE, and 3 and 4 both return it to ONLINE; each of
            // these saves and posts an UpgradeRequest. Status 2 only posts, and any other value
            // does neither, yet notifyChanged still runs for all of them.
            switch (upgradeInfo.status) {
                case 1:
                    device.system.online.status = OriginDevice.UPDATE;
                    device.setOnlineStatus(OriginDevice.UPDATE);
                    deviceStore.saveDevice(device);
                    RxBus.getInstance().post(new UpgradeRequest(upgradeInfo, uuid));
                    break;
                case 3:
                    device.system.online.status = OriginDevice.ONLINE;
                    device.setOnlineStatus(OriginDevice.ONLINE);
                    deviceStore.saveDevice(device);
                    RxBus.getInstance().post(new UpgradeRequest(upgradeInfo, uuid));
                    break;
                case 4:
                    device.system.online.status = OriginDevice.ONLINE;
                    device.setOnlineStatus(OriginDevice.ONLINE);
                    deviceStore.saveDevice(device);
                    RxBus.getInstance().post(new UpgradeRequest(upgradeInfo, uuid));
                    break;
                case 2:
                    RxBus.getInstance().post(new UpgradeRequest(upgradeInfo, uuid));
                    break;
            }
            DeviceManager.getInstance().notifyChanged(uuid);
        }
    }


    @Override
    public void updateLight(String uuid, Object lights) {
        deviceMap = DeviceManager.getInstance().getDeviceMap();
        OriginDevice device = deviceMap.get(uuid);
        if (device != null && lights != null) {
            if (device.getChannels() == null) {
                device.setChannels(new ArrayList<Channel>());
            }
            List<Channel> channels = device.getChannels();
            // An array updates channels by position. Entries beyond the existing channel count are
            // dropped, unlike updateToggle, which adds channels.
            if (lights instanceof JSONArray) {
                JSONArray array = (JSONArray) lights;
                for (int i = 0; i < array.size(); i++) {
                    String str = ((JSONObject) array.get(i)).toJSONString();
                    Light light = JSON.parseObject(str, Light.class);
                    if (i < channels.size()) {
                        Light currentLight = channels.get(i).getLight();
                        // The mode-specific fields are copied into the old Light, and then the
                        // channel is given the newly parsed Light instead.
                        copyLightState(light, currentLight);
                        channels.get(i).setLight(light);
                    }
                }
            } else if (lights instanceof JSONObject) {
                // A single object updates the existing Light of its channel in place. Capacity is
                // set first so the stored mode matches the copied fields.
                Light light = JSON.parseObject(((JSONObject) lights).toJSONString(),
                        Light.class);
                if (light.getChannel() < channels.size()) {
                    Channel channel = channels.get(light.getChannel());
                    Light currLight = channel.getLight();
                    currLight.setCapacity(light.getCapacity());
                    copyLightState(light, currLight);
                    AppLogger.log("Light luminance：" + "Rgb" + currLight.getRGBLuminance()
                            + ",sewen" + currLight.getTemperatureLuminance());
                    // Any light change on a closed channel switches its toggle to OPEN.
                    if (!channel.open()) {
                        channel.toggle.setOnoff(Toggle.OPEN);
                    }
                }
            }
            // Save and notify run for any non-null payload, even one that is neither an array nor
            // an object.
            deviceStore.saveDevice(device);
            DeviceManager.getInstance().notifyChanged(uuid);
        }
    }

    /**
     * The source's single luminance lands in a mode-specific slot, so the target keeps separate
     * luminance values for RGB and temperature modes. The fields of the other mode stay as they
     * were.
     */
    private void copyLightState(Light source, Light target) {
        //若capacity为5，则只有rgb和luminance有效
        //否则只有temperature和luminance有效
        if (source.getCapacity() == Light.MODE_RGB_LUMINANCE) {
            target.setRgb(source.getRgb());
            target.setRgbLuminance(source.getLuminance());
        } else {
            target.setTemperature(source.getTemperature());
            target.setTemperatureLuminance(source.getLuminance());
        }
    }
}
