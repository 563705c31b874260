/*
 * Snapshot of a WifiInfo copied into plain fields by the static convert factory. The fields have
 * only getters, so a converted snapshot cannot be changed afterwards.
 */
package com.branenia.branenia.model.ga;

import android.net.wifi.WifiInfo;

import java.io.Serializable;

/**
 * The phone's Wi-Fi connection as reported with a GA event.
 */
public class GAWifiInfo implements Serializable {
    private String ssid;
    private String bssid;
    private int rssi;
    private int linkSpeed;
    private int frequency;

    /**
     * Returns null when there is no connection info.
     */
    public static GAWifiInfo convert(WifiInfo info) {
        // A null WifiInfo, such as when the phone has no connection info, yields null rather than
        // an empty object, so callers must check the result.
        if (info == null) {
            return null;
        }
        GAWifiInfo wifiInfo = new GAWifiInfo();
        // The SSID is copied as Android reports it, which for a UTF-8 name includes the
        // surrounding double quotes.
        wifiInfo.ssid = info.getSSID();
        wifiInfo.bssid = info.getBSSID();
        // Android's units carry over unchanged: rssi in dBm, link speed in Mbps, frequency in MHz.
        wifiInfo.rssi = info.getRssi();
        wifiInfo.linkSpeed = info.getLinkSpeed();
        wifiInfo.frequency = info.getFrequency();
        return wifiInfo;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getRssi() {
        return rssi;
    }

    public int getLinkSpeed() {
        return linkSpeed;
    }

    public int getFrequency() {
        return frequency;
    }
}
