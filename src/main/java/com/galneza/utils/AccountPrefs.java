/*
 * Reads and writes ints in a named private preferences file, opened again on each call. Writes use
 * apply, so the next getInt sees them before they reach disk.
 */
package com.galneza.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Named preference files of the SDK's account settings.
 */
public class AccountPrefs {
    private final Activity activity;

    public AccountPrefs(Activity activity) {
        this.activity = activity;
    }

    public int getInt(String file, String key, int def) {
        // def is returned when the key is absent.
        return activity.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
    }

    public void putInt(String file, String key, int value) {
        activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
