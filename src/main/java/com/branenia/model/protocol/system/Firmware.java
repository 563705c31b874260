/*
 * Holds a device's firmware details as plain strings: version, compile time, Wi-Fi MAC, server,
 * inner IP and user id. Nothing is parsed or checked, and each field is null until set.
 */
package com.branenia.model.protocol.system;

import java.io.Serializable;

public class Firmware implements Serializable {
    /**
     * Getters return exactly the string that was set, so any format rules belong to whoever fills
     * this object.
     */
    public String version;
    public String compileTime;
    public String wifiMac;
    public String server;
    public String  innerIp;
    public String userId;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCompileTime() {
        return compileTime;
    }

    public void setCompileTime(String compileTime) {
        this.compileTime = compileTime;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getInnerIp() {
        return innerIp;
    }

    public void setInnerIp(String innerIp) {
        this.innerIp = innerIp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
