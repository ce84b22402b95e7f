/*
 * Wraps the default preferences file so screens call one method instead of using a key.
 */
package com.wellaren.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The user's settings, saved in the app's default preferences. */
public class Preferences {
    /**
     * Public, so other code can use the same key; an unset key reads as false.
     */
    public static final String DOWNLOAD_WIFI_ONLY = "download_wifi_only";
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isDownloadWifiOnly() {
        return preferences.getBoolean(DOWNLOAD_WIFI_ONLY, false);
    }
}
