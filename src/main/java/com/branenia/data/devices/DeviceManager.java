/*
 * Keeps an in-memory map of devices keyed by uuid, backed by a disk cache and a remote repository,
 * and exposes RxJava observables that emit a fresh device list whenever a uuid is pushed onto a
 * shared change subject. Commands go out through the device commander, the scene repository or the
 * API manager. After a command succeeds, a doOnNext step patches the matching device in memory,
 * usually saves it to the local cache, and publishes its uuid so open queries reload. Full loads
 * read the disk cache first and fall back to the server, guarded by the fetching, loaded and ready
 * flags. refreshAllDevices reconciles the server list with the map and then fetches each device's
 * details in the background. An MQTT listener registered in the constructor runs a sync for every
 * known device after reconnection.
 */
package com.branenia.data.devices;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.logging.util.AppLogger;
import com.branenia.BraneniaConfig;
import com.branenia.connection.MqttConnectionManager;
import com.branenia.data.local.cache.DeviceCache;
import com.branenia.data.remote.repo.SceneRepository2;
import com.branenia.data.device.sync.DeviceFetcher;
import com.branenia.data.device.sync.DeviceFixer;
import com.branenia.data.device.sync.DeviceListFixer;
import com.branenia.data.device.sync.DeviceListMapper;
import com.branenia.data.device.sync.DeviceSync;
import com.branenia.data.device.sync.DeviceUtils;
import com.branenia.enums.ProtocolType;
import com.branenia.enums.ToggleStatus;
import com.branenia.http.ApiManager;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.ChannelName;
import com.branenia.model.config.CommonConfig;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.Consumption;
import com.branenia.model.protocol.ConsumptionLog;
import com.branenia.model.protocol.Electricity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.PowerConsumption;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.protocol.multiple.Command;
import com.branenia.model.protocol.system.Position;
import com.branenia.model.remote.RUpdateConfig;
import com.branenia.mqtt.DeviceCommander;
import com.branenia.throwable.LocalThrowable;
import com.branenia.utils.ToggleManager;
import com.mivira.framework.base.rx.AppExecutors;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.MiscUtils;
import com.mivira.framework.utils.NetworkUtils;
import com.mivira.framework.utils.StringUtils;
import com.mivira.mqtt.MqttListenerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Holds process-wide device state. Every observable below reads and writes the same devices map
 * and publishes through the same changes subject, so a write from one call shows up in the queries
 * of all others.
 */
public class DeviceManager {
    /**
     * Shared instance created lazily by getInstance.
     */
    private static DeviceManager instance;

    /**
     * In-memory devices keyed by uuid. Rx callbacks on io and executor threads write to it while
     * callers read it, hence the concurrent map. It rejects null keys and values, so putting a
     * device whose uuid is null throws NullPointerException.
     */
    private final Map<String, OriginDevice> devices = new ConcurrentHashMap<>();

    /**
     * Starts true, is set false by reset, and is set true again when loadAllDevices finishes.
     * loadDevice serves from memory only while both this and loaded are true.
     */
    private boolean ready = true;
    /**
     * Stays false until the first full load in loadAllDevices completes, so the first query always
     * reads disk or server.
     */
    private boolean loaded = false;
    /**
     * Blocks a second disk-and-server load while one is running. It is cleared by the final step
     * of loadAllDevices, by the callbacks of the background refresh started there, and by reset.
     */
    private boolean fetching = false;
    /**
     * Each item is a device uuid, or "*" when the whole list changed. A PublishSubject only
     * reaches current subscribers, so items pushed before a query subscribes are lost; that is why
     * queryDevices starts every query with a direct load.
     */
    private PublishSubject<String> changes = PublishSubject.create();

    /**
     * Disk cache of devices. Most mutations below write the changed device here after updating
     * memory.
     */
    private final DeviceCache localCache;
    /**
     * Server-side repository for device lists, device details, names and time settings.
     */
    private final SceneRepository2 remoteSource;
    /**
     * Result of getCommonConfig, kept until clearConfig sets it back to null.
     */
    private CommonConfig config;

    /**
     * Instance field initializers run before this body, so the listener field is already set when
     * it is registered with the MQTT connection manager.
     */
    public DeviceManager() {
        MqttConnectionManager.getInstance().addGlobalListener(listener);
        remoteSource = SceneRepository2.getInstance();
        localCache = DeviceCache.getInstance();
    }

    /**
     * Double-checked creation: the unsynchronized first test skips locking once the instance
     * exists, and the second test inside the lock stops two threads from each creating one.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any query from queryDevices whose uuid equals this value, and every "*" query, reloads after
     * this call.
     */
    public void notifyChanged(String deviceUuid) {
        changes.onNext(deviceUuid);
    }

