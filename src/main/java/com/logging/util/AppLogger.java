/*
 * Static logger that writes every line under the tag "Branenia" and can be switched off globally.
 * The log, logError, logObject, logDone and trace variants prefix the calling class, method and
 * line found by walking the stack. Trace lines are also buffered in a shared list, guarded by
 * locking on that list.
 */
package com.logging.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's logger. Every line goes to logcat under the calling class's name; trace lines are
 * also kept until {@link #flush()} prints them or {@link #clear()} drops them.
 */
public final class AppLogger {
    private static final String TAG = "Branenia";
    private static final List<String> traces = new ArrayList<>();
    /**
     * While this is false, print drops everything but trace still adds to the buffer. A later
     * flush then prints nothing and clears the buffer anyway.
     */
    private static boolean enabled = true;

    private AppLogger() {
    }

    public static void setEnabled(boolean enabled) {
        AppLogger.enabled = enabled;
    }

    public static void log() {
        print(Log.DEBUG, caller());
    }

    public static void log(Object message) {
        print(Log.DEBUG, caller() + ": " + message);
    }

    public static void debug(Object message) {
        print(Log.DEBUG, message);
    }

    public static void info(Object message) {
        print(Log.INFO, message);
    }

    public static void error(Object message) {
        // A Throwable is logged as its full stack trace. Anything else goes through
        // String.valueOf, so null prints "null".
        print(Log.ERROR, message instanceof Throwable ? Log.getStackTraceString((Throwable) message) : message);
    }

    public static void logError() {
        print(Log.ERROR, caller());
    }

    public static void logError(Object message) {
        // This goes through error after the concatenation, so a Throwable passed here is already
        // text and its stack trace is lost.
        error(caller() + ": " + message);
    }

    public static void logObject(Object object) {
        print(Log.DEBUG, caller() + ": " + String.valueOf(object));
    }

    public static void logScanResults(List<?> results) {
        // A null list throws NullPointerException. Each entry is printed on its own line, without
        // the caller prefix.
        for (Object result : results) {
            print(Log.DEBUG, result);
        }
    }

    public static void logDone() {
        print(Log.DEBUG, caller() + " done");
    }

    public static void trace() {
        String line = caller();
        synchronized (traces) {
            traces.add(line);
        }
        print(Log.VERBOSE, line);
    }

    public static void logTrace() {
        // caller() looks two frames up from itself, which from here is logTrace. The buffered line
        // therefore records AppLogger.logTrace rather than the code that called it.
        trace();
    }

    /** Prints the trace lines kept so far and forgets them. */
    public static void flush() {
        synchronized (traces) {
            // Printing while holding the lock keeps a trace added in the meantime from being
            // cleared without being printed.
            for (String line : traces) {
                print(Log.DEBUG, "trace " + line);
            }
            traces.clear();
        }
    }

    /** Forgets the trace lines kept so far. */
    public static void clear() {
        synchronized (traces) {
            traces.clear();
        }
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is caller itself and stack[1] is the AppLogger method, so index 2 is the code
        // that called AppLogger. For example, Foo.bar calling log() gives "Foo.bar(42)". A shorter
        // stack falls back to its last frame.
        StackTraceElement element = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName()
                + "(" + element.getLineNumber() + ")";
    }

    private static void print(int priority, Object message) {
        if (enabled) {
            Log.println(priority, TAG, String.valueOf(message));
        }
    }
}
