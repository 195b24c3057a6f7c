/*
 * Shows a paged grid of e-paper issues and opens the page viewer for the one tapped. loadData asks
 * CacheHelper for the current page under the MD5 of its URL, and the handler later gets that key
 * back in msg.obj and reads the parsed response from the shared CacheHelper.jsonMaps. Each page's
 * rows (pubdate, picture) are appended to papers, and the adapter is rebuilt over the whole list.
 * Pull-down clears the list and starts again at page 1. Pull-up moves on one page while the
 * response's pageCount allows. currentPage, pageCount and isPull are shared between these
 * callbacks and the handler.
 */
package com.telvotra.smxdaily.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.telvotra.pulltorefresh.PullToRefreshBase;
import com.telvotra.pulltorefresh.PullToRefreshGridView;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.activity.EPaperPageActivity;
import com.telvotra.smxdaily.adapter.EPaperAdapter;
import com.telvotra.smxdaily.bean.PaperEntity;
import com.telvotra.smxdaily.helper.CacheHelper;
import com.telvotra.smxdaily.tool.BaseTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HhsbFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener2<GridView>,
        AdapterView.OnItemClickListener {

    /**
     * what value CacheHelper sends back with the cache key in obj once a page request is done.
     */
    public static final int GETPAPER_LIST = 10001;
    private PullToRefreshGridView gvDaily;
    private Activity mActivity;
    private ArrayList<PaperEntity> papers;
    private EPaperAdapter mAdapter;
    private View view;

    /**
     * currentPage counts from 1; pageCount is the total from the last response and bounds pull-up
     * loading.
     */
    private int currentPage = 1;
    private int pageCount = 1;
    /**
     * False only until the first pull gesture; loadData passes !isPull as the last argument of
     * getJsonObject, so the first load passes true and every pulled load passes false.
     */
    private boolean isPull = false;

    /**
     * Receives CacheHelper's replies: 999 for a network failure, GETPAPER_LIST for a loaded page.
     */
    Handler handler = new Handler() {

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // network failure
                case 999:
                    // A failed pull-up has not shown its page, so the next one asks for it again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    gvDaily.onRefreshComplete();
                    // The reply can arrive after the fragment has left its activity; the toast
                    // needs a context, so it is skipped then.
                    if (getActivity() == null) {
                        break;
                    }
                    Toast.makeText(
                            HhsbFragment.this.getActivity(),
                            HhsbFragment.this.getActivity().getString(
                                    R.string.network_failure), Toast.LENGTH_SHORT)
                            .show();
                    break;

                case GETPAPER_LIST:

                    String hashKey = (String) msg.obj;
                    // Only the entry under this key holds the response; with no entry the page is
                    // just logged and the pull indicator is left as it is.
                    if (CacheHelper.jsonMaps.containsKey(hashKey)) {

                        try {
                            JSONObject jsonObject = CacheHelper.jsonMaps
                                    .get(hashKey);
                            // Updated on every page, so the latest response decides how far
                            // pull-up may go.
                            pageCount = jsonObject.getInt("pageCount");

                            JSONArray jsonArray = jsonObject
                                    .getJSONArray("rows");
                            ArrayList<PaperEntity> rows = new ArrayList<PaperEntity>();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                PaperEntity _paper = new PaperEntity();
                                JSONObject jsonPe = jsonArray.getJSONObject(i);
                                _paper.setPubdate(jsonPe.getString("pubdate"));
                                _paper.setPicture(jsonPe.getString("picture"));

                                LogUtils.d(_paper.getPicture());
                                rows.add(_paper);
                            }
                            // Appends rather than replaces: with 12 rows on page 1 and 12 on page
                            // 2, papers holds 24, which is why pull-down must clear it first.
                            papers.addAll(rows);

                            LogUtils.d("" + papers.size());
                            // Both branches build a new adapter over the full list; only the
                            // pulled branch also ends the refresh indicator.
                            if (!isPull) {
                                mAdapter = new EPaperAdapter(mActivity, papers);
                                gvDaily.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter = new EPaperAdapter(mActivity, papers);
                                gvDaily.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                                gvDaily.onRefreshComplete();
                            }

                        } catch (JSONException e) {
                            // A missing key or wrong type drops the whole page, since its rows
                            // were only collected in the local list, and the indicator is still
                            // closed.
                            e.printStackTrace();
                            gvDaily.onRefreshComplete();
                        }
                    } else {
                        LogUtils.d("加载失败");
                    }

                    break;

            }
            super.handleMessage(msg);
        }

    };

    public HhsbFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mActivity = getActivity();
        // Inflated against the container for layout parameters but not attached, as a fragment
        // view must be returned unattached.
        view = LayoutInflater.from(mActivity).inflate(
                R.layout.epaper_smxrb_fragment, container, false);

        // The view must exist before initData, because loadData's reply is shown through gvDaily.
        initView();

        initData();

        return view;
    }

    public void initData() {

        // A fresh list per created view, so a rebuilt view starts empty from the current page.
        this.papers = new ArrayList<PaperEntity>();

        loadData();

    }

    public void initView() {
        gvDaily = (PullToRefreshGridView) view.findViewById(R.id.gv_epaper_daily_show);
        gvDaily.setOnRefreshListener(this);
        gvDaily.setOnItemClickListener(this);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        String url = "http://m.ismx.cn/index.php?m=api&c=paper&a=getpaper&paper=3&page=" + currentPage;
        LogUtils.d(url);
        // The MD5 of the URL is the cache key; the handler gets the same key back in msg.obj to
        // find the response.
        CacheHelper.getJsonObject(mActivity, handler,
                GETPAPER_LIST, url, BaseTools.MD5(url), !isPull);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

        // With no network no request is made: it waits 100 ms on the calling thread and ends the
        // indicator; if that sleep is interrupted, the return is skipped and loading goes on.
        if (BaseTools.getNetState(mActivity) == BaseTools.NetState.NET_NO) {
            try {
                Thread.sleep(100);
                gvDaily.onRefreshComplete();
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        isPull = true;
        currentPage = 1;
        // Cleared before the request so page 1 replaces the list; the notify shows the empty grid
        // at once.
        papers.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        loadData();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

        if (BaseTools.getNetState(mActivity) == BaseTools.NetState.NET_NO) {
            try {
                Thread.sleep(100);
                gvDaily.onRefreshComplete();
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        isPull = true;

        // Example: pageCount 3, currentPage 2 becomes 3 and page 3 is loaded; the next pull makes
        // it 4, no request is made and the indicator is closed.
        currentPage++;
        if (currentPage <= pageCount) {
            loadData();
        } else {
            gvDaily.onRefreshComplete();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The item comes from the grid's own adapter at the tapped position.
        LogUtils.d(((PaperEntity) parent.getAdapter().getItem(position)).getPubdate());
        Intent intent = new Intent(mActivity, EPaperPageActivity.class);

        // The viewer gets the fixed paper code "hhsb" and the tapped issue's pubdate.
        intent.putExtra("paper", "hhsb");
        intent.putExtra("date", ((PaperEntity) parent.getAdapter().getItem(
                position)).getPubdate());
        mActivity.startActivity(intent);
        // Slides the new screen in from the right as the grid moves out to the left.
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent's session tracking is paired: onResume here, onPause below.
        MobclickAgent.onResume(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mActivity);
    }
}
