package com.telvotra.smxdaily.utils;

import android.content.Context;
import android.os.Handler;

import com.telvotra.smxdaily.SmxdailyApplication;
import com.telvotra.smxdaily.bean.CacheFileEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import cn.hutool.core.io.FileUtil;

/**
 * Loads JSON answers for the screens. Each answer is kept in jsonMaps and on disk under its key, and the time it
 * was cached is kept as a CacheFileEntity row, so a screen can show a cached copy first and refresh it once it has
 * expired.
 */
public class CacheUtil {
    /** What a handler receives when the answer could not be had. */
    public static final int FAILURE = 999;
    /** How long a cached answer stays fresh. */
    public static final long EXPIRY = 5 * 60 * 1000;

    /**
     * Entries are replaced, never removed here; a key keeps its last good answer.
     */
    public static final Map<String, JSONObject> jsonMaps = new HashMap<>();

    /**
     * Puts the answer for url into jsonMaps under key and posts what with the key to handler; unless force is set a
     * cached copy is used first. On failure it posts 999 with the key.
     */
    public static void getJsonObject(final Context context, final Handler handler, final int what, String url,
                                     final String key, boolean force) {
        // Expiry is not checked here; cacheIsExpiry and force are how a fresh copy is asked for.
        if (!force) {
            File file = cacheFile(context, key);
            if (file.exists()) {
                try {
                    // A file that is not valid JSON is logged and the request falls through to the
                    // network.
                    jsonMaps.put(key, new JSONObject(FileUtil.readString(file, StandardCharsets.UTF_8)));
                    handler.obtainMessage(what, key).sendToTarget();
                    return;
                } catch (JSONException e) {
                    LogUtil.e("bad cache " + key + ": " + e.getMessage());
                }
            }
        }
        x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    jsonMaps.put(key, new JSONObject(result));
                } catch (JSONException e) {
                    // Invalid JSON takes the failure path, leaving the old file and cache time as
                    // they were.
                    onError(e, true);
                    return;
                }
                // Written only after the text parsed, so an answer that failed to parse is never
                // stored.
                FileUtil.writeString(result, cacheFile(context, key), StandardCharsets.UTF_8);
                // Only a network success sets the cache time; reading the disk copy leaves it as
                // it was.
                setCacheTime(context, key, System.currentTimeMillis());
                handler.obtainMessage(what, key).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("load failed " + key + ": " + ex.getMessage());
                handler.obtainMessage(FAILURE, key).sendToTarget();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * When key was last cached, as text, or "" when it never was.
     */
    public static String getLastUpdateTime(Context context, String key) {
        CacheFileEntity entity = find(context, key);
        if (entity == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(entity.getCacheTime()));
    }

    /**
     * True when key was never cached or was cached longer ago than EXPIRY.
     */
    public static boolean cacheIsExpiry(Context context, String key) {
        CacheFileEntity entity = find(context, key);
        // Strictly greater: a copy exactly 300000 ms (5 minutes) old is still fresh.
        return entity == null || System.currentTimeMillis() - entity.getCacheTime() > EXPIRY;
    }

    static void setCacheTime(Context context, String key, long time) {
        try {
            DbManager db = db(context);
            // One row per key, found by fileKey; an existing row is updated rather than
            // duplicated.
            CacheFileEntity entity = db.selector(CacheFileEntity.class).where("fileKey", "=", key).findFirst();
            if (entity == null) {
                entity = new CacheFileEntity();
                entity.setFileKey(key);
                entity.setCacheTime(time);
                db.save(entity);
            } else {
                entity.setCacheTime(time);
                db.update(entity);
            }
        } catch (DbException e) {
            LogUtil.e("setCacheTime error:" + e.getMessage());
        }
    }

    private static CacheFileEntity find(Context context, String key) {
        try {
            return db(context).selector(CacheFileEntity.class).where("fileKey", "=", key).findFirst();
        } catch (DbException e) {
            LogUtil.e("cache lookup error:" + e.getMessage());
            // A database error reads as never cached: cacheIsExpiry gives true and
            // getLastUpdateTime gives "".
            return null;
        }
    }

    private static DbManager db(Context context) {
        // The application object must be a SmxdailyApplication, or the cast throws
        // ClassCastException.
        return x.getDb(((SmxdailyApplication) context.getApplicationContext()).getDaoConfig());
    }

    private static File cacheFile(Context context, String key) {
        return new File(context.getCacheDir(), "json/" + key);
    }
}
