// Stand-in for the youth banner library 1.4 (com.youth.banner): page click callback.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** Called with the index of the clicked page, from 0. */
    void OnBannerClick(int position);
}
