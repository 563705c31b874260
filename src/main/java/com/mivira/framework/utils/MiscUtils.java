/*
 * Holds stateless helpers for Unix time in seconds, an MD5 hex digest, Base64 encoding and random
 * lowercase alphanumeric strings.
 */
package com.mivira.framework.utils;

import android.util.Base64;


import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class MiscUtils {

    // 获取当前时间的秒值UNIX
    public static int getCurrentTimeSeconds() {
        // Integer division drops the milliseconds, so 1700000000999 ms becomes 1700000000.
        return (int) (System.currentTimeMillis() / 1000);
    }

    // 获取当前时间的秒值UNIX
    public static String getCurrentTimeSecondsString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String md5(String string) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the default charset. A null argument throws NullPointerException, which the
            // catch below does not handle.
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                int byte_d = messageDigest[i];
                // Java bytes are signed; adding 256 maps -128..-1 to 128..255, so -16 becomes 240,
                // which prints as "f0".
                if (byte_d < 0) {
                    byte_d += 256;
                }
                // Values below 16 get a leading zero, so each byte gives two digits, for example
                // 10 gives "0a", and the 16-byte digest gives 32 characters.
                if (byte_d < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(byte_d));
            }
            return hexString.toString().toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the MD5 algorithm is not available.
        return null;
    }

    public static String base64Encode(String message) {
        // NO_WRAP keeps the output on one line, without the line breaks Base64.DEFAULT would
        // insert.
        return new String(Base64.encode(message.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Draws length characters from 36 lowercase letters and digits. Zero or a negative value gives
     * "".
     */
    public static String randomString(int length) {
        String allow = "abcdefghijklmnopqrstuvwxyz0123456789";

        // A fresh Random is created on each call.
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(allow.charAt(random.nextInt(allow.length())));
        }

        return sb.toString();
    }
}
