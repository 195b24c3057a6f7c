package com.telvotra.smxdaily.utils;

import android.os.Build;

/**
 * Tells which way of making the status bar light this system supports.
 */
public class RomUtil {
    public static final int ROM_NONE = 0;
    public static final int ROM_ANDROID_M = 1;

    public static int getLightStatusBarAvailableRomType() {
        // The light status bar flag exists from API 23 (M); older systems get ROM_NONE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ROM_ANDROID_M : ROM_NONE;
    }
}
