/*
 * Names the known device models and maps the lowercase model string a device reports to its
 * constant, with UNKNOWN for anything unrecognised.
 */
package com.branenia.enums;

public enum DeviceModel {
    MSS110, MSS110L, MSS210, MSS310, MSS310H,
    MSL100, MSL100R, MSL110, MSL120,
    MSL320, MSL420, MSS420F,
    MSS425, MSS425E, MSS425F,
    MSS426F, MSS426S,
    MSS510, MSS510S, MSS510K, MSS510H,
    MSS520H, MSS530H,
    MSS620,
    MSS710,
    Scene,
    UNKNOWN;

    /**
     * Matching is exact and case-sensitive: "mss310" gives MSS310 but "MSS310" gives UNKNOWN. A
     * null model throws NullPointerException from the string switch. No case returns MSL100R or
     * Scene, so find never yields those constants.
     */
    public static DeviceModel find(String model) {
        DeviceModel type;
        switch (model) {
            case "mss310":
                type = MSS310;
                break;
            case "mss310h":
                type = MSS310H;
                break;
            case "mss210":
                type = MSS210;
                break;
            case "mss110l":
                type = MSS110L;
                break;
            case "mss110":
                type = MSS110;
                break;
            case "mss425":
                type = MSS425;
                break;
            case "mss425e":
                type = MSS425E;
                break;
            case "mss425f":
                type = MSS425F;
                break;
            case "mss426f":
                type = MSS426F;
                break;
            case "mss420f":
                type = MSS420F;
                break;
            case "mss426s":
                type = MSS426S;
                break;
            case "mss620":
                type = MSS620;
                break;
            case "msl100":
                type = MSL100;
                break;
            case "msl110":
                type = MSL110;
                break;
            case "msl120":
                type = MSL120;
                break;
            case "msl320":
                type = MSL320;
                break;
            case "msl420":
                type = MSL420;
                break;
            case "mss510":
                type = MSS510;
                break;
            case "mss510h":
                type = MSS510H;
                break;
            case "mss520h":
                type = MSS520H;
                break;
            case "mss530h":
                type = MSS530H;
                break;
            case "mss710":
                type = MSS710;
                break;
            case "mss510s":
                type = MSS510S;
                break;
            case "mss510k":
                type = MSS510K;
                break;
            default:
                type = UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * Lowercases the constant name, producing the same string find expects, so
     * find(MSS425F.toString()) returns MSS425F. For MSL100R and Scene the round trip yields
     * UNKNOWN, and "unknown" itself maps back to UNKNOWN.
     */
    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }
}
