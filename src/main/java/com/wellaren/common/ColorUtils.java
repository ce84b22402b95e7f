/*
 * Picks a readable text colour for a background.
 */
package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** White on a dark colour, black on a light one. */
    public static int getContrastColor(int color) {
        // The weights sum to 1, so grey 128 gives 128/255, about 0.502, and black text; pure red
        // gives 0.299 and white.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
