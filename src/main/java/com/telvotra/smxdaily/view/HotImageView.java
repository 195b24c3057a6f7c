/*
 * Image view for a page with tappable regions: each PageCoords supplies an article id and a
 * polygon in 1/10000 units of the view size. A short tap, with 50 px or less of horizontal travel,
 * finds the first region whose bounding box holds the touch point. It records that region's id in
 * mFocus, redraws to give the region a translucent fill, and posts the id to the handler. Taps do
 * nothing until setHandler is called, and regions come only from setPageCoords.
 */
package com.telvotra.smxdaily.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.telvotra.smxdaily.pojo.PageCoords;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HotImageView extends AppCompatImageView {

    private static final String TAG = "HotImageView";

    /**
     * Article ids, as strings, to highlight; checkAreas clears the set and adds at most one id per
     * tap.
     */
    private Set<String> mFocus;
    private Context mContext;
    private ArrayList<PageCoords> coordsList;
    float touchX = 0;
    protected Paint paint = new Paint();
    protected RectF mPathRectF = new RectF();
    private Handler mHandler;
    private int mWhat;

    public HotImageView(Context context) {
        super(context);
        mContext = context;
        initDatas();
    }

    public HotImageView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initDatas();
    }

    private void initDatas() {
        coordsList = new ArrayList<>();
        mFocus = new HashSet<>();

        paint.setStyle(Paint.Style.FILL);
        // Alpha 50 of 255 keeps the fill translucent, so the page stays readable under the
        // highlight.
        paint.setARGB(50,0,0,120);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A key highlights only the areas whose article id is exactly that key.
        for (String key : mFocus) {
            for (int i = 0; i < coordsList.size(); i++) {
                String id = coordsList.get(i).getArticleId()+"";
                if(id.equals(key)) {
                    canvas.drawPath(getPathFromPoints(coordsList.get(i).getOriCoords()), paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            // Returning true on ACTION_DOWN is what makes the view receive the matching ACTION_UP.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only horizontal travel is checked: moving 60 px right or left counts as a swipe and
            // is ignored, while 40 px counts as a tap.
            if (event.getX() - touchX > 50){
                // right ->left
            }else if (touchX - event.getX() > 50){
                // left -> right
            }else{
                // normal click
                if(mHandler != null){
                    checkAreas(event);
                    if(!mFocus.isEmpty()){
                        for (String key :mFocus) {
                            invalidate();
                            // The message carries mWhat, with the article id string as obj. A tap
                            // that hits no region empties mFocus without invalidating, so any
                            // earlier highlight stays until the view redraws for another reason.
                            mHandler.obtainMessage(mWhat,key).sendToTarget();
                        }
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }

    private void checkAreas(MotionEvent event){
        // clear the focus
        mFocus.clear();

        // get the first area containing the touch point
        for (int i = 0 ;i<coordsList.size();i++){
            mPathRectF.setEmpty();
            Path path = getPathFromPoints(coordsList.get(i).getOriCoords());
            path.computeBounds(mPathRectF,true);
            // The test uses the path's bounding rectangle, so a touch inside that rectangle but
            // outside a slanted polygon still counts as a hit.
            if (mPathRectF.contains(event.getX(),event.getY())){
                mFocus.add(coordsList.get(i).getArticleId()+"");
                break;
            }
        }
    }

    public void setPageCoords(ArrayList<PageCoords> coords){
        // Keeps the caller's list itself and does not trigger a redraw.
        coordsList = coords;
    }

    public void setHandler(Handler handler,int what){
        mHandler = handler;
        mWhat = what;
    }

    /**
     * Converts dp to px, rounding to the nearest whole pixel; for example 10 at density 2.0 gives
     * 20.
     */
    private float dip2px(Context context, float value) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (value * metrics.density + 0.5f);
    }

    // coordinates are given in units of 1/10000 of the view size
    private Path getPathFromPoints(ArrayList<Point> points) {
        int width = getWidth();
        int height = getHeight();

        Path path = new Path();

        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                // Integer math: x 5000 on a 1080 px wide view gives 5000*1080/10000 = 540; the
                // view must be laid out first, because width 0 puts every point at 0.
                path.moveTo(points.get(i).x * width / 10000, points.get(i).y * height / 10000);
            } else {
                path.lineTo(points.get(i).x * width / 10000, points.get(i).y * height / 10000);
            }
        }

        return path;
    }

}
