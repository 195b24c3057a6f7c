// Stand-in for xUtils3 (org.xutils): static logging helpers writing to android.util.Log under the tag "x_log".
package org.xutils.common.util;

import android.util.Log;

/**
 * Always logs, unlike xUtils3, which logs only when x.isDebug().
 */
public final class LogUtil {
    private static final String TAG = "x_log";

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
