// Stand-in for xUtils3 (org.xutils): loads an image url into an ImageView in the background, with a memory cache.
package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageManager {
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 << 20)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount());
                }
            };

    /**
     * The url each view was last bound to; touched on the main thread only. (A View.setTag(int) key
     * made by View.generateViewId() is refused by View, so a weak map is used instead.)
     */
    private final Map<ImageView, String> boundUrls = new WeakHashMap<>();

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    /** Call on the main thread. Null or empty url: nothing is loaded. */
    public void bind(final ImageView view, final String url, final ImageOptions options) {
        if (url == null || url.isEmpty()) {
            boundUrls.remove(view);
            return;
        }
        boundUrls.put(view, url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            show(view, cached, options);
            return;
        }
        HttpManager.EXECUTOR.execute(() -> {
            final Bitmap bitmap = download(url);
            if (bitmap == null) {
                return;
            }
            cache.put(url, bitmap);
            HttpManager.postToMain(() -> {
                if (url.equals(boundUrls.get(view))) {
                    show(view, bitmap, options);
                }
            });
        });
    }

    private static void show(ImageView view, Bitmap bitmap, ImageOptions options) {
        // Only the scale type is taken from the options; xUtils3 also applies sizes, loading and
        // failure images.
        if (options != null && options.getImageScaleType() != null) {
            view.setScaleType(options.getImageScaleType());
        }
        view.setImageBitmap(bitmap);
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = HttpManager.open(url);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                LogUtil.w("image " + url + ": HTTP " + code);
                return null;
            }
            byte[] data = HttpManager.readAll(conn.getInputStream());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            LogUtil.w("image " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
