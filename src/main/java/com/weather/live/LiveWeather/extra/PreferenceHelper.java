package com.weather.live.LiveWeather.extra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's string settings in one SharedPreferences file.
 */
public class PreferenceHelper {

    /**
     * Changing this name opens an empty file, so every saved setting, such as PRF_TIMEZOONE_ID, is
     * lost.
     */
    private static final String PREF_NAME = "LiveWeather";

    /**
     * Returns the stored string, or null when the key was never set.
     */
    public static String getFromUserDefaults(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    public static void setValue(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }
}
