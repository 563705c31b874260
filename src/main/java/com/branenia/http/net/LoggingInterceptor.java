package com.branenia.http.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Writes each request (method, URL, body) and its answer (code, time, body) to the Android log
 * under the given tag, while enabled. The answer body is peeked, so the caller still reads it.
 */
public class LoggingInterceptor implements Interceptor {
    /**
     * 64 KiB, that is 65,536 bytes: the limit on a request body logged as text and on the answer
     * body peeked for the log.
     */
    private static final long MAX_BODY = 64 * 1024L;
    private final String tag;
    private final boolean enabled;

    public LoggingInterceptor(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // When disabled, the request goes straight through with no body copy and no timing.
        if (!enabled) {
            return chain.proceed(request);
        }
        log("--> " + request.method() + " " + request.url() + " " + bodyOf(request));
        long start = System.currentTimeMillis();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // A failed call is logged, and the same IOException is rethrown, so the rest of the
            // chain sees the failure unchanged.
            log("<-- " + request.url() + " failed: " + e);
            throw e;
        }
        // peekBody copies at most MAX_BODY bytes into a separate body without consuming the
        // original, so the caller still reads the full answer; a longer answer is logged cut off.
        // The time is wall-clock milliseconds until proceed returns.
        log("<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms) "
                + response.peekBody(MAX_BODY).string());
        return response;
    }

    protected void log(String message) {
        Log.d(tag, message);
    }

    private static String bodyOf(Request request) {
        // A request without a body, such as a GET, logs an empty string for it.
        if (request.body() == null) {
            return "";
        }
        try {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            // The request body is written into a fresh buffer for the log. For example, a
            // 100,000-byte body exceeds 65,536 and logs as "(100000 bytes)" instead of its text.
            return buffer.size() > MAX_BODY ? "(" + buffer.size() + " bytes)" : buffer.readUtf8();
        } catch (IOException e) {
            // A body that fails to write is logged as the exception's text, and the request still
            // goes ahead.
            return "(" + e + ")";
        }
    }
}
