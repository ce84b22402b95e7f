/*
 * One counter per module.
 */
package com.wellaren.core;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts each module's openings in the app's preferences, by the module's guid. */
public class ModuleTracker {
    private final SharedPreferences preferences;

    public ModuleTracker(Context context) {
        preferences = context.getSharedPreferences("module_tracker", Context.MODE_PRIVATE);
    }

    public void trackModule(String guid) {
        // Reads, then writes, so the first opening stores 1; apply writes to disk asynchronously
        // while the new count is readable at once.
        preferences.edit().putInt(guid, preferences.getInt(guid, 0) + 1).apply();
    }
}
