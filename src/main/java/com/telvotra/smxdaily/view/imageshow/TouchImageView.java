package com.telvotra.smxdaily.view.imageshow;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

/**
 * An image view for the picture viewer: the image is fitted to the centre, pinch zooms it between
 * 1x and 3x, a drag moves it while zoomed, a double tap toggles 1x and 2x, and a single tap clicks
 * the enclosing ViewPager (the first ancestor that is one or has a click listener).
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound of zoomTo; the lower bound of 1 (the fitted size) is fixed in zoomTo itself.
     */
    private static final float MAX_SCALE = 3f;

    private Matrix mMatrix;
    /** Zoom relative to the fitted image, 1 = fitted. */
    private float mScale = 1f;
    private float mLastX;
    private float mLastY;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x, including a pinched 1.4x, goes back to the fitted size. Only
                // the fitted image zooms to 2x.
                zoomTo(mScale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                clickParent();
                return true;
            }
        });
        fitCenter();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    /** Scales the image to fit the view, centred, at zoom 1x. */
    private void fitCenter() {
        Drawable d = getDrawable();
        // the super constructor may set a drawable before init has run
        if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit. For example, a 1000x500 image in a 500x500
        // view gets fit 0.5, shows as 500x250 and is moved down by 125 to be centred.
        float fit = Math.min(getWidth() / dw, getHeight() / dh);
        mMatrix.reset();
        mMatrix.postScale(fit, fit);
        mMatrix.postTranslate((getWidth() - dw * fit) / 2, (getHeight() - dh * fit) / 2);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    /** Zooms to the given scale (kept within 1x..3x) around the focus point. */
    private void zoomTo(float scale, float focusX, float focusY) {
        // The matrix already holds the current zoom, so only the ratio is applied. From 2x, a
        // pinch asking for 4x is clamped to 3x and posts a factor of 1.5.
        float target = Math.max(1f, Math.min(scale, MAX_SCALE));
        float factor = target / mScale;
        mScale = target;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
    }

    /** Centres the image on an axis where it is smaller than the view, else keeps the view covered. */
    private void fixTranslation() {
        RectF r = getImageRect();
        if (r == null) {
            return;
        }
        // The image is narrower than the view: centre it. Otherwise a gap at one edge is closed.
        // For example, with a view 500 wide and the image at left 20, right 1020, dx is -20.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // The intrinsic bounds mapped through the matrix give the image's on-screen rectangle in
        // view coordinates.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        return r;
    }

    /** While zoomed, tells the pager the image can still move, so it pages only at the image's edge. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = getImageRect();
        // At 1x the image fits inside the view, so there is nothing left to scroll and the pager
        // may take the swipe.
        if (mScale <= 1f || r == null) {
            return false;
        }
        return direction < 0 ? r.left < 0 : r.right > getWidth();
    }

    private void clickParent() {
        ViewParent parent = getParent();
        while (parent instanceof View) {
            View view = (View) parent;
            // Only the first match is clicked. If no ancestor qualifies, a single tap does
            // nothing.
            if (view instanceof ViewPager || view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            parent = view.getParent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, including the ones the drag logic below also uses.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // two fingers: a pinch, keep the pager out of it
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // continue the drag from the finger that stays down
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keep);
                mLastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger and no pinch in progress. At 1x a drag is ignored, since
                // fixTranslation would re-centre the image anyway.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress() && mScale > 1f) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fixTranslation();
                }
                // The last position is updated even when nothing moved, so the next drag step
                // starts from here and does not jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }
}
