// Stand-in for the youth banner library 1.4 (com.youth.banner): the banner's image loader.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Fills the banner's page views with images.
 */
public abstract class ImageLoader {

    /** Shows the image at {@code path} (whatever the banner's images list holds) in the view. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
