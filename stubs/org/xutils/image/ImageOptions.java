// Stand-in for xUtils3 (org.xutils): display options for ImageManager.bind (only the scale type).
package org.xutils.image;

import android.widget.ImageView;

public class ImageOptions {
    /**
     * Null until set here; xUtils defaults it to CENTER_CROP.
     */
    private ImageView.ScaleType imageScaleType;

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.imageScaleType = scaleType;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
