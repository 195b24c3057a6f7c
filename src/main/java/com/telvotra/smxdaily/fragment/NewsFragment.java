/*
 * Shows one channel's article list with pull-to-refresh and load-more, built from paged JSON that
 * CacheHelper fetches or serves from cache. loadDataFromCache builds the list URL for a page and
 * asks CacheHelper for it under the URL's MD5. The handler's GET_NEWS_LIST case reads that key's
 * entry from CacheHelper.jsonMaps and turns each row into a NewsEntity. Page 1 replaces newsList
 * and later pages are appended. On the first load it queues SET_NEWSLIST, which builds the
 * adapter, the header for channel 99 and the click handler. isXList tells the handler whether a
 * pull gesture is waiting, and curDataPage and maxDataPage decide which page comes next and
 * whether load-more stays on.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.maxwin.View.XListView;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.activity.CityListActivity;
import com.telvotra.smxdaily.adapter.NewsAdapter;
import com.telvotra.smxdaily.bean.ArticlePictureEntity;
import com.telvotra.smxdaily.bean.NewsEntity;
import com.telvotra.smxdaily.helper.ArticleHelper;
import com.telvotra.smxdaily.helper.CacheHelper;
import com.telvotra.smxdaily.tool.BaseTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements XListView.IXListViewListener {

    private static final String TAG = "NewsFragment";

    /**
     * Message codes for this fragment's handler: GET_NEWS_LIST comes from CacheHelper with the
     * cache key in obj, SET_NEWSLIST is queued by the handler itself.
     */
    public final static int SET_NEWSLIST = 0;
    public final static int GET_NEWS_LIST = 1;

    XListView mListView;
    NewsAdapter mAdapter;
    Activity activity;
    /**
     * Read from the fragment arguments: text is the header label, channel_code becomes the catid
     * filter, channel_id picks the special cases 99 and 1.
     */
    String text;
    String channel_code;
    int channel_id;
    ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
    /**
     * curDataPage is the page last requested, counting from 1; maxDataPage is the "pages" total
     * from the latest response.
     */
    private int curDataPage = 1;
    private int maxDataPage = 1;
    ImageView detail_loading;
    private ProgressBar list_progress;
    /**
     * Delays the refresh and load-more requests by one second.
     */
    private Handler mHandler;
    private RelativeLayout notify_view;
    private TextView notify_view_text;
    /**
     * True while a pull refresh or load-more result is awaited; false for the first load and
     * whenever the fragment becomes visible.
     */
    private boolean isXList = false;
    /**
     * URL of the latest request; its MD5 is used for the refresh time and the cache expiry check.
     */
    private String curUrl = "";

    Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after the user left the screen has no view to fill.
            if (getView() == null)
                return;
            // Code 999 ends loading in every form: spinners hidden, list shown and both pull
            // indicators stopped.
            switch (msg.what) {
                // network failure
                case 999:
                    list_progress.setVisibility(View.GONE);
                    detail_loading.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    mListView.stopRefresh();
                    mListView.stopLoadMore();

                    Toast.makeText(
                            NewsFragment.this.getActivity(),
                            NewsFragment.this.getActivity().getString(
                                    R.string.network_failure), Toast.LENGTH_SHORT)
                            .show();
                    break;
                // The adapter is made only once per view, so the city header is added only once;
                // onDestroyView clears it for the next view.
                case SET_NEWSLIST:
                    if (mAdapter == null) {
                        mAdapter = new NewsAdapter(activity, newsList);
                        // Channel 99 gets a header row above the articles.
                        if (channel_id == 99) {
                            mAdapter.setCityChannel(true);
                            // The header is added before setAdapter below, which older ListView
                            // versions require for header views.
                            initCityChannel();
                        }
                    }
                    mListView.setAdapter(mAdapter);
                    // The adapter also serves as the list's scroll listener.
                    mListView.setOnScrollListener(mAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            try {

                                // the list's adapter wraps the header rows, so getItem takes the
                                // list position as it is
                                // in the city channel row 0 opens nothing
                                if (channel_id != 99 || position != 0) {
                                    ArticleHelper.goDetailActivity(
                                            getActivity(),
                                            (NewsEntity) parent.getAdapter()
                                                    .getItem(position)
                                    );
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    if (channel_id == 1) {

                    }
                    break;
                case GET_NEWS_LIST:

                    list_progress.setVisibility(View.GONE);
                    detail_loading.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    String hashKey = (String) msg.obj;
                    if (CacheHelper.jsonMaps.containsKey(hashKey)) {
                        // The refresh time shown is CacheHelper's last update time for the current
                        // URL's key.
                        mListView.setRefreshTime(CacheHelper.getLastUpdateTime(getActivity(),
                                BaseTools.MD5(NewsFragment.this.curUrl)));

                        try {
                            JSONObject jsonObject = CacheHelper.jsonMaps.get(hashKey);

                            //读取总页数
                            try {
                                // Example: pages 5 with curDataPage 2 enables load-more; pages 2
                                // with curDataPage 2 disables it. If "pages" is missing, the total
                                // falls back to 1 and the load-more switch keeps its last state.
                                maxDataPage = jsonObject.getInt("pages");
                                if (maxDataPage > curDataPage) {
                                    mListView.setPullLoadEnable(true);
                                } else {
                                    mListView.setPullLoadEnable(false);
                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                                maxDataPage = 1;
                            }

                            // Any row missing a required key throws JSONException, which drops the
                            // whole page, as nothing is added to newsList until every row has been
                            // parsed.
                            JSONArray _articles = (JSONArray) jsonObject.get("rows");
                            ArrayList<NewsEntity> _tmpNews = new ArrayList<NewsEntity>();
                            for (int i = 0; i < _articles.length(); i++) {
                                JSONObject _tmp = _articles.getJSONObject(i);
                                NewsEntity news = new NewsEntity();
                                news.setId(_tmp.getInt("id"));
                                // The server id is used both as the entity id and as the news id.
                                news.setNewsId(_tmp.getInt("id"));
                                news.setModel(_tmp.getString("model"));
                                // These states are fixed defaults and do not come from the
                                // response.
                                news.setCollectStatus(false);
                                news.setCommentNum(0);
                                news.setInterestedStatus(true);
                                news.setLikeStatus(true);
                                news.setNewsCategory(_tmp.getString("catname"));
                                news.setNewsCategoryId(_tmp.getInt("catid"));

                                // The detail request is built from the row's catid and id.
                                news.setSource_url("http://m.ismx.cn/index.php?m=api&c=article&a=get&catid="
                                        + _tmp.getString("catid") + "&id=" + _tmp.getString("id") + "&fromway=android");
                                news.setLinkurl(_tmp.getString("url"));
                                news.setTitle(_tmp.getString("title"));

                                // For "news" and "special" rows the thumb is one image path; a row
                                // with an empty thumb gets no picture at all.
                                if (_tmp.getString("model").equals("news")
                                        || _tmp.getString("model").equals("special")) {
                                    if (!_tmp.getString("thumb").isEmpty()
                                            && _tmp.getString("thumb") != "") {
                                        List<String> url_list = new ArrayList<String>();
                                        news.setTitle(_tmp.getString("title"));
                                        String _imgUrl = _tmp.getString("thumb");
                                        // A path without an http or https scheme, in any case,
                                        // gets the site root put before it, so a relative
                                        // "uploadfile/a.jpg" becomes an absolute address.
                                        if (!_imgUrl.toLowerCase().startsWith("http://")
                                                && !_imgUrl.toLowerCase().startsWith("https://")) {
                                            _imgUrl = "http://m.ismx.cn/" + _imgUrl;
                                        }
                                        news.setPicOne(_imgUrl);
                                        url_list.add(_imgUrl);

                                        try {
                                            // Only isLarger equal to 1 marks a large picture; a
                                            // missing value counts as not large.
                                            if (_tmp.getInt("isLarger") == 1) {
                                                news.setIsLarge(true);
                                            } else {
                                                news.setIsLarge(false);
                                            }
                                        } catch (JSONException exception) {
                                            exception.printStackTrace();
                                            news.setIsLarge(false);
                                        }
                                        news.setPicList(url_list);
                                    }
                                } else if (_tmp.getString("model").equals("picture")) {
                                    // For "picture" rows the thumb field is itself a JSON array in
                                    // a string; each element's url goes into the picture list and,
                                    // with its alt text, into an ArticlePictureEntity.
                                    JSONArray _arrPictures = new JSONArray(_tmp.getString("thumb"));

                                    ArrayList<ArticlePictureEntity> pictures = new ArrayList<ArticlePictureEntity>();
                                    List<String> url_list = new ArrayList<String>();
                                    for (int ipic = 0; ipic < _arrPictures.length(); ipic++) {
                                        JSONObject _picture = _arrPictures.getJSONObject(ipic);
                                        url_list.add(_picture.getString("url"));
                                        ArticlePictureEntity ape = new ArticlePictureEntity();
                                        ape.setUrl(_picture.getString("url"));
                                        ape.setDescription(_picture.getString("alt"));
                                        pictures.add(ape);
                                    }
                                    news.setPicList(url_list);
                                    news.setPictures(pictures);
                                }
                                news.setReadStatus(false);
                                news.setSource(_tmp.getString("source"));
                                news.setSummary(_tmp.getString("description"));

                                // A missing or non-integer specialid becomes 0, and a missing mark
                                // becomes -1.
                                try {
                                    news.setSpecialId(_tmp.getInt("specialid"));
                                } catch (Exception e) {
                                    news.setSpecialId(0);
                                }

                                try {
                                    news.setMark(_tmp.getInt("mark"));
                                } catch (Exception e) {
                                    news.setMark(-1);
                                }
                                news.setPublishTime(_tmp.getLong("inputtime"));
                                _tmpNews.add(news);
                            }
                            // Page 1 replaces the list and later pages are appended: after a
                            // refresh, 20 rows on page 1 leave exactly 20, and page 2 then brings
                            // the list to 40.
                            if (curDataPage == 1)
                                newsList.clear();
                            newsList.addAll(_tmpNews);
                            if (!isXList) {
                                // SET_NEWSLIST is queued and runs after this block; on the first
                                // load it creates the adapter (and the channel 99 header) and
                                // attaches it with the click and scroll listeners.
                                handler.obtainMessage(SET_NEWSLIST).sendToTarget();
                                // When the adapter already exists it learns of the new rows now,
                                // and the queued SET_NEWSLIST then attaches it again.
                                if (mAdapter != null)
                                    mAdapter.notifyDataSetChanged();
                            } else {
                                // During pull refresh or load-more, the indicators are stopped
                                // here and the attached adapter is told of the new rows.
                                mListView.stopRefresh();
                                // Both indicators are stopped, since the reply does not tell
                                // whether it came from refresh or load-more.
                                mListView.stopLoadMore();
                                if (mAdapter == null)
                                    handler.obtainMessage(SET_NEWSLIST).sendToTarget();
                                else
                                    mAdapter.notifyDataSetChanged();
                            }
                            // If CacheHelper reports the cached copy as expired, the same URL is
                            // fetched again with true as the last argument, and its reply comes
                            // back through this case and is parsed again at the same curDataPage.
                            if (CacheHelper.cacheIsExpiry(getActivity(), BaseTools.MD5(NewsFragment.this.curUrl))) {
                                //更新缓存
                                CacheHelper.getJsonObject(getActivity(), handler, GET_NEWS_LIST, curUrl, BaseTools.MD5(NewsFragment.this.curUrl), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure still ends both pull indicators, so the list does
                            // not stay in its loading state.
                            mListView.stopRefresh();
                            mListView.stopLoadMore();
                        }
                    } else {
                        LogUtils.d("加载失败");
                    }

                    break;
            }

            super.handleMessage(msg);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onAttach(Activity activity) {
        // The activity is kept for building the adapter and the city header in the handler.
        this.activity = activity;
        super.onAttach(activity);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible resets isXList, so the next result goes through the SET_NEWSLIST path.
        if (isVisibleToUser)
            isXList = false;
        super.setUserVisibleHint(isVisibleToUser);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without arguments the label and code are empty and the id is 0, so no catid filter is
        // added.
        Bundle args = getArguments();
        text = args != null ? args.getString("text") : "";
        channel_id = args != null ? args.getInt("id", 0) : 0;
        channel_code = args != null ? args.getString("code") : "";
        // The list and its page are rebuilt for each new view, so old items are not kept after
        // the view is recreated.
        newsList = new ArrayList<NewsEntity>();
        curDataPage = 1;

        // Inflated with no parent, so the layout's root parameters are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.news_fragment, null);
        TextView item_textview = (TextView) view
                .findViewById(R.id.item_textview);
        detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
        notify_view = (RelativeLayout) view.findViewById(R.id.notify_view);
        notify_view_text = (TextView) view.findViewById(R.id.notify_view_text);
        item_textview.setText(text);
        list_progress = ((ProgressBar) view.findViewById(R.id.newslist_progressbar));
        // The spinner shows and the list stays hidden until the first result or a network failure
        // arrives.
        list_progress.setVisibility(View.VISIBLE);

        mListView = (XListView) view.findViewById(R.id.mListView);
        mListView.setVisibility(View.GONE);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getActivity().getString(R.string.refresh_time));
        mHandler = new Handler();


        isXList = false;
        // The first load passes false for forceRefresh; pull gestures pass true.
        loadDataFromCache(curDataPage, false);
        return view;
    }

    /**
     * 加载数据
     */
    private void loadDataFromCache(int page, boolean forceRefresh) {
        // The URL is rebuilt on every call, so an earlier page or catid never carries over.
        curUrl = "http://m.ismx.cn/index.php";

        curUrl += "?m=api&c=article&a=lists";

        if (!BaseTools.isEmptyStr(channel_code)) {
            // Example: channel_code "7" and page 2 end the URL with "&catid=7&page=2"; an empty
            // code leaves out the catid part.
            curUrl += "&catid=" + channel_code;
        }
        curUrl += "&page=" + page;
        // The MD5 of the URL is the cache key that the handler later gets back in msg.obj.
        CacheHelper.getJsonObject(getActivity(), handler, GET_NEWS_LIST, curUrl, BaseTools.MD5(curUrl), forceRefresh);

    }

    /**
     * The header's tip text opens CityListActivity when tapped; it is used only for channel 99.
     */
    public void initCityChannel() {
        View headview = LayoutInflater.from(activity).inflate(
                R.layout.city_category_list_tip, null);
        TextView chose_city_tip = (TextView) headview
                .findViewById(R.id.chose_city_tip);
        chose_city_tip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, CityListActivity.class);
                startActivity(intent);
            }
        });
        mListView.addHeaderView(headview);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: curDataPage 2 with maxDataPage 4 moves to 3; at the last page the
                // number stays the same and that page is requested again.
                if (curDataPage < maxDataPage) {
                    curDataPage++;
                }
                // Set before the request so that the reply stops the pull indicators.
                NewsFragment.this.isXList = true;
                loadDataFromCache(curDataPage, true);
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        LogUtils.d("onRefresh");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Going back to page 1 makes the handler clear the list before adding the fresh
                // rows.
                curDataPage = 1;
                NewsFragment.this.isXList = true;
                loadDataFromCache(curDataPage, true);
            }
        }, 1000);
    }

    /**
     * 短暂显示更新提示
     */
    private void initNotify() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notify_view_text.setText(String.format(NewsFragment.this
                                .getString(R.string.ss_pattern_update),
                        10));
                notify_view.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        notify_view.setVisibility(View.GONE);
                    }
                }, 2000);
            }

        }, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes SET_NEWSLIST build a new one, with its header, for the next
        // view.
        mAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("channel_id = " + channel_id);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity()); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics session opened in onResume.
        MobclickAgent.onPause(getActivity());
    }

}
