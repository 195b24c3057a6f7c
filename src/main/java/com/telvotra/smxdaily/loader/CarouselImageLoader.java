package com.telvotra.smxdaily.loader;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import org.xutils.x;

/**
 * The carousel's image loader: loads each image URL through xUtils.
 */
public class CarouselImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The banner passes each image as an Object. Anything but a String throws
        // ClassCastException here.
        x.image().bind(imageView, (String) path);
    }
}