    /**
     * Returns the live map, not a copy, so callers that change it change this manager's state
     * directly.
     */
    public Map<String, OriginDevice> getDeviceMap() {
        return devices;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Clears memory and flags only; the disk cache is kept. With ready false, the next
     * loadAllDevices runs a full disk-and-server load again, and loadDevice stops serving from
     * memory.
     */
    public void reset() {
        AppLogger.trace();
        loaded = false;
        devices.clear();
        ready = false;
        fetching = false;
    }

    /**
     * The returned stream never completes on its own: it emits the current list first, then a new
     * list for every published change.
     */
    public Observable<List<OriginDevice>> getAllDevices() {
        return queryDevices("*");
    }

    /**
     * An empty list maps to null. A uuid missing from a fully loaded map also yields null, because
     * loadDevice then emits a single null that toList wraps into a one-item list.
     */
    public Observable<OriginDevice> getDevice(final String deviceId) {
        return queryDevices(deviceId)
                .map(new Func1<List<OriginDevice>, OriginDevice>() {
                    @Override
                    public OriginDevice call(List<OriginDevice> devices) {
                        return devices.size() == 0 ? null : devices.get(0);
                    }
                });
    }

    /**
     * Passes straight through to the repository and touches no local state.
     */
    public Observable<JSONObject> getDebugInfo(String deviceId) {
        return remoteSource.getDebugInfo(deviceId);
    }

    /**
     * The reading is stored on channel 0 only when it is non-null and the device is in memory with
     * at least one channel. A device found only in the disk cache is skipped.
     */
    public Observable<PowerConsumption> updatePowerConsumption(final String uuid) {
        final DeviceCommander commander = DeviceCommander.getInstance();
        return commander.getPowerConsumption(uuid).doOnNext(new Action1<PowerConsumption>() {
            @Override
            public void call(PowerConsumption consumption) {

                OriginDevice device = devices.get(uuid);
                if (consumption != null && device != null && device.getChannels().size() > 0) {
                    device.getChannels().get(0).setConsumption(consumption);
                    changes.onNext(uuid);
                }
            }
        });
    }

    /**
     * Results arrive on the scheduler chosen by ioMain. findDevice may return a disk-cache copy
     * that is not in memory. The new position is only published here, never written to localCache.
     */
    public Observable<Position> updatePosition(final String deviceId) {
        DeviceCommander commander = DeviceCommander.getInstance();
        return commander.getPosition(deviceId)
                .compose(RxSchedulers.ioMain())
                .doOnNext(new Action1<Position>() {
                    @Override
                    public void call(Position position) {
                        OriginDevice device = findDevice(deviceId);
                        if (device != null && position != null) {
                            device.position = position;
                            notifyChanged(deviceId);
                        }
                    }
                });
    }

    /**
     * Runs in three stages: fetch the ability map, store it, then request the position only when
     * the map lists the position ability. For example, a map without "Appliance.System.Position"
     * gives the device an empty Position and passes a null downstream, which the last step
     * ignores.
     */
    public Observable<Position> updateAbilities(final String deviceId) {
        DeviceCommander commander = DeviceCommander.getInstance();
        return commander.getAbilities(deviceId)
                .compose(RxSchedulers.ioMain())
                .doOnNext(new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        AppLogger.info("Device ability loaded:" + deviceId);
                        if (map != null) {
                            OriginDevice device = devices.get(deviceId);
                            if (device != null) {

                                device.setAbilities(map);
                                // A device without the position ability gets an empty Position
                                // object in place of whatever position it had before.
                                if (!map.containsKey("Appliance.System.Position")) {
                                    device.position = new Position();
                                }
                                localCache.saveDevice(device);
                                notifyChanged(deviceId);
                            }
                        }
                    }
                })
                .concatMap((Func1) new Func1<Map, Observable>() {
                    @Override
                    public Observable call(Map abilities) {
                        // The single null item keeps one onNext flowing to the subscriber when
                        // there is no position to request.
                        return abilities != null && abilities.containsKey("Appliance.System.Position") ?
                                DeviceCommander.getInstance().getPosition(deviceId) : Observable.just((Object) null);
                    }
                })
                .doOnNext(new Action1<Position>() {
                    @Override
                    public void call(Position position) {
                        if (position != null) {
                            OriginDevice device = devices.get(deviceId);
                            if (device != null) {

                                device.position = position;
                                localCache.saveDevice(device);
                                notifyChanged(deviceId);
                            }
                        }
                    }
                });
    }

    /**
     * The old Position object is replaced, not edited. The change is published but not written to
     * localCache, so it is lost from disk until some later save of this device.
     */
    public Observable<Void> setPosition(final String deviceId, int longitude, int latitude) {
        DeviceCommander commander = DeviceCommander.getInstance();
        return commander.setPosition(deviceId, longitude, latitude)
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        OriginDevice device = findDevice(deviceId);
                        if (device != null) {
                            device.position = new Position();
                            device.position.setLatitude(latitude);
                            device.position.setLongitude(longitude);
                            notifyChanged(deviceId);
                        }
                    }
                });
    }

    /**
     * Channel 0 carries the device-level name and icon, so it is renamed along with the timers and
     * triggers bound to channel 0. If the device has no channels, only the device fields change.
     * The change is published before it is saved to disk.
     */
    public Observable<Void> renameDevice(final String deviceId, final String name, final String iconId) {
        return remoteSource
                .updateDeviceInfo(deviceId, name, iconId)
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void o) {
                        OriginDevice device = devices.get(deviceId);
                        if (device != null) {
                            device.setDevName(name);
                            device.setDevIconId(iconId);
                            List<Channel> channels = device.getChannels();
                            if (channels != null && channels.size() > 0) {
                                channels.get(0).setDevName(name);
                                channels.get(0).setDevIconId(iconId);
                                List<Timer> timers = device.findTimers(0);
                                for (Timer timer : timers) {
                                    timer.setDeviceName(name);
                                }

                                List<Trigger> triggers = device.findTriggers(0);
                                for (Trigger trigger : triggers) {
                                    trigger.setDeviceName(name);
                                }
                            }

                            changes.onNext(deviceId);
                            localCache.saveDevice(device);
                        }
                    }
                });
    }

    /**
     * A channel id at or past the channel list size skips the channel rename but still renames
     * that id's timers and triggers. For example, on a 2-channel device an entry with id 3 changes
     * only the timers and triggers on channel 3.
     */
    public Observable<Void> renameChannels(final String uuid, final List<ChannelName> names) {
        return remoteSource
                .updateChannelNames(uuid, names)
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void v) {
                        OriginDevice device = devices.get(uuid);
                        if (device != null) {
                            for (ChannelName channel : names) {
                                if (channel.getChannelId() < device.getChannels().size()) {
                                    device.getChannels().get(channel.getChannelId()).setDevName(channel.getDevName());
                                }
                                List<Timer> timers = device.findTimers(channel.getChannelId());
                                for (Timer timer : timers) {
                                    timer.setDeviceName(channel.getDevName());
                                }

                                List<Trigger> triggers= device.findTriggers(channel.getChannelId());
                                for (Trigger trigger : triggers) {
                                    trigger.setDeviceName(channel.getDevName());
                                }
                            }

                            changes.onNext(uuid);
                            localCache.saveDevice(device);
                        }
                    }
                });
    }

    /**
     * The device is looked up in memory first, then on disk, because its protocol type decides how
     * the toggle command is built. When neither has it, the method emits a single null and sends
     * nothing.
     */
    public Observable<Void> setToggle(final String uuid, final boolean on, final int channel) {
        Observable result = null;
        OriginDevice device = devices.get(uuid);
        if (device == null) {
            device = localCache.findDevice(uuid);
        }

        if (device == null) {
            result = Observable.just((Object) null);
        } else {
            final OriginDevice target = device;
            result = DeviceCommander.getInstance()
                    .toggle(uuid, on, channel, device.protocolType())
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            AppLogger.error(throwable);
                            target.getChannels().get(channel).loading = false;
                            changes.onNext(uuid);
                            saveDevice(target);
                        }
                    })
                    .doOnNext(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            if (target != null) {
                                List<Channel> channels = target.getChannels();
                                if (channels != null) {
                                    // ToggleManager's timestamp is in milliseconds, so it is
                                    // divided by 1000 into seconds. Zero means none was recorded
                                    // and the current time is used instead. For example, 5000123
                                    // ms becomes 5000 s.
                                    long syncTimestamp = ToggleManager.INSTANCE.getTimeStamp(uuid, channel) / 1000;
                                    if (syncTimestamp == 0) {
                                        syncTimestamp = System.currentTimeMillis() / 1000;
                                    }

                                    Toggle toggle = on ? Toggle.getOnToggle() : Toggle.getOffToggle();
                                    // lmTime is an int, so the seconds value is narrowed here.
                                    toggle.setLmTime((int) syncTimestamp);
                                    channels.get(channel).setToggle(toggle);
                                    channels.get(channel).loading = false;

                                    // Channel 0 acts as the master switch: toggling it also sets
                                    // every channel, index 0 included, to the same state and
                                    // timestamp. Each channel gets its own call to getOnToggle or
                                    // getOffToggle.
                                    if (channel == 0) {
                                        for (Channel ch : channels) {
                                            toggle = on ? Toggle.getOnToggle() : Toggle.getOffToggle();
                                            toggle.setLmTime((int) syncTimestamp);
                                            ch.setToggle(toggle);
                                        }
                                    }
                                }

                                saveDevice(target);
                                changes.onNext(uuid);
                            }
                        }
                    });
        }

        return result;
    }

    /**
     * When no rule is passed, the rule is fetched for the timezone from the API first. The JSON
     * reply's "timeRule" and "tz" fields are then what gets sent and stored. When a rule is
     * passed, it goes to the device with the current time in seconds. Both paths store the rule,
     * the timezone and the time argument on the in-memory device and in the cache, but only after
     * the server accepts them.
     */
    public Observable<Void> setTimeRule(final String uuid, final int time, final String timezone, final JSONArray timeRule) {
        if (timeRule == null) {
            return ApiManager.getInstance().getTimeRule(timezone)
                    .subscribeOn(RxSchedulers.io())
                    .concatMap(new Func1<String, Observable<Void>>() {
                        @Override
                        public Observable<Void> call(String response) {
                            JSONObject json = JSON.parseObject(response);
                            final JSONArray timeRule = json.getJSONArray("timeRule");
                            // This local timezone shadows the parameter, so the server's tz value
                            // is what gets sent and stored on this path.
                            final String timezone = json.getString("tz");
                            // A tz of "unknown" ends the stream with a LocalThrowable carrying
                            // code 500 and that code's configured message; nothing is sent.
                            if ("unknown".equals(timezone)) {
                                return Observable.error(new LocalThrowable(500, BraneniaConfig.getErrorMessage(500)));
                            } else {
                                return remoteSource
                                        .setDeviceTime(uuid, time, timezone, timeRule)
                                        .doOnNext(new Action1<Void>() {
                                            @Override
                                            public void call(Void o) {
                                                AppLogger.trace();
                                                OriginDevice device = devices.get(uuid);
                                                if (device != null) {
                                                    device.system.time.timeRule = timeRule;
                                                    device.system.time.timezone = timezone;
                                                    device.system.time.time = time;
                                                    changes.onNext(uuid);
                                                    localCache.saveDevice(device);
                                                }
                                            }
                                        });
                            }
                        }
                    });
        } else {
            return remoteSource
                    .setDeviceTime(uuid, MiscUtils.getCurrentTimeSeconds(), timezone, timeRule)
                    .doOnNext(new Action1<Void>() {
                        @Override
                        public void call(Void o) {
                            AppLogger.trace();
                            OriginDevice device = devices.get(uuid);
                            if (device != null) {
                                device.system.time.timeRule = timeRule;
                                device.system.time.timezone = timezone;
                                device.system.time.time = time;
                                changes.onNext(uuid);
                                localCache.saveDevice(device);
                            }
                        }
                    });
        }


    }

    /**
     * Only the disk copy is removed. The in-memory entry stays, and no change is published, until
     * refreshAllDevices drops it once the server no longer lists the device.
     */
    public Observable<Void> deleteDevice(final String deviceId) {
        return remoteSource
                .unbindDevice(deviceId)
                .doOnNext(v -> {
                    localCache.removeDevice(deviceId);
                });
    }

    /**
     * After the device accepts the command, the target channel is marked on, and the request's
     * capacity decides which field of the stored light changes. Luminance follows the stored
     * light's mode: for example, a stored light in MODE_TEMPERATURE given a luminance request of
     * 40 gets setTemperatureLuminance(40), and any other mode gets setRgbLuminance(40).
     */
    public Observable<Void> setLight(final String uuid, final Light light) {
        DeviceCommander commander = DeviceCommander.getInstance();

        return commander.setLight(uuid, light)
                .doOnNext(v -> {
                    OriginDevice device = findDevice(uuid);
                    if (device != null) {
                        Channel channel = device.getChannels().get(light.getChannel());
                        if (channel != null) {
                            channel.getToggle().setOnoff(Toggle.OPEN);
                            Light existingLight = channel.getLight();
                            if (light.getCapacity() == Light.MODE_RGB)
                                existingLight.setRgb(light.getRgb());
                            if (light.getCapacity() == Light.MODE_TEMPERATURE)
                                existingLight.setTemperature(light.getTemperature());
                            if (light.getCapacity() == Light.MODE_LUMINANCE) {
                                if (existingLight.getCapacity() == Light.MODE_TEMPERATURE)
                                    existingLight.setTemperatureLuminance(light.getLuminance());
                                else
                                    existingLight.setRgbLuminance(light.getLuminance());
                            }
                            AppLogger.info("Light luminance：Rgb" + existingLight.getRGBLuminance() + ",sewen" + existingLight.getTemperatureLuminance());
                            saveDevice(device);

                            notifyChanged(uuid);
                        }
                    }
                });
    }

    /**
     * Fetches one device from the server, with up to three retries (four attempts in all). It then
     * merges basic fields into the known device, applies DeviceFixer, adds the device to memory if
     * unknown, fetches details through DeviceFetcher, and finally saves and publishes the result.
     */
    public Observable<OriginDevice> refreshDevice(final String deviceId) {
        AppLogger.trace();
        return remoteSource
                .fetchDevice(deviceId)
                .retry(3L)
                .doOnNext(new Action1<OriginDevice>() {
                    @Override
                    public void call(OriginDevice device) {
                        // Server replies without a uuid skip the merge but still pass on to the
                        // later stages.
                        if (device != null && !StringUtils.isEmpty(device.uuid)) {
                            OriginDevice exist = findDevice(device.uuid);
                            if (exist != null) {
                                exist.setDevName(device.devName);
                                exist.setDevIconId(device.devIconId);
                                exist.setUserDevIcon(device.userDevIcon);
                                exist.setIconType(device.iconType);

                                exist.setRegion(device.region);
                                exist.setDomain(device.domain);
                                exist.setReservedDomain(device.reservedDomain);

                                exist.setBindTime(device.bindTime);

                                exist.setFmwareVersion(device.fmwareVersion);
                                exist.setHdwareVersion(device.hdwareVersion);
                                exist.setOnlineStatus(device.getOnlineStatus());
                                // The online status lives both on the device and in its
                                // system.online block, and both copies are kept in step.
                                exist.system.online.status = device.getOnlineStatus();

                                List<Channel> newChannels = device.getChannels();
                                List<Channel> oldChannels = exist.getChannels();
                                // Channels are merged only when the server reports more than one.
                                // If the known list is missing or shorter, it is replaced by the
                                // server's channels, each reset to off with a default light. For
                                // example, 1 known channel against 3 from the server gives 3 fresh
                                // channels, all off.
                                if (newChannels != null && newChannels.size() > 1) {

                                    if (oldChannels == null || oldChannels.size() == 0 || oldChannels.size() < newChannels.size()) {
                                        for (Channel channel : newChannels) {
                                            channel.setToggle(Toggle.getOffToggle());
                                            channel.setLight(new Light());
                                            channel.setDeviceName(device.devName);
                                        }

                                        exist.setChannels(newChannels);
                                    } else {
                                        // Otherwise index 0 is left alone. Each later channel
                                        // first takes the device name, then the server channel's
                                        // name and icon where the server list reaches that index.
                                        // For example, 4 known channels against 3 from the server:
                                        // channels 1 and 2 take server names, and channel 3 keeps
                                        // the device name.
                                        for (int i = 1; i < oldChannels.size(); i++) {
                                            Channel channel = oldChannels.get(i);
                                            if (channel != null) {
                                                channel.setDevName(device.devName);
                                            }

                                            if (channel != null && i < newChannels.size()) {
                                                Channel newChannel = newChannels.get(i);
                                                if (newChannel != null) {
                                                    channel.setDevName(newChannel.getDevName());
                                                    channel.setDevIconId(newChannel.getDevIconId());
                                                }
                                            }
                                        }
                                    }

                                    // Published only in the multi-channel case. Single-channel
                                    // devices are published once, after the detail fetch at the
                                    // end of the chain.
                                    changes.onNext(device.uuid);
                                }
                            }
                        }
                    }
                })
                .map(new DeviceFixer())
                .doOnNext(new Action1<OriginDevice>() {
                    @Override
                    public void call(OriginDevice o) {
                        // findDevice also checks the disk cache, so a device that is on disk but
                        // not in memory is not added here. It is added only by the final step.
                        if (o != null && !StringUtils.isEmpty(o.uuid) && findDevice(o.uuid) == null) {
                            devices.put(o.uuid, o);
                        }
                    }
                })
                .concatMap(new DeviceFetcher())
                .subscribeOn(RxSchedulers.io())
                .doOnNext(new Action1<OriginDevice>() {
                    @Override
                    public void call(OriginDevice o) {
                        if (o != null) {
                            localCache.saveDevice(o);
                            // The detailed object replaces whatever was in memory for that uuid.
                            // The published value is the requested deviceId, which is the value
                            // queries for this device filter on.
                            devices.put(o.uuid, o);
                            changes.onNext(deviceId);
                        }
                    }
                });
    }

    /**
     * Fetches the server's device list and reconciles it with memory and disk. New devices are
     * added; known devices keep their local-only data; devices missing from the list are removed.
     * Details for the whole list are then fetched in the background. If the server call fails,
     * details are fetched for the devices already in memory, and the error still reaches the
     * subscriber.
     */
    public Observable<List<OriginDevice>> refreshAllDevices() {
        return remoteSource.fetchDevices()
                .subscribeOn(RxSchedulers.io())
                .concatMap(new DeviceListMapper())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        fetchDetailsAndCache(devices.values());
                    }
                })
                .doOnNext(new Action1<List<OriginDevice>>() {
                    @Override
                    public void call(List<OriginDevice> items) {
                        if (items != null && items.size() != 0) {
                            // Collects the uuids in the server list, so that a second pass can
                            // find in-memory devices the server no longer lists.
                            Map<String, OriginDevice> updated = new HashMap<>();
                            for (OriginDevice origin : items) {
                                updated.put(origin.uuid, origin);
                                // Devices unknown until now are saved, added to memory and
                                // published at once, before their details arrive.
                                if (!devices.containsKey(origin.uuid)) {
                                    localCache.saveDevice(origin);
                                    devices.put(origin.uuid, origin);
                                    changes.onNext(origin.uuid);
                                } else {
                                    OriginDevice exist = devices.get(origin.uuid);
                                    // The server list has no timers, triggers, abilities, sort
                                    // order or local counters, so they are copied from the known
                                    // device onto the fresh object. That fresh object is what
                                    // fetchDetailsAndCache later puts into memory.
                                    origin.setTimers(exist.getTimers());
                                    origin.setTriggers(exist.getTriggers());
                                    origin.setAbilities(exist.getAbilities());
                                    origin.setLastGetAllDate(exist.getLastGetAllDate());
                                    origin.setLocalFailTimes(exist.getLocalFailTimes());
                                    origin.setSort(exist.getSort());

                                    // The known entry's names, icons, region, domains, versions
                                    // and status are overwritten right away only when its online
                                    // status differs. In every other case it stays in memory until
                                    // fetchDetailsAndCache replaces it.
                                    if (exist.getOnlineStatus() != origin.getOnlineStatus()) {
                                        exist.setDevName(origin.devName);
                                        exist.setDevIconId(origin.devIconId);
                                        exist.setUserDevIcon(origin.userDevIcon);
                                        exist.setIconType(origin.iconType);

                                        exist.setRegion(origin.region);
                                        exist.setDomain(origin.domain);
                                        exist.setReservedDomain(origin.reservedDomain);

                                        exist.setBindTime(origin.bindTime);

                                        exist.setFmwareVersion(origin.fmwareVersion);
                                        exist.setHdwareVersion(origin.hdwareVersion);
                                        exist.setOnlineStatus(origin.getOnlineStatus());
                                        exist.system.online.status = origin.getOnlineStatus();

                                        localCache.saveDevice(exist);
                                        devices.put(origin.uuid, exist);
                                        changes.onNext(origin.uuid);
                                    }
                                }
                            }

                            // Removals are collected first and applied after the scan, so the map
                            // is not changed while its key set is being iterated.
                            Set<String> uuids = devices.keySet();
                            List<String> removed = new ArrayList<>();
                            for (String uuid : uuids) {
                                if (!updated.containsKey(uuid)) {
                                    removed.add(uuid);
                                }
                            }

                            for (String uuid : removed) {
                                devices.remove(uuid);
                                localCache.removeDevice(uuid);
                                changes.onNext(uuid);
                            }

                            // Runs in the background without being waited on, so this step returns
                            // before the detail fetches finish.
                            fetchDetailsAndCache(items);
                        } else {
                            // A null or empty list is taken to mean there are no devices: memory
                            // and disk are both cleared. The "*" item reloads only full-list
                            // queries, because single-device queries compare it with their own
                            // uuid.
                            devices.clear();
                            changes.onNext("*");
                            localCache.clearCache();
                        }
                    }
                });
    }

    /**
     * 根据结果请求设备的详细信息，然后本地化
     */
    private void fetchDetailsAndCache(Collection<OriginDevice> devices) {
        // The parameter shadows the field, which is why the success callback uses
        // DeviceManager.this.devices. flatMap lets fetches finish in any order, and each result
        // replaces the in-memory entry, is saved and is published. Failures are only logged. The
        // subscription is made here and never handed back, so callers cannot wait for or cancel
        // it.
        if (devices != null) {
            Observable
                    .from(devices)
                    .flatMap(new DeviceFetcher())
                    .subscribe(new ResponseCallback<OriginDevice>() {
                        @Override
                        public void onFailure(int errorCode, String message) {
                            AppLogger.info("speed up");
                        }

                        @Override
                        public void onSuccess(OriginDevice device) {
                            AppLogger.info("speed up");
                            if (device != null) {
                                DeviceManager.this.devices.put(device.uuid, device);
                                localCache.saveDevice(device);
                                changes.onNext(device.uuid);
                            }
                        }
                    });
        }
    }

    /**
     * 获取当前设备列表，同步方法，数据可能不是最新的
     */
    public List<OriginDevice> getDeviceList() {
        // A snapshot copy: later changes to the map do not affect the returned list, and changes
        // to the list do not reach the map.
        return new ArrayList<>(devices.values());
    }

    /**
     * 按 uuid 查找设备，内存中没有时从本地缓存读取
     */
    public OriginDevice findDevice(String uuid) {
        OriginDevice device = devices.get(uuid);
        // A hit in the disk cache is returned without being put into memory, so in-memory-only
        // updates elsewhere will not find that device.
        return device == null ? DeviceCache.getInstance().findDevice(uuid) : device;
    }

    /**
     * 获取设备列表响应
     */
    private Observable<List<OriginDevice>> queryDevices(final String uuid) {
        // The buffer holds change items while a reload is still running, so rapid changes do not
        // fail for lack of backpressure. concatMap runs one reload per matching change, in order,
        // and the chain is subscribed on the shared app executor.
        Observable result = changes.onBackpressureBuffer()
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String modifiedDeviceUUID) {
                        AppLogger.info(uuid + "  " + modifiedDeviceUUID);
                        // A "*" query reloads on every change. Any other query reloads only when
                        // the published uuid equals its own.
                        return uuid.equals("*") ? true : modifiedDeviceUUID.equals(uuid);
                    }
                })
                .concatMap(new Func1<String, Observable<List<OriginDevice>>>() {
                    @Override
                    public Observable<List<OriginDevice>> call(String modifiedDeviceUUID) {
                        // A single device is wrapped with toList, so both kinds of query emit
                        // lists.
                        return "*".equals(uuid) ? loadAllDevices() : loadDevice(uuid).toList();
                    }
                })
                .subscribeOn(Schedulers.from(AppExecutors.EXECUTOR));

        // loadAllDevices or loadDevice is called here, while the query is being built, so their
        // flag checks and changes happen at that moment rather than when the query is subscribed.
        return "*".equals(uuid) ? result.startWith(loadAllDevices()) : result.startWith(loadDevice(uuid).toList());
    }

    /**
     * The device must have a non-null uuid, because it is the map key. It is written both to
     * memory and to disk, but no change is published; callers do that.
     */
    public void saveDevice(OriginDevice device) {
        devices.put(device.uuid, device);
        localCache.saveDevice(device);
    }

    /**
     * 开始从磁盘和远程加载设备数据
     */
    private synchronized Observable<List<OriginDevice>> loadAllDevices() {
        // For example: on the first call, fetching and loaded are both false, so a full load
        // starts. After it ends, loaded and ready are true, and later calls take the cached branch
        // until reset sets ready false. While a load is running, calls get the current map
        // contents, which may be empty.
        AppLogger.trace();
        Observable results;
        if (!fetching && (!loaded || !ready)) {

            fetching = true;
            results = localCache
                    .getDevicesObservable()
                    .concatMap(new DeviceListFixer())
                    .doOnNext(new Action1<List<OriginDevice>>() {
                        @Override
                        public void call(List<OriginDevice> list) {
                            // When the disk has devices and the network is up, the disk list is
                            // emitted at once and a server refresh starts in the background. That
                            // refresh's callbacks clear fetching again.
                            if (list != null && list.size() > 0 && NetworkUtils.isConnected()) {
                                refreshAllDevices().subscribe(new ResponseCallback<List<OriginDevice>>() {
                                    @Override
                                    public void onFailure(int errorCode, String message) {
                                        AppLogger.info("speed up");
                                        fetching = false;
                                    }

                                    @Override
                                    public void onSuccess(List<OriginDevice> devices) {
                                        AppLogger.info("speed up");
                                        fetching = false;
                                    }
                                });
                            }
                        }
                    })
                    .switchIfEmpty(remoteSource.fetchDevices().onErrorReturn(new Func1<Throwable, List<OriginDevice>>() {
                        @Override
                        public List<OriginDevice> call(Throwable throwable) {
                            return new ArrayList<>();
                        }
                    }).concatMap(new DeviceListMapper())
                            .doOnError(new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    fetchDetailsAndCache(devices.values());
                                }
                            })
                            .doOnNext(new Action1<List<OriginDevice>>() {
                                @Override
                                public void call(List<OriginDevice> origins) {
                                    if (origins != null) {
                                        for (OriginDevice origin : origins) {
                                            devices.put(origin.uuid, origin);
                                        }

                                        fetchDetailsAndCache(origins);
                                    }
                                }
                            })
                    )
                    .subscribeOn(RxSchedulers.io())
                    .doOnNext(new Action1<List<OriginDevice>>() {
                        @Override
                        public void call(List<OriginDevice> targetList) {
                            // This last step replaces the whole in-memory map with targetList.
                            // Entries put into the map by the remote step or by fetchDetailsAndCache
                            // before this point are dropped unless targetList also holds them.
                            fetching = false;
                            loaded = true;
                            ready = true;
                            devices.clear();
                            // Every device in the final list needs a non-null uuid, or the map put
                            // throws.
                            for (OriginDevice device : targetList) {
                                devices.put(device.getUuid(), device);
                            }
                        }
                    });
        } else {
            AppLogger.info("use cache,cache Size=" + devices.size());
            // from iterates the live values view when it is subscribed, so the list reflects the
            // map at that moment, not at this call.
            results = Observable.from(devices.values()).toList();
        }

        return results;
    }

    /**
     * Once a full load has finished, the device is read from memory only, and a missing uuid gives
     * a single null. Before that, it is read from disk or else the server, fixed, expanded with
     * details, saved to disk and put into memory.
     */
    private synchronized Observable<OriginDevice> loadDevice(final String deviceId) {
        AppLogger.trace();
        Observable<OriginDevice> results;
        if (loaded && ready) {
            AppLogger.trace();
            results = Observable.just(devices.get(deviceId));
        } else {
            results = localCache
                    .findDeviceObservable(deviceId)
                    .switchIfEmpty(remoteSource.fetchDevice(deviceId))
                    .subscribeOn(RxSchedulers.io())
                    .map(new DeviceFixer())
                    .concatMap(new DeviceFetcher())
                    .doOnNext(new Action1<OriginDevice>() {
                        @Override
                        public void call(OriginDevice remote) {
                            localCache.saveDevice(remote);
                        }
                    })
                    .doOnNext(new Action1<OriginDevice>() {
                        @Override
                        public void call(OriginDevice device) {
                            if (device == null) {
                                // A null result removes the uuid from memory rather than storing
                                // an empty entry.
                                devices.remove(deviceId);
                            } else {
                                devices.put(device.getUuid(), device);
                            }
                        }
                    });
        }
        return results;
    }

    /**
     * Recomputed on every list that getAllDevices emits, so the result follows device changes.
     */
    public Observable<List<Trigger>> getAllTriggers() {
        return getAllDevices()
                .map(new Func1<List<OriginDevice>, List<Trigger>>() {
                    @Override
                    public List<Trigger> call(List<OriginDevice> devices) {
                        List<Trigger> result = new ArrayList<>();
                        for (OriginDevice device : devices) {
                            // The trigger objects inside the device map are stamped in place and
                            // then added to the result, so the result shares them with the
                            // devices.
                            Collection<Trigger> triggers = device.getTriggers().values();
                            attachTriggerInfo(device, triggers);
                            result.addAll(triggers);
                        }

                        return result;
                    }
                });
    }

    /**
     * Sets owner uuid and device name on the trigger objects themselves. Because they are the same
     * objects held in the device maps, the stored triggers change too.
     */
    private void attachTriggerInfo(OriginDevice device, Collection<Trigger> triggers) {
        for (Trigger trigger : triggers) {
            attachTriggerInfo(device, trigger);
        }
    }

    private void attachTriggerInfo(OriginDevice device, Trigger trigger) {
        trigger.uuid = device.uuid;
        trigger.deviceName = device.devName;
    }

    /**
     * Same in-place stamping as for triggers, applied to timers.
     */
    private void attachTimerInfo(OriginDevice device, Collection<Timer> timers) {
        for (Timer timer : timers) {
            attachTimerInfo(device, timer);
        }
    }

    private void attachTimerInfo(OriginDevice device, Timer timer) {
        timer.uuid = device.uuid;
        timer.deviceName = device.devName;
    }

    /**
     * Returns every trigger of the device, each stamped with its uuid and name. If getDevice emits
     * null, reading its triggers throws and the stream ends with an error.
     */
    public Observable<List<Trigger>> getTriggers(final String deviceId, final int channel) {
        return getDevice(deviceId)
                .map(new Func1<OriginDevice, List<Trigger>>() {
                    @Override
                    public List<Trigger> call(OriginDevice device) {
                        List<Trigger> result = new ArrayList<>();
                        Collection<Trigger> triggers = device.getTriggers().values();
                        attachTriggerInfo(device, triggers);
                        result.addAll(triggers);
                        return result;
                    }
                });
    }

    /**
     * Each list from getTriggers is scanned for the given id. getDevice re-emits on every change
     * to this device, so a trigger stored later, once that change is published, is found then. A
     * trigger with a null id makes the equals call throw.
     */
    public Observable<Trigger> waitForTrigger(final String id, final String uuid, int channel) {
        return getTriggers(uuid, channel)
                .flatMap(new Func1<List<Trigger>, Observable<Trigger>>() {
                    @Override
                    public Observable<Trigger> call(List<Trigger> triggers) {
                        return Observable.from(triggers)
                                .filter(new Func1<Trigger, Boolean>() {
                                    @Override
                                    public Boolean call(Trigger trigger) {
                                        return trigger.id.equals(id);
                                    }
                                })
                                .timeout(15000L, TimeUnit.MILLISECONDS);
                    }
                });
    }

    /**
     * Uses the commander's default protocol. Only a device already in memory gets the trigger
     * stored, saved and published; a device found only on disk is left unchanged.
     */
    public Observable<Void> addTrigger(final String uuid, final Trigger trigger) {
        DeviceCommander commander = DeviceCommander.getInstance();
        return commander
                .setTrigger(uuid, trigger)
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        OriginDevice device = devices.get(uuid);
                        if (device != null) {
                            device.getTriggers().put(trigger.id, trigger);
                            localCache.saveDevice(device);
                            changes.onNext(uuid);
                        }
                    }
                });
    }

    /**
     * findDevice must find the device, since its protocol type selects the command format; a null
     * result throws before anything is sent. After success, only the in-memory copy is updated and
     * saved.
     */
    public Observable<Void> updateTrigger(String uuid, Trigger trigger) {
        OriginDevice device = findDevice(uuid);
        return DeviceCommander.getInstance().setTrigger(uuid, trigger, device.protocolType())
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        OriginDevice device = devices.get(uuid);
                        if (device != null) {
                            device.getTriggers().put(trigger.id, trigger);
                            localCache.saveDevice(device);
                            changes.onNext(uuid);
                        }
                    }
                });
    }

    /**
     * As with updateTrigger, the device must be found in memory or on disk before the delete
     * command can be built. The trigger is then removed by id from the in-memory copy only.
     */
    public Observable<Void> removeTrigger(String uuid, Trigger trigger) {
        OriginDevice item = findDevice(uuid);
        ProtocolType version = item.protocolType();
        return DeviceCommander
                .getInstance()
                .deleteTrigger(uuid, trigger, version)
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        OriginDevice device = devices.get(uuid);
                        if (device != null) {
                            device.getTriggers().remove(trigger.id);
                            localCache.saveDevice(device);
                            changes.onNext(uuid);
                        }
                    }
                });
    }

    /**
     * Synchronous snapshot of memory, so triggers of devices not loaded yet are missing.
     */
    public List<Trigger> getAllTriggerList() {
        List<Trigger> result = new ArrayList<>();
        List<OriginDevice> devices = getDeviceList();
        for (OriginDevice device : devices) {
            attachTriggerInfo(device, device.getTriggers().values());
            result.addAll(device.getTriggers().values());
        }
        return result;
    }

    public List<Trigger> getDeviceTriggers(String uuid) {
        OriginDevice device = findDevice(uuid);
        List<Trigger> result = new ArrayList<>();
        if (device != null) {
            attachTriggerInfo(device, device.getTriggers().values());
            result.addAll(device.getTriggers().values());
        }
        return result;
    }

    /**
     * Unlike getDeviceTriggers, this does not stamp uuid or device name onto the returned
     * triggers.
     */
    public List<Trigger> getTriggersByChannel(String uuid, int channel) {
        OriginDevice device = findDevice(uuid);
        List<Trigger> result = new ArrayList<>();
        if (device != null) {
            for (String triggerId : device.getTriggers().keySet()) {
                Trigger trigger = device.getTriggers().get(triggerId);
                if (trigger.channel == channel) {
                    result.add(trigger);
                }
            }
        }

        return result;
    }

    /**
     * Timer version of getAllTriggers: each emitted device list is flattened into stamped timers.
     */
    public Observable<List<Timer>> getAllTimers() {
        return getAllDevices()
                .map(new Func1<List<OriginDevice>, List<Timer>>() {
                    @Override
                    public List<Timer> call(List<OriginDevice> devices) {
                        List<Timer> result = new ArrayList<>();
                        for (OriginDevice device : devices) {
                            Collection<Timer> timers = device.getTimers().values();
                            attachTimerInfo(device, timers);
                            result.addAll(timers);
                        }

                        return result;
                    }
                });
    }

    /**
     * Returns all of the device's timers, each stamped with its uuid and name. A null device makes
     * the map step throw.
     */
    public Observable<List<Timer>> getTimers(final String deviceId, final int channel) {
        return getDevice(deviceId)
                .map(new Func1<OriginDevice, List<Timer>>() {
                    @Override
                    public List<Timer> call(OriginDevice device) {
                        List<Timer> result = new ArrayList<>();
                        Collection<Timer> timers = device.getTimers().values();
                        attachTimerInfo(device, timers);
                        result.addAll(timers);
                        return result;
                    }
                });
    }

    /**
     * Scans each timer list emitted for the device for the given id, so a timer that shows up in a
     * later published change of this device is emitted then.
     */
    public Observable<Timer> waitForTimer(final String id, final String uuid, int channel) {
        return getTimers(uuid, channel)
                .flatMap(new Func1<List<Timer>, Observable<Timer>>() {
                    @Override
                    public Observable<Timer> call(List<Timer> timers) {
                        return Observable.from(timers)
                                .filter(new Func1<Timer, Boolean>() {
                                    @Override
                                    public Boolean call(Timer timer) {
                                        return timer.id.equals(id);
                                    }
                                })
                                .timeout(15000L, TimeUnit.MILLISECONDS);
                    }
                });
    }

    /**
     * Stores the timer only on an in-memory device after the commander accepts it. Disk-only
     * devices are left unchanged.
     */
    public Observable<Void> addTimer(final String uuid, final Timer timer) {
        DeviceCommander commander = DeviceCommander.getInstance();
        return commander
                .setTimer(uuid, timer)
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        OriginDevice device = devices.get(uuid);
                        if (device != null) {
                            device.getTimers().put(timer.id, timer);
                            localCache.saveDevice(device);
                            changes.onNext(uuid);
                        }
                    }
                });
    }

    /**
     * With one channel, the original timer is sent with its own id. With several, each channel
     * gets a clone with a new random id, that channel number, and that channel's name when the
     * device has such a channel. For example, channels [1, 2] give two commands with two new ids.
     * A failed clone falls back to the original object.
     */
    public Observable<List<JSONObject>> saveTimer(final String uuid, final Timer timer) {
        List<Command> commands = new ArrayList<>();
        final List<Timer> timers = new ArrayList<>();
        OriginDevice device = devices.get(uuid);
        // A null channel list builds no commands and records no timers.
        if (timer.channels != null) {
            if (timer.channels.size() == 1) {
                timer.setChannel(timer.channels.get(0));
                commands.add(new Command(timer));
                timers.add(timer);
            } else {
                for (int i = 0; i < timer.channels.size(); i++) {
                    Timer clone = null;
                    try {
                        clone = (Timer) timer.clone();
                        clone.setId(DeviceUtils.randomToken());
                    } catch (CloneNotSupportedException e) {
                        clone = timer;
                    }

                    if (device != null && timer.channels.get(i) < device.getChannels().size()) {
                        clone.setDeviceName(device.getChannels().get(timer.channels.get(i)).getDevName());
                    }
                    clone.setChannel(timer.channels.get(i));
                    timers.add(clone);
                    commands.add(new Command(clone));
                }
            }
        }

        return sendCommands(uuid, commands, new Action1<List<JSONObject>>() {
            @Override
            public void call(List<JSONObject> jsonObjects) {
                // device was read from memory when saveTimer was called, not when the reply
                // arrived, so a device loaded in between is not updated.
                if (device != null) {
                    for (int i = 0; i < timers.size(); i++) {
                        device.getTimers().put(timers.get(i).id, timers.get(i));
                    }
                    localCache.saveDevice(device);
                    changes.onNext(uuid);
                }
            }
        });
    }

    /**
     * Every timer is sent as it is. After the reply, the device's timer map is not changed; the
     * in-memory device is only re-saved and published.
     */
    public Observable<List<JSONObject>> saveTimers(final String uuid, final List<Timer> timers) {
        List<Command> commands = new ArrayList<>();
        for (int i = 0; i < timers.size(); i++) {
            Timer timer = timers.get(i);
            commands.add(new Command(timer));
        }

        return sendCommands(uuid, commands, new Action1<List<JSONObject>>() {
            @Override
            public void call(List<JSONObject> jsonObjects) {
                OriginDevice device = devices.get(uuid);
                if (device != null) {
                    localCache.saveDevice(device);
                    changes.onNext(uuid);
                }
            }
        });
    }

    /**
     * The batch size comes from the device when it is known, in memory or on disk, and from
     * OriginDevice.MULTIPLE_MAX_CMD otherwise. The listener runs for each list of replies the
     * commander emits.
     */
    public Observable<List<JSONObject>> sendCommands(final String uuid, List<Command> commands, Action1<List<JSONObject>> listener) {
        OriginDevice device = findDevice(uuid);
        int maxCmds = OriginDevice.MULTIPLE_MAX_CMD;
        if (device != null) {
            maxCmds = device.multipleMaxCmd();
        }

        return DeviceCommander.getInstance()
                .sendBatch(uuid, commands, maxCmds)
                .doOnNext(listener);
    }

    /**
     * Needs the device in memory or on disk, for its protocol type. After success, the timer is
     * put by id into the in-memory copy, which is then saved and published.
     */
    public Observable<Void> updateTimer(String uuid, Timer timer) {
        OriginDevice device = findDevice(uuid);
        return DeviceCommander.getInstance().setTimer(uuid, timer, device.protocolType())
                .doOnNext(v -> {
                    OriginDevice cached = devices.get(uuid);
                    if (cached != null) {
                        cached.getTimers().put(timer.id, timer);
                        localCache.saveDevice(cached);
                        changes.onNext(uuid);
                    }
                });
    }

    /**
     * Needs the device for its protocol type. After success, the timer is removed by id from the
     * in-memory copy, which is then saved and published.
     */
    public Observable<Void> removeTimer(String uuid, Timer timer) {
        OriginDevice device = findDevice(uuid);
        ProtocolType version = device.protocolType();
        return DeviceCommander.getInstance().deleteTimer(uuid, timer, version)
                .doOnNext(v -> {
                    OriginDevice cached = devices.get(uuid);
                    if (cached != null) {
                        cached.getTimers().remove(timer.id);
                        localCache.saveDevice(cached);
                        changes.onNext(uuid);
                    }
                });
    }

    /**
     * Synchronous snapshot of memory, with each timer stamped with its owner.
     */
    public List<Timer> getAllTimerList() {
        List<Timer> result = new ArrayList<>();
        List<OriginDevice> devices = getDeviceList();
        for (OriginDevice device : devices) {
            Collection<Timer> timers = device.getTimers().values();
            attachTimerInfo(device, timers);
            result.addAll(timers);
        }
        return result;
    }

    /**
     * Returns an empty list when the uuid is unknown both in memory and on disk.
     */
    public List<Timer> getDeviceTimers(String uuid) {
        List<Timer> result = new ArrayList<>();
        OriginDevice item = findDevice(uuid);
        if (item == null) {
            return result;
        }
        Collection<Timer> timers = item.getTimers().values();
        attachTimerInfo(item, timers);
        result.addAll(timers);
        return result;
    }

    /**
     * Matches the timer's channel field exactly, and does not stamp the returned timers.
     */
    public List<Timer> getTimersByChannel(String uuid, int channel) {
        List<Timer> result = new ArrayList<>();
        OriginDevice device = findDevice(uuid);
        if (device != null) {
            for (String timerId : device.getTimers().keySet()) {
                Timer timer = device.getTimers().get(timerId);
                if (timer.channel == channel) {
                    result.add(timer);
                }
            }
        }
        return result;
    }

    /**
     * Same split as saveTimer: one channel sends the trigger itself, and several channels send one
     * clone per channel with a new random id. Each is sent as a SET on the TriggerX namespace, and
     * after the reply each trigger is stored by id on the in-memory device.
     */
    public Observable<List<JSONObject>> saveTriggers(final String uuid, final Trigger trigger) {
        List<Command> commands = new ArrayList<>();
        final List<Trigger> triggers = new ArrayList<>();
        OriginDevice device = devices.get(uuid);
        if (trigger.channels != null) {
            if (trigger.channels.size() == 1) {
                trigger.setChannel(trigger.channels.get(0));
                commands.add(new Command("Appliance.Control.TriggerX", "SET", trigger));
                triggers.add(trigger);
            } else {
                for (int i = 0; i < trigger.channels.size(); i++) {
                    Trigger clone = null;
                    try {
                        clone = (Trigger) trigger.clone();
                        clone.setId(DeviceUtils.randomToken());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        clone = trigger;
                    }

                    if (device != null && trigger.channels.get(i) < device.getChannels().size()) {
                        clone.setDeviceName(device.getChannels().get(trigger.channels.get(i)).getDevName());
                    }
                    clone.setChannel(trigger.channels.get(i));
                    triggers.add(clone);
                    commands.add(new Command("Appliance.Control.TriggerX", "SET", clone));
                }
            }
        }

        return sendCommands(uuid, commands, new Action1<List<JSONObject>>() {
            @Override
            public void call(List<JSONObject> jsonObjects) {
                if (device != null) {
                    for (int i = 0; i < triggers.size(); i++) {
                        device.getTriggers().put(triggers.get(i).id, triggers.get(i));
                    }
                    localCache.saveDevice(device);
                    changes.onNext(uuid);
                }
            }
        });
    }

    /**
     * The reply is applied only when the device is known and the reply has a list and a total
     * above zero. Missing days are filled in, the list is sorted newest first and stored as the
     * device's logs, and the total goes onto channel 0's consumption object.
     */
    public Observable<Consumption> getConsumption(final String deviceId, String dateText, int monthCount) {
        return ApiManager.getInstance()
                .getConsumption(deviceId, dateText, monthCount)
                .doOnNext(new Action1<Consumption>() {
                    @Override
                    public void call(Consumption item) {
                        OriginDevice device = findDevice(deviceId);
                        if (device != null) {
                            if (item != null && item.getList() != null && item.getTotal() > 0) {
                                fillMissingLogs(dateText, monthCount, item.getList(), device);
                                // Compares whole hours since the epoch in reverse order, so newer
                                // logs sort first. For example, a log at hour 10 against one at
                                // hour 12 gives 12 - 10 = 2, which places the hour-10 log after
                                // the hour-12 one.
                                Collections.sort(item.getList(), (o1, o2) -> {
                                    int h1 = (int) ((o2.getRealDate().getTime() / 1000) / 60 / 60);
                                    int h2 = (int) ((o1.getRealDate().getTime() / 1000) / 60 / 60);
                                    return h1 - h2;
                                });
                                device.setConsumptionLogs(item.getList());

                                PowerConsumption consumption = getPowerConsumption(device);
                                consumption.setTotal(item.getTotal());

                                // The device must have at least one channel, since both
                                // getPowerConsumption and this line read index 0.
                                device.getChannels().get(0).setConsumption(consumption);
                                saveDevice(device);
                                notifyChanged(deviceId);
                            }
                        }
                    }
                });
    }

    /**
     * Drops zero-value logs dated before the bind time, then adds a zero log for every day in the
     * window that has no log yet. The window is monthCount months counting back from the start
     * month. New logs are appended unsorted, so the caller sorts afterwards.
     */
    private void fillMissingLogs(String dateText, int monthCount, List<ConsumptionLog> list, OriginDevice device) {
        Map<String, ConsumptionLog> map = new HashMap<>();
        List<ConsumptionLog> expired = new ArrayList<>();
        for (ConsumptionLog log : list) {
            // bindTime is in seconds, so the log's millisecond date is divided by 1000 before
            // comparing.
            if (log.getRealDate().getTime() / 1000 < device.bindTime && log.getValue() == 0) {
                expired.add(log);
                continue;
            }
            map.put(log.getDate(), log);
        }
        list.removeAll(expired);


        Calendar calendar = Calendar.getInstance();
        int currentDate = calendar.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat longSdf = new SimpleDateFormat("yyyy-MM-dd");
        // A null dateText means the current month plus the one before it.
        if (dateText == null) {
            dateText = shortSdf.format(new Date());
            monthCount = 2;
        }

        // If parsing fails, the calendar keeps the current time, so the window starts from now
        // rather than from the first of a month.
        try {
            Date startDate = shortSdf.parse(dateText);
            calendar.setTimeInMillis(startDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long startMillis = calendar.getTimeInMillis();
        for (int offset = 0; offset < monthCount; offset++) {
            calendar.setTimeInMillis(startMillis);
            calendar.add(Calendar.MONTH, 0 - offset);

            // The start month is counted only up to today's day number, and earlier months use
            // their full length. For example, on the 5th with monthCount 2, the start month covers
            // days 1 to 5 and the month before covers all of its days.
            int count = offset == 0 ? currentDate : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int dayOfMonth = 0; dayOfMonth < count; dayOfMonth++) {
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth + 1);
                // Days are compared at the start month's time of day, midnight after a successful
                // parse. So when bindTime falls partway through day 10, day 10 is skipped, because
                // its midnight comes before bindTime.
                if (device.getBindTime() <= calendar.getTimeInMillis() / 1000) {
                    String key = longSdf.format(calendar.getTime());

                    // A day is filled only when no kept log has exactly this "yyyy-MM-dd" string
                    // as its date.
                    ConsumptionLog log = map.get(key);
                    if (log == null) {
                        ConsumptionLog newLog = new ConsumptionLog(key, 0);
                        list.add(newLog);
                    }
                }
            }
        }
    }

    /**
     * Updates only the in-memory device and publishes it. The mode is not written to the disk
     * cache.
     */
    public Observable<Void> setDndMode(String uuid, ToggleStatus status) {
        return DeviceCommander
                .getInstance()
                .setDndMode(uuid, status)
                .doOnNext(aVoid -> {
                    OriginDevice device = devices.get(uuid);
                    if (device != null) {
                        device.dndMode = status.value;
                        notifyChanged(uuid);
                    }
                });
    }

    /**
     * Stores the value read from the device in memory only, then publishes.
     */
    public Observable<Integer> getDndMode(String uuid) {
        return DeviceCommander
                .getInstance()
                .getDndMode(uuid)
                .doOnNext(integer -> {
                    OriginDevice device = devices.get(uuid);
                    if (device != null) {
                        device.dndMode = integer;
                        notifyChanged(uuid);
                    }
                });
    }

    /**
     * Sorts the logs newest first, then sums them. Day is the first value, week the first 7, month
     * the first 30, and total all of them. For example, 10 logs of 2 each give day 2, week 14,
     * month 20, total 20. The logs replace the device's own only when it has none.
     */
    public Observable<List<ConsumptionLog>> getConsumptionLogs(String uuid) {
        return DeviceCommander
                .getInstance()
                .getConsumptionLogs(uuid)
                .doOnNext(new Action1<List<ConsumptionLog>>() {
                    @Override
                    public void call(List<ConsumptionLog> items) {
                        OriginDevice device = findDevice(uuid);
                        if (device != null && items != null && items.size() > 0) {
                            PowerConsumption consumption = getPowerConsumption(device);
                            Collections.sort(items, (o1, o2) -> {
                                int h1 = (int) ((o2.getRealDate().getTime() / 1000) / 60 / 60);
                                int h2 = (int) ((o1.getRealDate().getTime() / 1000) / 60 / 60);
                                return h1 - h2;
                            });

                            if (device.getConsumptionLogs() == null || device.getConsumptionLogs().size() == 0) {
                                device.setConsumptionLogs(items);
                            }

                            int day = 0;
                            int week = 0;
                            int month = 0;
                            int total = 0;
                            for (int i = 0; i < items.size(); i++) {
                                day = i == 0 ? items.get(i).getValue() : day;
                                week = i < 7 ? week + items.get(i).getValue() : week;
                                month = i < 30 ? month + items.get(i).getValue() : month;
                                total = total + items.get(i).getValue();
                            }

                            consumption.setDay(day);
                            consumption.setWeek(week);
                            consumption.setMonth(month);
                            consumption.setTotal(total);
                            device.getChannels().get(0).setConsumption(consumption);

                            saveDevice(device);
                            notifyChanged(uuid);
                        }
                    }
                });
    }

    /**
     * A new object is not attached to the device until the caller stores it on channel 0. The
     * device must have a channel 0.
     */
    private PowerConsumption getPowerConsumption(OriginDevice device) {
        PowerConsumption consumption = device.getChannels().get(0).getConsumption();
        if (consumption == null) {
            consumption = new PowerConsumption();
        }
        return consumption;
    }

    /**
     * Channel 0 stands for the whole device here.
     */
    public Observable<Electricity> getElectricity(String uuid) {
        return getChannelElectricity(uuid, 0);
    }

    /**
     * The channel index must exist on the device, or the get call in the update step throws.
     */
    public Observable<Electricity> getChannelElectricity(String uuid, int channel) {
        return DeviceCommander
                .getInstance()
                .getElectricity(uuid, channel)
                .doOnNext(new Action1<Electricity>() {
                    @Override
                    public void call(Electricity electricity) {
                        OriginDevice device = findDevice(uuid);
                        if (device != null && electricity != null) {
                            // This call updates the given channel's own consumption object before
                            // storing it on that channel.
                            if (electricity != null) {
                                PowerConsumption consumption = device.getChannels().get(channel).getConsumption();
                                if (consumption == null) {
                                    consumption = new PowerConsumption();
                                }
                                consumption.setChannel(channel);
                                consumption.setCurrent(electricity.getCurrent());
                                consumption.setVoltage(electricity.getVoltage());
                                consumption.setPower(electricity.getPower());
                                device.getChannels().get(channel).setConsumption(consumption);

                                saveDevice(device);
                                notifyChanged(uuid);
                            }
                        }
                    }
                });
    }

    /**
     * Only sends the batch. The empty listener leaves the local device, cache and change subject
     * untouched.
     */
    public Observable<List<JSONObject>> saveTriggerList(final String uuid, final List<Trigger> triggers) {
        List<Command> commands = new ArrayList<>();
        for (int i = 0; i < triggers.size(); i++) {
            Trigger trigger = triggers.get(i);
            commands.add(new Command("Appliance.Control.TriggerX", "SET", trigger));
        }

        return sendCommands(uuid, commands, jsonObjects -> {

        });
    }

    /**
     * Sends an upgrade command to every device in every config group, using that group's url and
     * md5. flatMap runs the commands concurrently, and each group has a 15-second timeout between
     * emissions. The empty doOnError does not swallow errors, so one failure ends the whole
     * stream.
     */
    public Observable<Void> updateFirmware(Map<RUpdateConfig, List<OriginDevice>> map) {
        return Observable.from(map.keySet())
                .flatMap(config -> {
                    return Observable.from(map.get(config))
                            .flatMap(device -> {
                                return DeviceCommander
                                        .getInstance()
                                        .upgradeFirmware(device.uuid, config.url, config.md5)
                                        .doOnError(error -> {
                                        });
                            })
                            .timeout(15000L, TimeUnit.MILLISECONDS);
                });
    }

    /**
     * Renames through the API manager with a 15-second timeout, and changes only the device-level
     * name, not its channels, timers or triggers.
     */
    public Observable<Void> setDeviceName(final String uuid, final String name) {
        return ApiManager.getInstance().renameDevice(uuid, name)
                .timeout(15L, TimeUnit.SECONDS)
                .doOnNext(v -> {
                    OriginDevice device = findDevice(uuid);
                    if (device != null) {
                        device.setDevName(name);
                        saveDevice(device);
                        notifyChanged(uuid);
                    }
                });
    }

    /**
     * After success, the icon id is stored and iconType is set to 1; setUserDeviceIcon sets it to
     * 2.
     */
    public Observable<Void> setDeviceIcon(final String uuid, final String iconName) {
        return ApiManager.getInstance().setSysIcon(uuid, iconName)
                .timeout(15L, TimeUnit.SECONDS)
                .doOnNext(v -> {
                    OriginDevice device = findDevice(uuid);
                    if (device != null) {
                        device.setDevIconId(iconName);
                        device.setIconType(1);
                        saveDevice(device);
                        notifyChanged(uuid);
                    }
                });
    }

    /**
     * Stores the user icon name and sets iconType to 2, then saves and publishes.
     */
    public Observable<Void> setUserDeviceIcon(final String uuid, final String iconName) {
        return ApiManager.getInstance().setUserIcon(uuid, iconName)
                .timeout(15000L, TimeUnit.MILLISECONDS)
                .doOnNext(v -> {
                    OriginDevice device = findDevice(uuid);
                    if (device != null) {
                        device.setUserDevIcon(iconName);
                        device.setIconType(2);
                        saveDevice(device);
                        notifyChanged(uuid);
                    }
                });
    }

    /**
     * On reconnection, a sync runs for each device in the in-memory snapshot. Devices held only on
     * disk are not synced.
     */
    public MqttListenerAdapter listener = new MqttListenerAdapter() {
        @Override
        public void onConnectionChanged(boolean onConnected) {
            if (onConnected) {
                List<OriginDevice> devices = getDeviceList();
                for (OriginDevice item : devices) {
                    DeviceSync.sync(item.uuid);
                }
            }
        }

        @Override
        public void onConnectionLost(Throwable err) {
        }
    };

    /**
     * The next getCommonConfig call will go to the server again.
     */
    public void clearConfig() {
        config = null;
    }

    /**
     * Returns the cached config when there is one. Otherwise it fetches from the API and caches
     * the first non-null reply, so callers that arrive before the first reply each make their own
     * request.
     */
    public Observable<CommonConfig> getCommonConfig() {
        if (config != null)
            return Observable.just(config);

        return ApiManager.getInstance().getCommonConfig()
                .doOnNext(c -> {
                    if (c != null) {
                        config = c;
                    }
                });
    }
}
