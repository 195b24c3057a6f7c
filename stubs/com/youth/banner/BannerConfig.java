// Stand-in for the youth banner library 1.4 (com.youth.banner): style and gravity constants.
package com.youth.banner;

/**
 * Constants for {@link Banner#setBannerStyle(int)} and {@link Banner#setIndicatorGravity(int)}.
 */
public class BannerConfig {
    /** Dots and the current page's title. */
    public static final int CIRCLE_INDICATOR_TITLE = 2;

    public static final int RIGHT = 12;
}
