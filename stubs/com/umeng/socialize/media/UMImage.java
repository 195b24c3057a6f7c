// Stand-in for the Umeng share SDK (com.umeng.socialize): an image to share, by URL or resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {

    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }

    /** The image URL, or null for a resource image. */
    public String getUrl() {
        return url;
    }

    /** The resource id, or 0 for a URL image. */
    public int getResId() {
        return resId;
    }
}
