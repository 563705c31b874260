/*
 * Enumerates analytics category labels for device connection, binding and upgrade events, timing
 * measurements, response times and failure or alert traces. Each constant carries a fixed string
 * that toString returns, so callers get the label text instead of the constant name.
 */
package com.branenia.branenia.model.ga.enums;

public enum GACategory {
    CONNECT_DEVICE_WIFI("connectWifiDevice"),
    SCAN_DEVICE_WIFI("scanWifiDevice"),
    BIND_DEVICE("bindDevice"),
    DEVICE_UPGRADE("upgradeDevice"),
    DEVICE_OFFLINE("offlineDevice"),

    BIND_TOTAL_TIME("BindTotalTime"),
    SCAN_WIFI_TIME("ScanWifiTime"),
    ADD_TO_SERVER_TIME("AddToServerTime"),
    UPGRADE_Time("UpgradeTime"),

    /**
     * Both response-time labels end in an underscore, unlike the other labels.
     */
    RESPONSE_TIME_DEVICE("ResponseTime_device_"),
    RESPONSE_TIME_SCENE("ResponseTime_"),


    BIND_FAIL_TRACE("bindDeviceToServerFailed"),
    PASSWORD_TOO_LONG("userInputWifiPSWAlert_pswTooLong"),
    /**
     * The escaped quotes are part of the label, so the text holds a semicolon wrapped in double
     * quotes.
     */
    PASSWORD_SPECIAL_CHAR("userInputWifiPSWAlert_pswContain\";\""),
    LOCAL_UPGRADE_FAIL("localUpgradeFailed"),

    ;

    private String value;

    GACategory(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
