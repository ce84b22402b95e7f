/*
 * Maps the data file's theme string to a Theme value.
 */
package com.wellaren.core;

import com.wellaren.data.Config;

public class ThemeManager {
    public enum Theme { DARK, LIGHT }

    /** The theme of the app's data file; config.theme is the same object. */
    public final Config.ThemeSettings themeSettings;

    public ThemeManager(Config.ThemeSettings themeSettings) {
        this.themeSettings = themeSettings;
    }

    public Theme getTheme() {
        // Only the exact text "DARK" gives DARK; anything else, null included, gives LIGHT.
        return "DARK".equals(themeSettings.PrimaryBgColor) ? Theme.DARK : Theme.LIGHT;
    }
}
