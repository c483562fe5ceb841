/*
 * Sends every message to android.util.Log under one tag. debug and error accept any object through
 * String.valueOf, error hands a Throwable to Log so its stack trace is logged, and print logs the
 * object as Gson JSON.
 */
package com.galneza.utils;

import android.util.Log;

import com.google.gson.Gson;

/**
 * The SDK's log, under one tag.
 */
public class Logger {
    private static final String TAG = "sjyx";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, ((Throwable) msg).getMessage(), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    /**
     * Logs an object as JSON.
     */
    public static void print(Object obj) {
        Log.d(TAG, new Gson().toJson(obj));
    }
}
