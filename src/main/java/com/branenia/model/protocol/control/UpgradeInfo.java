/*
 * Bean for an upgrade progress push. It pairs the status step with the device's hardware, firmware
 * and clock parts sent in the same message.
 */
package com.branenia.model.protocol.control;

import com.branenia.model.protocol.system.Firmware;
import com.branenia.model.protocol.system.Hardware;
import com.branenia.model.protocol.system.Time;

import java.io.Serializable;

/**
 * Progress of a firmware upgrade, pushed by the device (Appliance.Control.Upgrade, "upgradeInfo").
 * status 1 starts the upgrade (the device shows as upgrading), 2 reports progress, 3 and 4 end it.
 */
public class UpgradeInfo implements Serializable {
    /**
     * The status is stored unchecked, so a value outside 1 to 4 is kept as received.
     */
    public int status;
    public Hardware hardware;
    public Firmware firmware;
    /**
     * This is a system.Time, so its seconds field maps from the JSON key "timestamp".
     */
    public Time time;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Hardware getHardware() {
        return hardware;
    }

    public void setHardware(Hardware hardware) {
        this.hardware = hardware;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    public Time getTime() {
        return time;
    }

    public void setTime(Time time) {
        this.time = time;
    }
}
