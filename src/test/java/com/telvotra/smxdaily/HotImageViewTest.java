/*
 * Checks HotImageView's hit testing on a 1000 by 2000 view holding two overlapping areas given in
 * percentages. Each touch sends a down and an up event and idles the main looper, and every
 * message the view sends to the handler is recorded as "what:obj" in posted.
 */
package com.telvotra.smxdaily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telvotra.smxdaily.pojo.PageCoords;
import com.telvotra.smxdaily.view.HotImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page picture's article areas: a tap posts the article of the first area holding the point; a swipe posts
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HotImageViewTest {
    /**
     * Message code handed to setHandler; it shows up as the 7 in each posted entry.
     */
    private static final int WHAT = 7;

    private final List<String> posted = new ArrayList<>();
    private HotImageView view;

    @Before
    public void setUp() {
        view = new HotImageView(RuntimeEnvironment.getApplication());
        // The laid-out size is what the percentages scale against: 10% is 100 px across and 200 px
        // down.
        view.layout(0, 0, 1000, 2000);
        // area 11 spans 10-60% both ways, area 22 spans 40-90%: they overlap at 40-60%
        view.setPageCoords(new ArrayList<>(Arrays.asList(area(11, "10%,10%#60%,10%#60%,60%#10%,60%"),
                area(22, "40%,40%#90%,40%#90%,90%#40%,90%"))));
        view.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Records the code with the message's obj, the area's article id.
                posted.add(msg.what + ":" + msg.obj);
            }
        }, WHAT);
    }

    @Test
    public void tapPostsTheFirstAreaHoldingThePoint() {
        // (500, 1000) is 50%, 50%, inside both areas, and 11, listed first, wins; (800, 1600) is
        // 80%, 80%, only in 22; (950, 100) is outside both and posts nothing; (200, 400) lifted at
        // 250 is 20%, 20% in 11 despite the 50 px move.
        touch(500, 1000, 500);
        touch(800, 1600, 800);
        touch(950, 100, 950);
        touch(200, 400, 250);
        assertEquals(Arrays.asList("7:11", "7:22", "7:11"), posted);
    }

    @Test
    public void swipeSelectsNothing() {
        // A 51 px move either way counts as a swipe, while 50 px still counts as a tap, so the
        // threshold lies between the two.
        touch(200, 400, 251);
        touch(251, 400, 200);
        assertEquals(Arrays.asList(), posted);
        touch(200, 400, 250);
        touch(250, 400, 200);
        assertEquals(Arrays.asList("7:11", "7:11"), posted);
    }

    /** A finger down at (downX, y) and up at (upX, y). */
    private void touch(float downX, float y, float upX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, upX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds one area; convertOriCoords parses corners written as "x,y" pairs joined by '#'.
     */
    private static PageCoords area(int articleId, String coords) {
        PageCoords area = new PageCoords();
        area.setArticleId(articleId);
        area.setOriCoords(PageCoords.convertOriCoords(coords));
        return area;
    }
}
