/*
 * Holds the data file's theme values, which DataManager fills in field by field after
 * construction.
 */
package com.wellaren.data;

/** The app-wide settings of the app's data file. */
public class Config {
    public final ThemeSettings theme = new ThemeSettings();

    public static class ThemeSettings {
        /** "DARK" or "LIGHT". */
        public String PrimaryBgColor;
        /** A colour that Color.parseColor reads. */
        public String ActionBarBgColor;
    }
}
