// Stand-in for MPAndroidChart's ColorTemplate: only the colours and helpers this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** Teal, orange and indigo: told apart easily, and white text stays readable on each. */
    public static final int[] MATERIAL_COLORS = {
            Color.rgb(0, 150, 136), Color.rgb(245, 124, 0), Color.rgb(63, 81, 181)
    };

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }

    /** "#rrggbb" to an opaque colour. */
    public static int rgb(String hex) {
        int c = (int) Long.parseLong(hex.replace("#", ""), 16);
        return Color.rgb((c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF);
    }
}
