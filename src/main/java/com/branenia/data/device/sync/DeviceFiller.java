/*
 * Stamps every timer and trigger of a device with the device's uuid and name, so each entry
 * carries its owner without a lookup. Null passes through as null.
 */
package com.branenia.data.device.sync;

import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;

import rx.functions.Func1;

public class DeviceFiller implements Func1<OriginDevice, OriginDevice> {

    public OriginDevice call(OriginDevice remote) {
        if (remote == null) {
            return null;
        }

        for (Timer timer : remote.getTimers().values()) {
            timer.setUuid(remote.getUuid());
            timer.setDeviceName(remote.getDevName());
        }

        for (Trigger trigger : remote.getTriggers().values()) {
            trigger.setUuid(remote.getUuid());
            trigger.setDeviceName(remote.getDevName());
        }
        return remote;
    }
}
