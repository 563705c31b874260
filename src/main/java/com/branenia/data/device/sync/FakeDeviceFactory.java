/*
 * Builds placeholder system info for devices that arrived without it, and starts refreshes of
 * known devices through DeviceManager. The static pendingUuids list is shared by both refresh
 * methods. A uuid already listed is not refreshed again through this class until its current
 * refresh ends.
 */
package com.branenia.data.device.sync;

import com.alibaba.fastjson.JSONArray;
import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.system.Firmware;
import com.branenia.model.protocol.system.Hardware;
import com.branenia.model.protocol.system.Online;
import com.branenia.model.protocol.system.Time;

import java.util.ArrayList;
import java.util.List;

public class FakeDeviceFactory {

    // uuids with a refresh currently in flight
    private static List<String> pendingUuids = new ArrayList<>();

    /**
     * Every string field is set to the empty string and the time rule to an empty array, so
     * readers of a fake device find non-null values. Only the uuid and the online status carry
     * real data.
     */
    public static com.branenia.model.protocol.system.System buildPlaceholderSystem(String uuid, int onlineStatus) {
        com.branenia.model.protocol.system.System system = new com.branenia.model.protocol.system.System();
        Hardware hardware = new Hardware();
        Firmware firmware = new Firmware();

        hardware.chipType = "";
        hardware.macAddress = "";
        hardware.version = "";
        hardware.uuid = uuid;
        hardware.type = "";

        firmware.version = "";
        firmware.compileTime = "";
        firmware.wifiMac = "";
        firmware.server = "";
        firmware.innerIp = "";
        firmware.userId = "";

        system.online = new Online(onlineStatus);
        system.firmware = firmware;
        system.hardware = hardware;
        system.time = new Time();
        system.time.timezone = "";
        system.time.timeRule = new JSONArray();
        return system;
    }


    public static void refreshFakeDevice(final String uuid) {
        // Starts only when no refresh for this uuid is pending and DeviceManager holds the device
        // with isFake set; calls for any other device do nothing.
        if (!pendingUuids.contains(uuid) && DeviceManager.getInstance().findDevice(uuid) != null && DeviceManager.getInstance().findDevice(uuid).isFake) {
            // The uuid is listed when the refresh is subscribed and removed when it completes or
            // errors.
            DeviceManager.getInstance().refreshDevice(uuid)
                    .doOnSubscribe(() -> pendingUuids.add(uuid))
                    .doOnTerminate(() -> pendingUuids.remove(uuid))
                    .subscribe(new ResponseCallback<OriginDevice>() {
                        @Override
                        public void onFailure(int i, String s) {
                            // Errors are only logged; the success callback does nothing.
                            AppLogger.error(s);
                        }

                        @Override
                        public void onSuccess(OriginDevice originDevice) {

                        }
                    });
        }
    }


    public static void refreshDevice(final String uuid) {
        // Same as refreshFakeDevice, but for any device DeviceManager holds, fake or not.
        if (!pendingUuids.contains(uuid) && DeviceManager.getInstance().findDevice(uuid) != null) {
            DeviceManager.getInstance().refreshDevice(uuid)
                    .doOnSubscribe(() -> pendingUuids.add(uuid))
                    .doOnTerminate(() -> pendingUuids.remove(uuid))
                    .subscribe(new ResponseCallback<OriginDevice>() {
                        @Override
                        public void onFailure(int i, String s) {
                            AppLogger.error(s);
                        }

                        @Override
                        public void onSuccess(OriginDevice originDevice) {

                        }
                    });
        }
    }
}
