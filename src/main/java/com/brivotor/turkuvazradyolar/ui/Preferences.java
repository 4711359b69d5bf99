/*
 * Static helpers over one private SharedPreferences file, used for user settings and for config
 * values that other classes read back by key. Each call fetches the file from the given context,
 * and writes go through apply.
 */
package com.brivotor.turkuvazradyolar.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the config values saved at start.
 */
public class Preferences {

    private static SharedPreferences get(Context context) {
        // Every key lives in the same file, so key names must not collide across features.
        return context.getSharedPreferences("RadioPreferences", Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public static void save(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void save(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    /**
     * Returns null for an absent key, so null means never saved, unlike an empty string.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }
}
