/*
 * Stores the app's user settings (a font size level, a push flag, a picture-without-Wi-Fi flag and
 * a guide flag) in a single Config row of the xUtils database, and reads them back. Each getter
 * loads the first Config row and returns its field. It falls back to the class defaults when no
 * row exists or the query throws DbException. Each setter changes its field on that row and
 * updates it. If no row exists yet, the setter saves a new row with the given value and the
 * defaults for the other fields, so the first setter call creates the row the getters later read.
 */
package com.telvotra.smxdaily.utils;

import android.content.Context;
import android.util.Log;

import com.telvotra.smxdaily.SmxdailyApplication;
import com.telvotra.smxdaily.pojo.Config;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ConfigUtil {

    /**
     * Defaults written into a newly created row and returned when no row can be read; nothing in
     * this class reassigns them.
     */
    private static boolean isAllowPush = true;
    /**
     * Default font level 2, which WebViewUtil.setWebViewFontSize maps to
     * WebSettings.TextSize.NORMAL.
     */
    private static int normal = 2;
    private static final boolean isNoWifiShowPic = true;
    private static final boolean showGuide = false;
    private static final String TAG = "configHelper";


    public static int getFontSize(Context context) {
        try {
            // The cast requires the application context to be a SmxdailyApplication; a
            // ClassCastException here escapes, since only DbException is caught.
            SmxdailyApplication smxdailyApplication = (SmxdailyApplication) context.getApplicationContext();
            DbManager db = x.getDb(smxdailyApplication.getDaoConfig());

            // findFirst returns null on an empty table, which is how a fresh install is detected;
            // every accessor reads whichever Config row comes first.
            Config config = db.selector(Config.class).findFirst();

            if(config!=null){
                return config.getFontSize();
            }
            return normal;
        } catch (DbException e) {
            // The error is only logged, and the caller gets the default level 2 below.
            Log.e(TAG, e.getMessage());
        }
        return normal;
    }

    public static void setFontSize(Context context, int size) {
        try {
            SmxdailyApplication smxdailyApplication = (SmxdailyApplication) context.getApplicationContext();
            DbManager db = x.getDb(smxdailyApplication.getDaoConfig());
            // The existing row is changed in place, so the other three settings keep their stored
            // values.
            Config config = db.selector(Config.class).findFirst();
            if(config!=null){
                config.setFontSize(size);
                db.update(config);
            }else{
                // First write: builds the single row from the defaults, taking only the font size
                // from the caller.
                config = new Config();
                config.setIsAllowPush(isAllowPush);
                config.setFontSize(size);
                config.setIsNoWifiShowPic(isNoWifiShowPic);
                config.setShowGuide(showGuide);
                // save inserts the row; if it throws, the DbException is printed and the setting
                // is lost, so later getters keep returning defaults.
                db.save(config);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static boolean getIsAllowPush(Context context) {
        try {
            SmxdailyApplication smxdailyApplication = (SmxdailyApplication) context.getApplicationContext();
            DbManager db = x.getDb(smxdailyApplication.getDaoConfig());
            // Nothing is cached: each call queries the database again, so the next getter sees a
            // value saved by a setter.
            Config config = db.selector(Config.class).findFirst();
            if(config!=null){
                return config.getIsAllowPush();
            }
            return isAllowPush;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isAllowPush;
    }

    public static void setIsAllowPush(Context context, boolean b) {
        try {
            SmxdailyApplication smxdailyApplication = (SmxdailyApplication) context.getApplicationContext();
            DbManager db = x.getDb(smxdailyApplication.getDaoConfig());
            Config config = db.selector(Config.class).findFirst();
            if(config!=null){
                config.setIsAllowPush(b);
                db.update(config);
            }else{
                config = new Config();
                config.setIsAllowPush(b);
                config.setFontSize(normal);
                config.setIsNoWifiShowPic(isNoWifiShowPic);
                config.setShowGuide(showGuide);
                // The new row is given id 1 explicitly before it is saved.
                config.setId(1);
                db.save(config);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static boolean getIsNoWifiShowPic(Context context) {
        try {
            SmxdailyApplication smxdailyApplication = (SmxdailyApplication) context.getApplicationContext();
            DbManager db = x.getDb(smxdailyApplication.getDaoConfig());
            Config config = db.selector(Config.class).findFirst();
            if(config!=null){
                return config.getIsNoWifiShowPic();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Reached both when no row exists and after a DbException, returning the default true.
        return isNoWifiShowPic;
    }

    public static void setIsNoWifiShowPic(Context context, boolean b) {
        try {
            SmxdailyApplication smxdailyApplication = (SmxdailyApplication) context.getApplicationContext();
            DbManager db = x.getDb(smxdailyApplication.getDaoConfig());
            Config config = db.selector(Config.class).findFirst();
            if(config!=null){
                config.setIsNoWifiShowPic(b);
                db.update(config);
            }else{
                config = new Config();
                config.setIsAllowPush(isAllowPush);
                config.setFontSize(normal);
                config.setIsNoWifiShowPic(b);
                config.setShowGuide(showGuide);
                config.setId(1);
                db.save(config);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static boolean getShowGuide(Context context) {
        try {
            SmxdailyApplication smxdailyApplication = (SmxdailyApplication) context.getApplicationContext();
            DbManager db = x.getDb(smxdailyApplication.getDaoConfig());
            Config config = db.selector(Config.class).findFirst();
            if(config!=null){
                return config.getShowGuide();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Falls back to false, the same value as the showGuide default.
        return false;
    }

    public static void setShowGuide(Context context, boolean b) {
        try {
            SmxdailyApplication smxdailyApplication = (SmxdailyApplication) context.getApplicationContext();
            DbManager db = x.getDb(smxdailyApplication.getDaoConfig());
            Config config = db.selector(Config.class).findFirst();
            if(config!=null){
                config.setShowGuide(b);
                db.update(config);
            }else{
                config = new Config();

                config.setIsAllowPush(isAllowPush);
                config.setFontSize(normal);
                config.setIsNoWifiShowPic(isNoWifiShowPic);
                config.setShowGuide(b);
                config.setId(1);
                db.save(config);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
