/*
 * Shows one channel's paged article list, and for channel 1 an image carousel above it, built from
 * JSON that CacheUtil fetches or reads from its cache. Every request goes through
 * CacheUtil.getJsonObject, which reports back to the handler with a message code and puts the
 * response's cache key in msg.obj; the JSON itself is read from CacheUtil.jsonMaps. onViewCreated
 * reads the channel arguments, initView prepares the list and optional banner, and initData asks
 * for the carousel and page 1. Pull-to-refresh and load-more change curDataPage and set isXList
 * before reloading. The handler then turns each page's rows into Article objects, replaces or
 * extends the shared articles list, and updates the adapter.
 */
package com.telvotra.smxdaily.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.hutool.core.date.DateUtil;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.ArticleAdapter;
import com.telvotra.smxdaily.loader.CarouselImageLoader;
import com.telvotra.smxdaily.pojo.Article;
import com.telvotra.smxdaily.pojo.Picture;
import com.telvotra.smxdaily.utils.ArticleUtil;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.CacheUtil;
import com.telvotra.smxdaily.view.XListView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils inflates the layout named here when onCreateView calls x.view().inject. The fragment
 * registers itself in initView as the list's pull-refresh and load-more listener.
 */
@ContentView(R.layout.fragment_news)
public class NewsFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * These are the message codes the handler switches on, alongside CacheUtil.FAILURE. Java
     * rejects duplicate case labels, so FAILURE must differ from all three of them.
     */
    public static final int SET_NEWSLIST = 0;
    public static final int GET_NEWS_LIST = 1;
    private static final int GET_CARTOUSEL_DATA = 1000;
    private Activity activity;
    /**
     * The adapter shows this same list object. Page 1 clears it and later pages append to it.
     */
    private List<Article> articles = new ArrayList<>();
    private boolean injected = false;
    private String text = "";
    private int channel_id = 0;
    private String channel_code = "";
    private boolean isRefresh = false;
    private String curUrl = "";
    private ArticleAdapter mAdapter;
    private int curDataPage = 1; // 当前数据所在分页
    /**
     * Set from the response's "pages" field. It stays at 1 when that field is missing.
     */
    private int maxDataPage = 1; // 最大的分页下标
    /**
     * Chooses how a finished load updates the list. When true, it closes the pull header and
     * footer on the adapter already attached; when false, it attaches a new adapter.
     */
    private boolean isXList = false;
    private Banner banner;
    @ViewInject(R.id.tab_home_list_view)
    private XListView listView;
    @ViewInject(R.id.news_list_progressbar)
    private ProgressBar list_progress;
    @ViewInject(R.id.news_detail_loading)
    private ImageView detail_loading;
    /**
     * Every response and list update passes through this handler. A refetch of an expired page
     * comes back here as a second GET_NEWS_LIST message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NEWSLIST:
                    // The adapter is built only the first time. A later SET_NEWSLIST reattaches
                    // the existing one and installs the scroll and click listeners on it again.
                    if (mAdapter == null)
                        mAdapter = new ArticleAdapter(activity, articles);
                    listView.setAdapter(mAdapter);
                    listView.setOnScrollListener(mAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // In channel 99, list row 0 opens nothing. The list's adapter
                                // wraps the header rows, so every row position is used as the
                                // adapter index directly.
                                if (channel_id != 99 || position != 0) {
                                    ArticleUtil.goDetailActivity(getActivity(), (Article) parent.getAdapter().getItem(position));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case GET_NEWS_LIST:
                    // The first result swaps the loading indicators for the list, even when the
                    // cache key is missing and nothing is shown.
                    list_progress.setVisibility(View.GONE);
                    detail_loading.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    String cacheKey = (String) msg.obj;
                    if (!CacheUtil.jsonMaps.containsKey(cacheKey)) {
                        LogUtil.d("加载失败");
                    } else {
                        // The MD5 of curUrl is the cache key that loadDataFromCache used. So the
                        // refresh time and the expiry check below apply to the page requested most
                        // recently.
                        listView.setRefreshTime(CacheUtil.getLastUpdateTime(getActivity(), BaseUtil.MD5(curUrl)));
                        try {
                            JSONObject data = CacheUtil.jsonMaps.get(cacheKey);
                            try {
                                maxDataPage = data.getInt("pages");
                                // For example, with pages = 3, pulling up stays enabled on pages 1
                                // and 2 and is turned off on page 3. If "pages" is missing, the
                                // previous setting is kept.
                                if (maxDataPage > curDataPage) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                maxDataPage = 1;
                            }
                            JSONArray jsonArray = (JSONArray) data.get("rows");
                            List<Article> dataArticles = new ArrayList<Article>();
                            // Any JSONException in a row skips the rest of the page. The rows
                            // parsed so far in dataArticles are dropped, and articles is not
                            // changed.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Article article = new Article();
                                article.setId(jsonObject.getInt("id"));
                                article.setNewsId(jsonObject.getInt("id"));
                                article.setModel(jsonObject.getString("model"));
                                article.setCollectStatus(false);
                                article.setCommentNum(0);
                                article.setInterestedStatus(true);
                                article.setLikeStatus(true);
                                article.setNewsCategory(jsonObject.getString("catname"));
                                article.setNewsCategoryId(jsonObject.getInt("catid"));
                                // The detail request is built from the row's catid and id. The
                                // list's "url" field is stored separately as the link URL.
                                article.setSource_url("http://m.citynews.example/index.php?m=api&c=article&a=get&catid=" + jsonObject.getString("catid") + "&id=" + jsonObject.getString("id") + "&fromway=android");
                                article.setLinkurl(jsonObject.getString("url"));
                                article.setTitle(jsonObject.getString("title"));
                                // Only news and special rows take a single thumbnail. Rows with
                                // any other model besides picture get no pictures at all.
                                if (jsonObject.getString("model").equals("news") || jsonObject.getString("model").equals("special")) {
                                    if (!jsonObject.getString("thumb").isEmpty() && jsonObject.getString("thumb") != "") {
                                        List<String> picList = new ArrayList<String>();
                                        article.setTitle(jsonObject.getString("title"));
                                        String picUrl = jsonObject.getString("thumb");
                                        // A relative thumb longer than 8 characters gets the site
                                        // root prepended. For example, "upload/a.jpg" (12
                                        // characters) becomes the host plus "upload/a.jpg". A
                                        // thumb of 8 characters or fewer is left unchanged.
                                        if (picUrl.length() > 8 && !picUrl.toLowerCase().startsWith("http://") && !picUrl.toLowerCase().startsWith("https://")) {
                                            picUrl = "http://m.citynews.example/" + picUrl;
                                        }
                                        article.setPicOne(picUrl);
                                        picList.add(picUrl);
                                        try {
                                            // Only isLarger == 1 marks the picture as large. Any
                                            // other value, or a missing field, gives false.
                                            if (jsonObject.getInt("isLarger") == 1) {
                                                article.setIsLarge(true);
                                            } else {
                                                article.setIsLarge(false);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            article.setIsLarge(false);
                                        }
                                        article.setPicList(picList);
                                    }
                                } else if (jsonObject.getString("model").equals("picture")) {
                                    // For picture rows, thumb is itself a JSON string holding an
                                    // array of objects with url and alt. One Picture is made per
                                    // element, in array order.
                                    JSONArray images = new JSONArray(jsonObject.getString("thumb"));
                                    ArrayList<Picture> pictures = new ArrayList<Picture>();
                                    List<String> picList = new ArrayList<String>();
                                    for (int j = 0; j < images.length(); j++) {
                                        JSONObject tmpObj = images.getJSONObject(j);
                                        picList.add(tmpObj.getString("url"));
                                        Picture pic = new Picture();
                                        pic.setUrl(tmpObj.getString("url"));
                                        pic.setDescription(tmpObj.getString("alt"));
                                        pictures.add(pic);
                                    }
                                    article.setPicList(picList);
                                    article.setPictures(pictures);
                                }
                                article.setReadStatus(false);
                                article.setSource(jsonObject.getString("source"));
                                article.setSummary(jsonObject.getString("description"));
                                // Optional numeric fields take defaults when they are missing or
                                // not numbers: specialid becomes 0 and mark becomes -1.
                                try {
                                    article.setSpecialId(jsonObject.getInt("specialid"));
                                } catch (Exception e) {
                                    article.setSpecialId(0);
                                }
                                try {
                                    article.setMark(jsonObject.getInt("mark"));
                                } catch (Exception e) {
                                    article.setMark(-1);
                                }
                                // inputtime is in seconds and is scaled to milliseconds. For
                                // example, 1500 becomes 1,500,000.
                                article.setPublishTime(jsonObject.getLong("inputtime") * 1000);
                                dataArticles.add(article);
                            }
                            // Page 1 replaces the list and later pages append to it, once the
                            // whole page has parsed. A refresh resets curDataPage to 1, so it
                            // also starts from an empty list.
                            if (curDataPage == 1) articles.clear();
                            articles.addAll(dataArticles);
                            // When a load is not a pull-refresh or load-more, the adapter is
                            // attached again through SET_NEWSLIST. Otherwise the pull headers and
                            // footers are closed and the attached adapter is told of the new rows.
                            if (!isXList) {
                                // SET_NEWSLIST runs only after this message finishes, so the
                                // adapter made on the next line is the one that message reattaches
                                // and wires to the click handler.
                                handler.obtainMessage(SET_NEWSLIST).sendToTarget();
                                mAdapter = new ArticleAdapter(activity, articles);
                                listView.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                listView.stopRefresh(true);
                                listView.stopLoadMore();
                                mAdapter.notifyDataSetChanged();
                            }
                            // Cached data is shown first. If that cache entry has expired, the
                            // same URL is fetched again with refresh on, and the result arrives as
                            // another GET_NEWS_LIST.
                            if (CacheUtil.cacheIsExpiry(NewsFragment.this.getActivity(), BaseUtil.MD5(curUrl))) {
                                CacheUtil.getJsonObject(NewsFragment.this.getActivity(), handler, GET_NEWS_LIST, curUrl, BaseUtil.MD5(curUrl), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A page that fails to parse keeps the rows shown and closes the
                            // pull views as failed.
                            listView.stopRefresh(false);
                            listView.stopLoadMore();
                        }
                    }
                    break;
                // A failed request hides both loading indicators and closes the pull views as
                // failed. It leaves the list contents as they were and shows a short
                // network-failure toast.
                case CacheUtil.FAILURE:
                    NewsFragment.this.list_progress.setVisibility(View.GONE);
                    NewsFragment.this.detail_loading.setVisibility(View.GONE);
                    NewsFragment.this.listView.stopLoadMore();
                    NewsFragment.this.listView.stopRefresh(false);
                    Toast.makeText(NewsFragment.this.getActivity(), NewsFragment.this.getActivity().getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
                    break;
                case GET_CARTOUSEL_DATA:
                    // Only channel 1 creates the banner. Carousel data that arrives for other
                    // channels is ignored.
                    if (NewsFragment.this.banner == null) break;
                    String cartouselURL = (String) msg.obj;
                    if (CacheUtil.jsonMaps.containsKey(cartouselURL)) {
                        try {
                            JSONObject jsonObject = CacheUtil.jsonMaps.get(cartouselURL);
                            if (jsonObject.getJSONArray("rows").length() != 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("rows");
                                List<String> images = new ArrayList<>();
                                final List<String> titles = new ArrayList<>();
                                final List<String> ids = new ArrayList<>();
                                final List<String> catIds = new ArrayList<>();
                                // For example, 7 rows are cut to the first 5. If 1 of those 5 has
                                // an empty thumb, the banner shows 4 images.
                                int maxCount = jsonArray.length();
                                if (maxCount > 5) maxCount = 5;
                                // 最多显示5条数据，超过部分将被裁剪
                                for (int l = 0; l < maxCount; l++) {
                                    JSONObject row = jsonArray.getJSONObject(l);
                                    // Rows are skipped as a whole, so images, titles, catIds and
                                    // ids stay index-aligned. This lets the banner position index
                                    // all four lists.
                                    if (!row.getString("thumb").isEmpty()) {
                                        images.add(row.getString("thumb"));
                                        titles.add(row.getString("title"));
                                        catIds.add(row.getString("catid"));
                                        ids.add(row.getString("id"));
                                    }
                                }
                                banner.setImages(images);
                                banner.setBannerTitles(titles);
                                banner.setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        Article article = new Article();
                                        article.setModel("news");
                                        article.setSource_url("http://m.citynews.example/index.php?m=api&c=article&a=get&catid=" + catIds.get(position) + "&id=" + ids.get(position) + "&fromway=android");
                                        article.setTitle(titles.get(position));
                                        // The carousel row has no publish time here, so the
                                        // current time in milliseconds is used.
                                        article.setPublishTime(DateUtil.current(false));
                                        article.setSource("本地新闻网");
                                        ArticleUtil.goDetailActivity(activity, article);
                                    }
                                });
                                banner.start();
                            }
                        } catch (JSONException e) {
                            LogUtil.d("加载轮播图数据时出错：" + e.getMessage());
                        }
                    }
                    break;
            }
            // The base handler is called after every case, including codes the switch does not
            // handle.
            super.handleMessage(msg);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the tab becomes visible, the next completed load goes back to attaching a fresh
        // adapter instead of updating the pull views.
        if (isVisibleToUser) {
            isXList = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Activity activity) {
        // The stored activity is what the adapters and banner clicks use as their context.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        // Injection both inflates the content view and binds the @ViewInject fields, so
        // onViewCreated can use listView and the indicators.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle defaultBundle = getArguments();
        // Bundle keys are "text", "id" and "code". Without arguments, the channel id is 0 and both
        // strings are empty.
        text = defaultBundle != null ? defaultBundle.getString("text") : "";
        channel_id = defaultBundle != null ? defaultBundle.getInt("id", 0) : 0;
        channel_code = defaultBundle != null ? defaultBundle.getString("code") : "";
        initView();
        initData();
    }

    private void initView() {
        // The carousel layout is inflated for every channel but added as a list header only for
        // channel 1. The header has to be added before the adapter is set in SET_NEWSLIST.
        View carouselLayout = LayoutInflater.from(getContext()).inflate(R.layout.inc_carousel_layout, null);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // The list stays hidden behind the loading indicators until the first GET_NEWS_LIST or
        // FAILURE message arrives.
        listView.setVisibility(View.GONE);
        detail_loading.setVisibility(View.VISIBLE);
        list_progress.setVisibility(View.VISIBLE);
        if (channel_id == 1) {
            banner = carouselLayout.findViewById(R.id.carousel_banner);
            banner.setImageLoader(new CarouselImageLoader());
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE);
            banner.setBannerAnimation(Transformer.Default);
            banner.isAutoPlay(true);
            banner.setDelayTime(5000);
            banner.setIndicatorGravity(BannerConfig.RIGHT);
            listView.addHeaderView(carouselLayout);
        }
    }

    private void initData() {
        // The carousel is requested for every channel with refresh off. The handler discards it
        // when there is no banner.
        CacheUtil.getJsonObject(getContext(), handler, GET_CARTOUSEL_DATA, "http://m.citynews.example/index.php?m=api&c=article&a=position&id=1&limit=5", BaseUtil.MD5("http://m.citynews.example/index.php?m=api&c=article&a=position&id=1&limit=5"), false);
        // The first page is loaded with refresh off, so CacheUtil may answer from its cache.
        loadDataFromCache(curDataPage, false);
    }

    private void loadDataFromCache(int page, boolean isRefresh) {
        // For example, channel_code "12" and page 2 give "...a=lists&catid=12&page=2". An empty
        // code leaves out the catid parameter.
        curUrl = "http://m.citynews.example/index.php";
        curUrl += "?m=api&c=article&a=lists";
        if (!BaseUtil.isEmptyStr(channel_code)) {
            curUrl += "&catid=" + channel_code;
        }
        curUrl += "&page=" + page;
        // The MD5 of the URL serves as the cache key. curUrl keeps this URL for the refresh-time
        // and expiry checks in the handler.
        CacheUtil.getJsonObject(NewsFragment.this.getActivity(), handler, GET_NEWS_LIST, curUrl, BaseUtil.MD5(curUrl), isRefresh);
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, the list returns to page 1 and is fetched with refresh on.
        // isXList makes the handler close the pull header rather than reattach the adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                curDataPage = 1;
                isXList = true;
                loadDataFromCache(curDataPage, true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page advances only while it is below maxDataPage. For example, page 2 of 3
                // moves to 3. The page is then fetched with refresh on, and because it is not page
                // 1, its rows are appended.
                if (curDataPage < maxDataPage) {
                    curDataPage++;
                }
                isXList = true;
                loadDataFromCache(curDataPage, true);
            }
        }, 1000);
    }
}
