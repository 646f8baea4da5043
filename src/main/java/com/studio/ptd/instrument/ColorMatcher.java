/*
 * Maps a color to the index of the first entry in the settings palette whose red, green and blue
 * values are each within 25 of it, or returns -1 when no entry is that close.
 */
package com.studio.ptd.instrument;

import android.graphics.Color;

public class ColorMatcher {
    public static int findClosestColor(int color) {
        for (int i = 0; i < SettingActivity.colorPalette.length; i++) {
            if (isColorClose(SettingActivity.colorPalette[i], color, 25)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isColorClose(int color1, int color2, int precision) {
        if (Math.abs(Color.red(color1) - Color.red(color2)) > precision) return false;
        if (Math.abs(Color.green(color1) - Color.green(color2)) > precision) return false;
        // Alpha is never compared, so colors that differ only in transparency count as a match.
        return Math.abs(Color.blue(color1) - Color.blue(color2)) <= precision;
    }
}
