/*
 * Lets a screen turn on swipe-to-go-back. setNeedBackGesture builds the detector or clears it, and
 * dispatchTouchEvent passes each touch to the detector before normal dispatch.
 */
package com.telvotra.smxdaily.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the inner screens: with the back gesture on, a swipe to the right goes back.
 */
public class BaseActivity extends Activity {
    private GestureDetector backGesture;

    public void setNeedBackGesture(boolean needBackGesture) {
        backGesture = !needBackGesture ? null : new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only if it moves more than 200 px right and less than 100 px up
                // or down. For example, dx 250 with dy 40 goes back, but dx 250 with dy 120 does
                // not.
                if (e1 != null && e2.getX() - e1.getX() > 200 && Math.abs(e2.getY() - e1.getY()) < 100) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A fling that is handled here swallows the event, so child views never act on it as well.
        if (backGesture != null && backGesture.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
