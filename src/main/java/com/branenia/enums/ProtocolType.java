package com.branenia.enums;

/**
 * desc  : 协议版本
 */
public enum ProtocolType {
    /**
     * 底层芯片为MT7687
     */
    PROTOCOL_7687,
    /**
     * 底层芯片为MT7688
     */
    PROTOCOL_7688,
    UNKNOWN;

    /**
     * 底层芯片为MT7687
     */
    private static final String CHIP_7687 = "MT7687";
    /**
     * 底层芯片为MT7688
     */
    private static final String CHIP_7688 = "MT7688";

    /**
     * 获取协议版本
     *
     * @param deviceType 设备类型
     * @param hardwareVersion 协议版本号
     */
    public static ProtocolType find(String deviceType, String hardwareVersion) {
        ProtocolType type;
        // Unlike DeviceModel.find, the device type is lowercased, so "MSS310" matches. A null
        // deviceType throws NullPointerException, and so does a null hardwareVersion for the three
        // models that read it.
        switch (deviceType.toLowerCase()) {
            case "mss425e":
            case "mss425f":
            case "mss425":
            case "mss510":
            case "mss510s":
            case "mss620":
            case "msl320":
            case "msl120":
            case "msl110":
            case "msl100":
                type = PROTOCOL_7687;
                break;
            case "mss310":
            case "mss210":
            case "mss110":
                // Only mss310, mss210 and mss110 depend on the hardware version. A version
                // starting with "2", such as "2.1.0", gives PROTOCOL_7687, and anything else gives
                // PROTOCOL_7688.
                if (hardwareVersion.startsWith("2")) {
                    type = PROTOCOL_7687;
                } else {
                    type = PROTOCOL_7688;
                }
                break;
            // Unlisted models also get PROTOCOL_7687, so UNKNOWN is never returned.
            default:
                type = PROTOCOL_7687;
                break;
        }
        return type;
    }
}
