package com.telvotra.smxdaily.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Small helpers shared by the screens: hashing cache keys, text checks, units and the network state.
 */
public class BaseUtil {

    public enum NetState {
        NET_NO, NET_MOBILE, NET_WIFI
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; used as the cache key of a request URL.
     */
    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so each byte prints as two hex
                // digits; -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java platforms must support MD5 and UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmptyStr(String str) {
        // Whitespace-only text counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Pairs the names with their numbers as rows {"name", "num"} for TelAdapter.
     */
    public static ArrayList<HashMap<String, Object>> intems(String[] item, String[] values) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        // values must be at least as long as item, else ArrayIndexOutOfBoundsException; extra
        // values are ignored.
        for (int i = 0; i < item.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", item[i]);
            map.put("num", values[i]);
            list.add(map);
        }
        return list;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for non-negative values: 10dp at density 1.5 gives 15, 1dp
        // gives 2.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Drops HTML tags and non-breaking-space entities, leaving the text.
     */
    public static String stripTag(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    public static NetState getNetState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.NET_WIFI : NetState.NET_MOBILE;
    }
}
