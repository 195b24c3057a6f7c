// Stand-in for the Umeng share SDK (com.umeng.socialize): an image to share, by URL or resource id.
// The stand-in's share chooser sends text only, so the image is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
