/*
 * Pairs a typed Header with an untyped JSON payload, so one class can carry every kind of message.
 * Callers either set a ready payload or build one key by key with addPayload.
 */
package com.branenia.model.protocol;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * The envelope of every device message (MQTT and LAN): {"header": {...}, "payload": {...}}.
 */
public class BaseBean implements Serializable {
    public Header header;
    public JSONObject payload;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    /**
     * Creates the payload object on first use.
     */
    public void addPayload(String key, Object value) {
        // This check keeps the first key added to a fresh bean from hitting a null payload. An
        // existing payload is reused, and a repeated key overwrites its earlier value.
        if (payload == null) {
            payload = new JSONObject();
        }
        payload.put(key, value);
    }

    @Override
    public String toString() {
        return "BaseBean{header=" + header + ", payload=" + payload + '}';
    }
}
