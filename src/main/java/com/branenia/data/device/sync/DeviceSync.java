/*
 * Static, fire-and-forget refresh of one device. It looks the device up locally, fetches fresh
 * details through DeviceFetcher, then saves the result and announces it by uuid. A failure is only
 * logged, so the stored device stays as it was.
 */
package com.branenia.data.device.sync;

import com.logging.util.AppLogger;
import com.branenia.branenia.ResponseCallback;
import com.branenia.data.devices.DeviceManager;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.base.rx.RxSchedulers;

/**
 * Brings one known device up to date from the device itself (System.All, then the timer and
 * trigger digest through DeviceFetcher and DeviceSyncAction) and stores the result in
 * DeviceManager. DeviceManager runs it for every device after each MQTT reconnect.
 */
public class DeviceSync {

    public static void sync(final String uuid) {
        OriginDevice device = DeviceManager.getInstance().findDevice(uuid);
        // An unknown uuid has nothing to sync.
        if (device == null) {
            return;
        }

        // The stored copy is passed in as the starting point for the fetch.
        new DeviceFetcher().fetchDeviceDetails(device)
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<OriginDevice>() {
                    @Override
                    public void onFailure(int code, String message) {
                        AppLogger.error("Sync device " + uuid + " failed:" + message + "(" + code + ").");
                    }

                    @Override
                    public void onSuccess(OriginDevice synced) {
                        // A null result changes nothing. Otherwise the device is saved first and
                        // notifyChanged follows, so the notice comes after the stored update.
                        if (synced != null) {
                            DeviceManager.getInstance().saveDevice(synced);
                            DeviceManager.getInstance().notifyChanged(synced.uuid);
                        }
                    }
                });
    }
}
