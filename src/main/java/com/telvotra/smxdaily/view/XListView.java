package com.telvotra.smxdaily.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and a "load more" footer.
 * <p>
 * The header is the list's first header view (position 0), hidden until the list is pulled down
 * at its top; releasing it more than 60dp open starts a refresh. The footer is added at the first
 * setAdapter call; while pull-load is enabled a click on it, or scrolling to the end of the list,
 * starts loading more. Each start calls the listener once, until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Header height (dp) beyond which a release starts a refresh. */
    private static final int REFRESH_HEIGHT_DP = 60;
    /** The header grows by the finger's movement divided by this. */
    private static final float PULL_RATIO = 2f;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;

    private LinearLayout mHeaderContent;
    private TextView mHeaderState;
    private TextView mHeaderTime;
    private TextView mFooterText;
    private LinearLayout mFooterView;
    private boolean mFooterAdded = false;

    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private int mRefreshHeight;
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 60dp at density 3 gives 180px; the 0.5 rounds to the nearest pixel.
        mRefreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        // The public setOnScrollListener is overridden to store the caller's listener, so this
        // view keeps getting scroll events and forwards them.
        super.setOnScrollListener(this);

        // header: an outer row (wrap content) whose inner block's height is the pulled distance
        LinearLayout header = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderState = new TextView(context);
        mHeaderState.setText("下拉刷新");
        mHeaderState.setTextColor(Color.DKGRAY);
        mHeaderTime = new TextView(context);
        mHeaderTime.setTextSize(12);
        mHeaderTime.setTextColor(Color.GRAY);
        mHeaderContent.addView(mHeaderState);
        mHeaderContent.addView(mHeaderTime);
        // The inner block starts 0 high, so the header is collapsed at first.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable; this header is position 0, the position the touch code checks.
        addHeaderView(header, null, false);

        // footer: hidden (text GONE, so the row is 0 high) while pull-load is disabled
        mFooterView = new LinearLayout(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterText = new TextView(context);
        mFooterText.setText("查看更多");
        mFooterText.setGravity(Gravity.CENTER);
        // A quarter of the refresh height, 15dp, above and below the text.
        int pad = mRefreshHeight / 4;
        mFooterText.setPadding(0, pad, 0, pad);
        mFooterText.setVisibility(GONE);
        mFooterView.addView(mFooterText);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // added here, so headers the caller adds before the first setAdapter come before it
        if (!mFooterAdded) {
            addFooterView(mFooterView, null, false);
            mFooterAdded = true;
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            // Disabling also closes a header that is open.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
        // Keeps the label right if the footer is shown again while a load is running.
        mFooterText.setText(mLoading ? "正在加载..." : "查看更多");
    }

    /** Shows the text in the header's time label. */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /** Ends a refresh; the header closes with the result in its state label. */
    public void stopRefresh(boolean success) {
        // Does nothing unless a refresh is running, so a second call leaves the result label
        // alone.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderState.setText(success ? "刷新成功" : "刷新失败");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        // Unconditional: clears the loading state even when pull-load is disabled.
        mLoading = false;
        mFooterText.setText("查看更多");
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading) {
            return;
        }
        mLoading = true;
        mFooterText.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Negative heights clamp to 0, so pushing up closes the header without going below zero.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // -1 means no DOWN since the last release; the first MOVE then starts from its own
                // position with a delta of 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // An open header also follows upward moves, so it can be pushed closed.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Half the finger's travel: moving 120px down opens the header 60px.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATIO));
                    mHeaderState.setText(getHeaderHeight() > mRefreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list scrolled to the header while it grows.
                    setSelection(0);
                }
                break;
            default:
                // ACTION_UP / ACTION_CANCEL
                mLastY = -1;
                // Strictly greater than the refresh height; a release exactly at it closes the
                // header.
                if (mPullRefreshEnable && !mRefreshing && getHeaderHeight() > mRefreshHeight) {
                    mRefreshing = true;
                    mHeaderState.setText("正在刷新...");
                    // The header stays at refresh height until stopRefresh closes it.
                    setHeaderHeight(mRefreshHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        // The list still gets every event, so normal scrolling goes on.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // a scroll that comes to rest at the end of a list longer than the screen loads more
        if (scrollState == SCROLL_STATE_IDLE && !mRefreshing && canScrollVertically(-1)
                && getLastVisiblePosition() >= getCount() - 1) {
            // getCount includes the header and footer, so the footer itself must be in view.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** Receives the list's refresh and load-more requests. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
