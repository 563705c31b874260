/*
 * Mutable bean for the header of every device message. It carries the identity (messageId), the
 * routing (namespace, method, from), the timing and the signature. toString prints only the fields
 * that help in logs.
 */
package com.branenia.model.protocol;

import java.io.Serializable;

/**
 * Header of a device message. timestamp is in seconds; timestampMs holds the milliseconds within
 * that second where the device reports them. sign = md5(messageId + key + timestamp).
 */
public class Header implements Serializable {
    public String messageId;
    public String namespace;
    public String method;
    public int payloadVersion;
    public String from;
    /**
     * This is seconds, not milliseconds. A Java clock value must be split: for example, 5123 ms
     * gives 5 here and 123 in timestampMs.
     */
    public long timestamp;
    /**
     * The value ranges from 0 to 999 and stays 0 when it is not set.
     */
    public int timestampMs;
    public String sign;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getPayloadVersion() {
        return payloadVersion;
    }

    public void setPayloadVersion(int payloadVersion) {
        this.payloadVersion = payloadVersion;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestampMs() {
        return timestampMs;
    }

    public void setTimestampMs(int timestampMs) {
        this.timestampMs = timestampMs;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // payloadVersion, timestampMs and sign are left out of the log text.
        return "Header{messageId='" + messageId + "', namespace='" + namespace + "', method='" + method
                + "', from='" + from + "', timestamp=" + timestamp + '}';
    }
}
