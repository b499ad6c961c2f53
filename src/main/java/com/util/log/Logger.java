/*
 * Wraps android.util.Log with one shared minimum level. Every static method checks its fixed level
 * (DEBUG for log and logJson, WARN for throwables, ERROR for logError) against the level that
 * setLogLevel stored on the single instance.
 */
package com.util.log;

import android.util.Log;

/**
 * 日志: android.util.Log behind one level; messages below the level are dropped.
 */
public class Logger {

    private static final String TAG = "Anteater";

    private static final Logger INSTANCE = new Logger();

    /**
     * Starts at VERBOSE, so everything is logged until setLogLevel raises the level; for example,
     * Log.ERROR keeps only logError output.
     */
    private int logLevel = Log.VERBOSE;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    private static boolean loggable(int level) {
        return level >= INSTANCE.logLevel;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf sends a null message as the text "null".
        if (loggable(Log.DEBUG)) Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, Throwable throwable) {
        if (loggable(Log.WARN)) Log.w(tag, throwable);
    }

    public static void logJson(String tag, String json) {
        log(tag, json);
    }

    public static void logError(String tag, String msg) {
        if (loggable(Log.ERROR)) Log.e(tag, String.valueOf(msg));
    }
}
