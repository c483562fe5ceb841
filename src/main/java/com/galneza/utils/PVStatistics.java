/*
 * Keeps a counter per event name in a private SharedPreferences file held by a lazily created
 * singleton. Each push reads the stored count, or 0 when the name is absent, and writes back one
 * more.
 */
package com.galneza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the SDK's page views by event name.
 */
public class PVStatistics {
    private static PVStatistics instance;
    private final SharedPreferences prefs;

    private PVStatistics(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("sj_pv", Context.MODE_PRIVATE);
    }

    public static synchronized PVStatistics getInstance(Context context) {
        if (instance == null) {
            instance = new PVStatistics(context);
        }
        return instance;
    }

    public void push(String event) {
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
    }
}
