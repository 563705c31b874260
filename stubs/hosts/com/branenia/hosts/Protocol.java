/*
 * A plain stand-in helper used by the tests and the start command: the message shapes the
 * host stand-ins (cloud API, MQTT broker, simulated devices) share with the app — lower-hex md5,
 * the device message header {messageId, namespace, method, payloadVersion, from, timestamp,
 * timestampMs, sign = md5(messageId + key + timestamp)} and random ids.
 */
package com.branenia.hosts;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

public final class Protocol {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private Protocol() {
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }

    public static String randomAlnum(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }

    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** md5(messageId + key + timestamp), as the app signs and checks. */
    public static String sign(String messageId, String key, long timestamp) {
        return md5(messageId + key + timestamp);
    }

    /** A new message with a fresh id, the current time and the given key's sign. */
    public static JSONObject message(String namespace, String method, String from, String key, JSONObject payload) {
        long now = System.currentTimeMillis();
        String messageId = md5(randomAlnum(16) + now);
        JSONObject header = new JSONObject();
        header.put("messageId", messageId);
        header.put("namespace", namespace);
        header.put("method", method);
        header.put("payloadVersion", 1);
        header.put("from", from);
        header.put("timestamp", now / 1000);
        header.put("timestampMs", (int) (now % 1000));
        header.put("sign", sign(messageId, key == null ? "" : key, now / 1000));
        JSONObject message = new JSONObject();
        message.put("header", header);
        message.put("payload", payload == null ? new JSONObject() : payload);
        return message;
    }

    /** True when the header's sign is md5(messageId + key + timestamp). */
    public static boolean signValid(JSONObject header, String key) {
        return header != null && sign(header.getString("messageId"), key, header.getLongValue("timestamp"))
                .equals(header.getString("sign"));
    }
}
