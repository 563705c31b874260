/*
 * Normalizes a device from the server before use. If the cache already holds a device with that
 * uuid, the cached instance is updated from the input and returned, so callers share that object.
 * Otherwise the input itself gets defaults for bind time, icon, name, online status and channels,
 * plus a placeholder system marked fake when system info is missing. Null input, or input lacking
 * both uuid and system, yields null.
 */
package com.branenia.data.device.sync;

import com.logging.util.AppLogger;
import com.branenia.data.local.cache.DeviceCache;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.PowerConsumption;
import com.branenia.model.protocol.control.Toggle;
import com.mivira.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

public class DeviceFixer implements Func1<OriginDevice, OriginDevice> {

    public OriginDevice call(OriginDevice remote) {
        return fixDevice(remote);
    }

    public OriginDevice fixDevice(OriginDevice remote) {
        if (remote == null) {
            AppLogger.debug("can not fix it");
            return null;
        }

        if(remote.uuid==null && remote.system==null) {
            AppLogger.debug("can not fix it");
            return null;
        }

        OriginDevice localDevice = DeviceCache.getInstance().findDevice(remote.uuid);


        if (localDevice != null) {
            if (!StringUtils.isEmpty(remote.getDevIconId())) {
                localDevice.setDevIconId(remote.getDevIconId());
            }

            if (!StringUtils.isEmpty(remote.getDevName())) {
                localDevice.setDevName(remote.devName);
            }

            if (remote.bindTime > 0 && remote.bindTime != localDevice.getBindTime()) {
                localDevice.setBindTime(remote.bindTime);
            }

            localDevice.setOnlineStatus(remote.getOnlineStatus());
            // Status is written both on the device and in system.online, so readers of either see
            // the same value.
            localDevice.system.online.status = remote.getOnlineStatus();
            if (localDevice.getOnlineStatus() == OriginDevice.OFFLINE) {
                // An offline device is shown switched off by closing channel 0's toggle.
                localDevice.getChannels().get(0).toggle.onoff = Toggle.CLOSE;
            }

            // Runs after the conditional updates above and copies every field it handles from the
            // input onto the cached device, including name, icon, bind time and channels.
            DeviceUtils.mergeDeviceInfo(localDevice, remote);

            return localDevice;
        }

        if (remote.bindTime == 0) {
            remote.bindTime = System.currentTimeMillis();
        }

        if (remote.devIconId == null) {
            remote.devIconId = "";
        }

        if (remote.devName == null) {
            remote.devName = "";
        }

        // Zero means no status was sent, and such a device is treated as offline.
        if (remote.getOnlineStatus() == 0) {
            remote.setOnlineStatus(OriginDevice.OFFLINE);
        }

        if (remote.getChannels() == null || remote.getChannels().size() == 0) {
            // A device with no channels gets one closed channel, so code reading channel 0 finds
            // an entry.
            Channel electricChannel = new Channel(remote);
            electricChannel.toggle = new Toggle(Toggle.CLOSE);
            List<Channel> channels = new ArrayList<>();
            channels.add(electricChannel);
            remote.setChannels(channels);
        } else {
            for (Channel ch : remote.getChannels()) {
                // Each channel is pointed back at this device, and missing toggle, light and
                // consumption parts are filled with off or empty defaults.
                ch.setDevice(remote);
                if (ch.toggle == null) {
                    ch.toggle = Toggle.getOffToggle();
                }
                if (ch.light == null) {
                    ch.light = new Light();
                }
                if (ch.consumption == null) {
                    ch.consumption = new PowerConsumption();
                }
            }
        }

        // without system info the device is only a placeholder
        if (remote.system == null) {
            remote.isFake = true;
            remote.system=FakeDeviceFactory.buildPlaceholderSystem(remote.uuid,remote.getOnlineStatus());
        }
        return remote;
    }
}
