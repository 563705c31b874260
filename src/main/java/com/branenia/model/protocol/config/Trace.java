/*
 * Bean for the device's Wi-Fi join report. isPasswordError picks the chip-specific code by
 * protocol type, so the same number has a different meaning on each chip.
 */
package com.branenia.model.protocol.config;

import com.alibaba.fastjson.JSONObject;
import com.branenia.enums.ProtocolType;

import java.io.Serializable;

/**
 * The device's report of its last attempt to join the home Wi-Fi (Appliance.Config.Trace): a
 * result code (0 = no failure), its text, and the whole trace object as data.
 */
public class Trace implements Serializable {
    /**
     * The code each chip reports when the router refused the Wi-Fi password.
     */
    public static final int PASSWORD_ERROR_7687 = 4;
    public static final int PASSWORD_ERROR_7688 = 2;

    private int code;
    private String info;
    private JSONObject data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public boolean isPasswordError(ProtocolType protocolType) {
        // Any protocol other than PROTOCOL_7688, null included, is checked against the 7687 code.
        // Code 4 is therefore a password error there, while code 2 is one only for PROTOCOL_7688.
        return code == (protocolType == ProtocolType.PROTOCOL_7688 ? PASSWORD_ERROR_7688 : PASSWORD_ERROR_7687);
    }

    @Override
    public String toString() {
        return "Trace{code=" + code + ", info='" + info + "', data=" + data + '}';
    }
}
