/*
 * Groups a device's online state, hardware, firmware and time sections into one serializable
 * holder, each null until set.
 */
package com.branenia.model.protocol.system;

import java.io.Serializable;

/**
 * Inside this package the simple name System means this class, not java.lang.System, so code here
 * that needs the standard class must use its full name.
 */
public class System implements Serializable {
    public Online online;
    public Hardware hardware;
    public Firmware firmware;
    public Time  time;

    public Online getOnline() {
        return online;
    }

    public void setOnline(Online online) {
        this.online = online;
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
