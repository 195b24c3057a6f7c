package com.telvotra.smxdaily.utils;

import android.app.Activity;
import android.view.View;

/**
 * Status bar colour and light (dark icons) mode for the screens with a white title bar.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorId) {
        // Window.setStatusBarColor exists from API 21.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
    }

    public static void StatusBarLightMode(Activity activity, int type) {
        // Any other type leaves the status bar as it is.
        if (type == RomUtil.ROM_ANDROID_M) {
            View decor = activity.getWindow().getDecorView();
            // OR keeps the flags already set on the decor view.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
