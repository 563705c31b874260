/*
 * Bean holding a device's error code and detail text. It shares its simple name with
 * java.lang.Error, so code in this package must use the full name to mean the JVM error.
 */
package com.branenia.model.protocol;

import java.io.Serializable;

/**
 * The "error" object of an ERROR reply from a device.
 */
public class Error implements Serializable {
    public int code;
    public String detail;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
