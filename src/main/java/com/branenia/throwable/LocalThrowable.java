/*
 * Throwable subclass carrying an int code fixed at construction beside its message. Because it
 * does not extend Exception, a catch (Exception) block does not catch it.
 */
package com.branenia.throwable;

/**
 * An error with the code that the cloud, the device or the app itself gave it, and its message.
 */
public class LocalThrowable extends Throwable {
    private final int code;

    public LocalThrowable(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
