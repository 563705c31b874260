/*
 * Generic envelope that pairs a configuration payload of any type with a Digest, so one shape
 * carries different config bodies.
 */
package com.branenia.model.config;

public class Config<T> {

    private T configInfo;

    private Digest digest;

    public T getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(T configInfo) {
        this.configInfo = configInfo;
    }

    public Digest getDigest() {
        return digest;
    }

    public void setDigest(Digest digest) {
        this.digest = digest;
    }

}
