/*
 * Plain holder for a bind record: an int bindTime plus Hardware, Firmware and Time objects, each
 * reachable both as a public field and through a getter/setter pair. No method checks or derives
 * anything, so whatever is set is read back unchanged.
 */
package com.branenia.model.protocol.control;

import com.branenia.model.protocol.system.Firmware;
import com.branenia.model.protocol.system.Hardware;
import com.branenia.model.protocol.system.Time;

public class Bind {

    public int bindTime;
    public Hardware hardware;
    public Firmware firmware;
    public Time time;

    public Time getTime() {
        return time;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    public int getBindTime() {
        return bindTime;
    }

    public void setBindTime(int bindTime) {
        this.bindTime = bindTime;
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

}
