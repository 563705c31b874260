/*
 * Persists the user's device list as one JSON array under a single key in the LocalCache store,
 * and rebuilds device objects from it on every read. Each write method first calls loadDevices,
 * edits that fresh list and writes the whole array back, so nothing is kept in memory between
 * calls. Devices are matched by uuid. Objects returned by the read methods are fresh copies, so
 * changes to them are not stored until they are passed to saveDevice.
 */
package com.branenia.data.local.cache;

import com.logging.util.AppLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.parser.LegacyDeviceParser;
import com.mivira.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

public class DeviceCache {

    private static DeviceCache instance;

    /**
     * Every device shares this one key, so each save or remove rewrites the entire list.
     */
    private String cacheKey = "list";

    private LocalCache localStore;

    private DeviceCache() {
        localStore = LocalCache.getInstance();
    }

    public static DeviceCache getInstance() {
        if (instance == null) {
            instance = new DeviceCache();
        }

        return instance;
    }

    /**
     * Clears the whole backing preference store, not only the device list key.
     */
    public void clearCache() {
        localStore.clear();
    }

    /**
     * Inserts or replaces a device by uuid and writes the list back.
     */
    public synchronized void saveDevice(OriginDevice device) {
        AppLogger.log(device);
        // Copies the nested online status onto the device's own status field before it is stored.
        device.setOnlineStatus(device.system.online.status);

        List<OriginDevice> originDevices = loadDevices();
        // On an empty store the device becomes the only entry and is written straight away.
        if (originDevices == null || originDevices.size() == 0) {
            originDevices = Collections.singletonList(device);
            localStore.put(cacheKey, JSON.toJSONString(originDevices));
            return;
        }

        OriginDevice existDevice = null;
        for (OriginDevice originDevice : originDevices) {
            if (originDevice.uuid.equals(device.uuid)) {
                existDevice = originDevice;
                break;
            }
        }

        // A replaced device is removed and the new one appended, so it moves to the end: saving B'
        // into [A, B, C] gives [A, C, B'].
        if (existDevice != null) {
            originDevices.remove(existDevice);
        }
        originDevices.add(device);

        localStore.put(cacheKey, JSON.toJSONString(originDevices));
    }

    /**
     * Writes back only when a device with this uuid exists; an unknown uuid leaves the store
     * untouched.
     */
    public void removeDevice(String uuid) {
        AppLogger.log(uuid);

        List<OriginDevice> originDevices = loadDevices();
        if (originDevices == null) {
            return;
        }

        OriginDevice delDevice = null;
        for (OriginDevice device : originDevices) {
            if (device.uuid.equals(uuid)) {
                delDevice = device;
                break;
            }
        }

        if (delDevice != null) {
            originDevices.remove(delDevice);
            localStore.put(cacheKey, JSON.toJSONString(originDevices));
        }
    }

    /**
     * Observable.just takes an already computed value, so the list is read from storage when this
     * method is called, not on subscription.
     */
    public Observable<List<OriginDevice>> getDevicesObservable() {
        return Observable.<List<OriginDevice>>just(loadDevices());
    }

    /**
     * Parses each stored array element with the legacy parser and returns a new mutable list,
     * which is empty when nothing is stored.
     */
    public List<OriginDevice> loadDevices() {

        String content = localStore.get(cacheKey);
        List<OriginDevice> originDevices = new ArrayList<>();
        // The store returns an empty string for a missing key, which yields an empty list here.
        if (!StringUtils.isEmpty(content)) {
            JSONArray array = JSON.parseArray(content);
            for (int i = 0; i < array.size(); i++) {
                OriginDevice originDevice = LegacyDeviceParser.parseDevice(array.getString(i));
                originDevices.add(originDevice);
            }
        }

        // Points every parsed channel back to its owning device.
        for (OriginDevice device : originDevices) {
            if (device.getChannels() != null) {
                for (Channel channel : device.getChannels()) {
                    channel.setDevice(device);
                }
            }
        }

        return originDevices;
    }

    /**
     * When no device matches, subscribers get only completion with no item.
     */
    public Observable<OriginDevice> findDeviceObservable(String uuid) {
        OriginDevice device = findDevice(uuid);
        if (device == null) {
            return Observable.empty();
        }
        return Observable.just(device);
    }

    /**
     * Reloads and parses the whole list on each call, then scans it in order; returns null when no
     * uuid matches.
     */
    public OriginDevice findDevice(String uuid) {
        List<OriginDevice> originDevices = loadDevices();
        if (originDevices != null) {
            for (OriginDevice device : originDevices) {
                if (device.uuid.equals(uuid)) {
                    return device;
                }
            }
        }
        return null;
    }

    public Observable<Void> removeDeviceObservable(String uuid) {
        removeDevice(uuid);
        return null;
    }
}
