/*
 * Static store filled by init; until init runs, every getter returns 0, and later rotations are
 * seen only if init runs again.
 */
package ru.sylelia.kidscards.core;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, density and orientation, read once when the application starts.
 */
public class WindowsParam {
    private static int width;
    private static int height;
    private static float scale;
    private static int orient;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // widthPixels and heightPixels follow the orientation at the moment of reading.
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        scale = metrics.density;
        orient = context.getResources().getConfiguration().orientation;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static float getScale() {
        return scale;
    }

    public static int getOrient() {
        return orient;
    }
}
