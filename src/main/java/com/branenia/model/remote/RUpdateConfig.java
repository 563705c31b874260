/*
 * Bean for a firmware update offer. Callers should check isValid before using it, because any of
 * the four required fields may be empty or missing in the reply.
 */
package com.branenia.model.remote;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The latest firmware for one device type and sub type (/v1/Device/latestVersion): version,
 * download url, its md5 and a description.
 */
public class RUpdateConfig implements Serializable {
    public String type;
    public String subType;
    public String version;
    public String url;
    /**
     * md5 is only stored, and no checksum of a downloaded file is computed in this class.
     */
    public String md5;
    public String description;

    /**
     * Usable only with type, url, version and md5 all set.
     */
    public boolean isValid() {
        // subType and description are not required. An offer with a null subType still returns
        // true, as long as type, url, version and md5 are all non-empty.
        return !TextUtils.isEmpty(type) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(md5);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
