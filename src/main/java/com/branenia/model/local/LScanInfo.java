/*
 * Holds one Wi-Fi network as plain values. isWEP and isOpen compare the int fields against the
 * ordinals of the nested enums. Reordering or inserting enum constants therefore changes which
 * stored number each check matches.
 */
package com.branenia.model.local;

import java.io.Serializable;

/**
 * A Wi-Fi network as the device reports it in its scan (Appliance.Config.WifiList), or as the user
 * enters it. encryption and cipher hold the ordinals of the nested enums.
 */
public class LScanInfo implements Serializable {

    /**
     * Ordinal order matters here: OPEN is 0, WEPAUTO is 2, WPA2PSK is 6 and WPA1PSKWPA2PSK is 8.
     */
    public enum Encryption {
        OPEN, SHARE, WEPAUTO, WPA1, WPA1PSK, WPA2, WPA2PSK, WPA1WPA2, WPA1PSKWPA2PSK
    }

    /**
     * NONE is 0, WEP is 1, TKIP is 2, AES is 3 and TKIPAES is 4. isWEP and isOpen compare against
     * these positions.
     */
    public enum Cipher {
        NONE, WEP, TKIP, AES, TKIPAES
    }

    private String ssid;
    private String bssid;
    private String password;
    private int encryption;
    private int cipher;
    private int channel;
    private int signal;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getEncryption() {
        return encryption;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
    }

    public int getCipher() {
        return cipher;
    }

    public void setCipher(int cipher) {
        this.cipher = cipher;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Signal strength in percent.
     */
    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    /**
     * The result depends on cipher alone, so any encryption value paired with cipher 1 counts as
     * WEP.
     */
    public boolean isWEP() {
        return cipher == Cipher.WEP.ordinal();
    }

    public boolean isOpen() {
        // Both fields must be 0. For example, encryption 0 with cipher 1 (WEP) is not treated as
        // open.
        return encryption == Encryption.OPEN.ordinal() && cipher == Cipher.NONE.ordinal();
    }

    @Override
    public String toString() {
        // The password is not included, so logging this record does not print it.
        return "LScanInfo{ssid='" + ssid + "', bssid='" + bssid + "', encryption=" + encryption
                + ", cipher=" + cipher + ", channel=" + channel + ", signal=" + signal + '}';
    }
}
