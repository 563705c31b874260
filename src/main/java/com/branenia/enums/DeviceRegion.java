/*
 * Region codes whose toString gives the lowercase name, for example "us".
 */
package com.branenia.enums;

public enum DeviceRegion {
    UN, US, EU, CN, UK, AU, JP, FR, IT, HK, MO, TW;

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }
}
