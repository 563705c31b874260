/*
 * Overrides only log, so every line LoggingInterceptor writes also goes to AppLogger with the tag
 * in front. When disabled, the parent writes no lines, so neither log gets any.
 */
package com.branenia.http.net;

import com.logging.util.AppLogger;

/**
 * Logs the LAN exchanges with a device like LoggingInterceptor, and also into the app's own log,
 * so device setup can be traced afterwards.
 */
public class LanInterceptor extends LoggingInterceptor {
    private final String tag;

    public LanInterceptor(String tag, boolean enabled) {
        super(tag, enabled);
        this.tag = tag;
    }

    @Override
    protected void log(String message) {
        super.log(message);
        AppLogger.log(tag + ": " + message);
    }
}
