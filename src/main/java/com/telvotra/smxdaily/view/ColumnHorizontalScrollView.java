package com.telvotra.smxdaily.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The channel bar's horizontal scroller. It shows the left shade while scrolled away from the
 * start, and the right shade while the content reaches past the right edge.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private View mContent;
    private ImageView mLeftShade;
    private ImageView mRightShade;
    private int mScreenWidth = 0;

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParam(Activity activity, int mScreenWidth, View content, ImageView leftShade,
                         ImageView rightShade, View moreColumns, View columnLayout) {
        this.mScreenWidth = mScreenWidth;
        this.mContent = content;
        this.mLeftShade = leftShade;
        this.mRightShade = rightShade;
        updateShades();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout can change the content width, so the shades are checked again.
        updateShades();
    }

    private void updateShades() {
        // Until setParam has run, scrolls and layouts leave the shades alone.
        if (mContent == null || mLeftShade == null || mRightShade == null) {
            return;
        }
        // before the first layout the screen width stands in for the visible width
        int visibleWidth = getWidth() > 0 ? getWidth() : mScreenWidth;
        int scrollX = getScrollX();
        // The left shade shows only once scrolled right of the start.
        mLeftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        // Content 1200 wide in a 720-wide view: at scrollX 480, 1200 > 1200 is false, so the right
        // shade hides at the end.
        mRightShade.setVisibility(mContent.getWidth() > scrollX + visibleWidth ? View.VISIBLE : View.GONE);
    }
}
