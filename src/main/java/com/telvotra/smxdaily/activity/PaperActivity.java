/*
 * Shows a day's newspaper two ways: as a pager of page images with tappable article regions, and
 * as an article list grouped under per-page header rows; the user can also switch to another
 * published date. Every cache or network result comes back through the single Handler as a message
 * whose what field picks the step and whose obj is the cache key, and the JSON itself is read from
 * CacheHelper.jsonMaps under that key. Control runs from initData to the date list, whose first
 * entry triggers the page and article requests, and each of those requests itself again when its
 * cached copy has expired. pageList, articleList and dateList are the state shared by the handler,
 * the tab buttons and the bottom dialog, which serves as page picker or date picker depending on
 * isClickBtnPage.
 */
package com.telvotra.smxdaily.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.util.LogUtils;
import com.maxwin.View.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.PaperArticleAdapter;
import com.telvotra.smxdaily.adapter.PaperPageAdapter;
import com.telvotra.smxdaily.bean.ArticlePictureEntity;
import com.telvotra.smxdaily.bean.PageArticleEntity;
import com.telvotra.smxdaily.bean.PageCoordsEntity;
import com.telvotra.smxdaily.bean.PageEntity;
import com.telvotra.smxdaily.helper.CacheHelper;
import com.telvotra.smxdaily.helper.configHelper;
import com.telvotra.smxdaily.tool.BaseTools;
import com.telvotra.smxdaily.tool.Options;
import com.telvotra.smxdaily.view.DrawerView;
import com.telvotra.smxdaily.view.HotImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views, lists and dialog below are touched only from the main thread, either by UI listeners
 * or by the handle Handler.
 */
public class PaperActivity extends FragmentActivity{
    
    private static final String TAG     = "PaperActivity";
    
    /**
     * Message codes for handle: the date list, the page list, a tap on a page image and the
     * article list. They are passed both to CacheHelper.getJsonObject and to
     * HotImageView.setHandler, so a new code needs a matching case in handleMessage.
     */
    private static final int SET_DATELIST = 1;
    private static final int SET_PAPERLIST = 2;
    private static final int SET_TOUCHIMAGE = 3;
    private static final int SET_ARTICLELIST = 4;
    
    // SlidingMenu侧拉菜单
    protected SlidingMenu       side_drawer;
    
    private ImageView   top_head;
    
    /**
     * Pages of the shown issue in pager order, so index i here is also pager position i and
     * page-picker grid position i. Each page response replaces it as a whole.
     */
    private ArrayList<PageEntity> pageList;
    
    /**
     * Articles of the shown issue in response order; each article response clears and refills it
     * before grouping it against pageList.
     */
    private ArrayList<PageArticleEntity> articleList;
    /**
     * Publication dates from the date response; entry 0 decides which issue loads at start, and
     * the history dialog lists them all.
     */
    private ArrayList<String> dateList;
    
    /**
     * Loading overlay, hidden when the first article message arrives, whether or not its JSON is
     * cached.
     */
    private RelativeLayout loading;
    
    /**
     * Bottom tabs: history opens the date picker, page switches to the pager or opens the page
     * picker, and list switches to the article list.
     */
    private RelativeLayout btnHistory;
    private RelativeLayout btnPage;
    private RelativeLayout btnList;
    
    /**
     * btnPageClick and btnListClick swap these two, so one shows while the other is gone.
     */
    private RelativeLayout paper_pdf_layout;
    private LinearLayout   news_content_layout;
    
    /**
     * Article list; it starts hidden with pull refresh and load-more turned off, and the first
     * article message shows it.
     */
    private XListView mListView;
    
    private ViewPager viewPager;
    /**
     * Label of the page on screen, such as B3版; onPageSelected keeps it in step with the pager.
     */
    private TextView selectNum;
    
    private TextView title;
    
    /**
     * One bottom dialog reused for both pickers; its background, column count and adapter are
     * reset every time it opens.
     */
    private LinearLayout       dlgLayout;
    private GridView           gridView;
    private Dialog             dlg;
    
    private LayoutInflater inflater = null;
    
    private int pagePicWidth = 0;
    private int pagePicHeight = 0;
    
    /**
     * True when the dialog lists pages, false when it lists dates; the grid's item click reads it
     * to choose between jumping the pager and loading another issue.
     */
    private boolean isClickBtnPage = true;
    
    private DisplayImageOptions options;
    /**
     * The library's process-wide loader, so the denyNetworkDownloads call in onCreate applies
     * beyond this screen.
     */
    private ImageLoader         imageLoader = ImageLoader.getInstance();
    
    /**
     * Current request URLs. The MD5 of each is its cache key, so handleMessage can check expiry
     * and request the same data again. paperUrl and newsUrl change when a history date is picked.
     */
    private String              datePaperUrl = "";
    private String              paperUrl = "";
    private String              newsUrl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.paper);
        
        options = Options.getListOptions();
        
        //是否Wifi才显示图片
        if (!configHelper.getIsNoWifiShowPic(this)) {
            BaseTools.NetState netState = BaseTools.getNetState(this);
            if (netState != BaseTools.NetState.NET_WIFI) {
                imageLoader.denyNetworkDownloads(true);
            }
        }
        
        inflater = getLayoutInflater();
        
        // The drawer is built before initView because the top_head click handler toggles it.
        side_drawer = new DrawerView(this, R.id.paper_btn).initSlidingMenu();
        
        // initView comes first because it creates the dialog and finds the views that initData's
        // responses and the tab buttons use.
        initView();
        initData();
        
    }
    
    /**
     * Created on the main thread with the default constructor, so its messages are handled there.
     * Each data case expects msg.obj to be the cache key its response was stored under. A key
     * missing from jsonMaps makes that case do nothing, except for the article case's view
     * changes.
     */
    Handler     handle      = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                    case SET_DATELIST:
                                        String key1 = (String) msg.obj;
                                        if (CacheHelper.jsonMaps.containsKey(key1)) {
                                            try {
                                                // dateList is cleared before parsing, so a
                                                // JSONException from the rows array leaves it empty
                                                // and the history tab inert.
                                                dateList.clear();
                                                
                                                JSONObject jsonObject = CacheHelper.jsonMaps.get(key1);
                                                JSONArray _days = jsonObject.getJSONArray("rows");
                                                for(int i=0;i<_days.length();i++){
                                                    dateList.add(_days.getString(i));
                                                }
                                                
                                                // With no dates, nothing more loads, and the page
                                                // and history tabs return early because their lists
                                                // stay empty.
                                                if(dateList.size()>0){
                                                    //是否缓存过期
                                                    if (CacheHelper.cacheIsExpiry(PaperActivity.this, BaseTools.MD5(datePaperUrl))) {
                                                        CacheHelper.getJsonObject(PaperActivity.this, handle, SET_DATELIST,
                                                                datePaperUrl, BaseTools.MD5(datePaperUrl), true);
                                                    }
                                                    // Both issue requests use entry 0, so the start
                                                    // screen shows whichever date the response lists
                                                    // first.
                                                    paperUrl = "http://m.dailypaper.example/api/page/getpagebydate?date="+dateList.get(0);
                                                    CacheHelper.getJsonObject(PaperActivity.this, handle, SET_PAPERLIST,
                                                            paperUrl, BaseTools.MD5(paperUrl),
                                                            false);
                                                    
                                                    newsUrl = "http://m.dailypaper.example/api/page/getarticlebydate?date="+dateList.get(0);
                                                    CacheHelper.getJsonObject(PaperActivity.this, handle, SET_ARTICLELIST,
                                                            newsUrl, BaseTools.MD5(newsUrl),
                                                            false);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    case SET_PAPERLIST:
                                        String key2 = (String) msg.obj;
                                        if (CacheHelper.jsonMaps.containsKey(key2)) {
                                            try {
                                                JSONObject jsonObject = CacheHelper.jsonMaps.get(key2);
                                                // rows is an array of groups, each an array of page
                                                // objects. The groups are flattened in order, so
                                                // pager order is group order, then position within
                                                // the group.
                                                JSONArray _list = jsonObject.getJSONArray("rows");
                                                
                                                // The pages are parsed into a new list that replaces
                                                // pageList once the whole response has parsed, so a
                                                // later message for another date or a refreshed copy
                                                // replaces the pages instead of adding to them, and a
                                                // JSONException partway keeps the pages the pager shows.
                                                ArrayList<PageEntity> _pages = new ArrayList<PageEntity>();
                                                for(int i=0;i<_list.length();i++){
                                                    JSONArray tmpGroup = _list.getJSONArray(i);
                                                    for(int j=0;j<tmpGroup.length();j++){
                                                        JSONObject tmp = tmpGroup.getJSONObject(j);
                                                        PageEntity page = new PageEntity();
                                                        
                                                        page.setCode(tmp.getString("Page_PaperId"));
                                                        page.setHeight(tmp.getInt("Page_PageHeight"));
                                                        page.setWidth(tmp.getInt("Page_PageWidth"));
                                                        page.setId(tmp.getInt("Page_Id"));
                                                        page.setName(tmp.getString("Page_PageName"));
                                                        page.setPaper(tmp.getString("Page_Paper"));
                                                        page.setPdf(tmp.getString("Page_Pdf"));
                                                        page.setPicture(tmp.getString("Page_Picture"));
                                                        
                                                        // Page_PageDate has a T between its date and time
                                                        // parts; replacing it with a space lets this pattern
                                                        // parse it. If parsing fails, the page keeps the
                                                        // current time as its date instead of being dropped.
                                                        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        Date _date = new Date();
                                                        try {
                                                            _date = _sdf.parse(tmp.getString("Page_PageDate").replace("T", " "));
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                        page.setDate(_date.getTime());
                                                        
                                                        ArrayList<PageCoordsEntity> pceList = new ArrayList<PageCoordsEntity>();
                                                        // Each ArtCoords entry is one article region. Its
                                                        // coordinate string is kept twice: once converted
                                                        // with the page's width and height, and once through
                                                        // convertOriCoords from the string alone.
                                                        JSONArray coords = tmp.getJSONArray("ArtCoords");
                                                        for (int k = 0; k < coords.length(); k++) {
                                                            PageCoordsEntity pce = new PageCoordsEntity();
                                                            
                                                            JSONObject tmp2 = coords.getJSONObject(k);
                                                            pce.setArticleId(tmp2.getInt("Page_ArticleId"));
                                                            
                                                            ArrayList<Point> realCoords = PageCoordsEntity.convertCoords(page.getWidth(),
                                                                    page.getHeight(), tmp2.getString("Coords"));
                                                            pce.setCoords(realCoords);
                                                            
                                                            realCoords = PageCoordsEntity.convertOriCoords(tmp2.getString("Coords"));
                                                            pce.setOriCoords(realCoords);
                                                            
                                                            pceList.add(pce);
                                                        }
                                                        page.setCoords(pceList);
                                                        _pages.add(page);
                                                        
                                                    }
                                                }
                                                pageList = _pages;
                                                // With no pages, the pager keeps its previous
                                                // adapter and label.
                                                if(pageList.size()>0){
                                                    // Starts with a fixed label for position 0;
                                                    // onPageSelected builds the label from the selected
                                                    // page after that.
                                                    selectNum.setText("A1版");
                                                    
                                                    ArrayList<View> views = new ArrayList<View>();
                                                    for(int i=0;i<pageList.size();i++){
                                                        // One view per page, each with its own progress bar,
                                                        // so each listener closure below updates the bar of
                                                        // its own page only.
                                                        View view = getLayoutInflater().inflate(R.layout.paper_img_item,
                                                                null);
                                                        HotImageView imgPage = (HotImageView) view.findViewById(R.id.paper_img);
                                                        
                                                        final ProgressBar progressBar = (ProgressBar) view
                                                                .findViewById(R.id.paper_img_progress);
                                                        
                                                        // The spinner shows while the image loads and is
                                                        // hidden on success, failure or cancellation alike.
                                                        imageLoader.displayImage(pageList.get(i).getPicture(),
                                                                imgPage, options, new ImageLoadingListener() {
                                                                    @Override
                                                                    public void onLoadingStarted(String imageUri, View view) {
                                                                        progressBar.setVisibility(View.VISIBLE);
                                                                    }
                                                                    
                                                                    @Override
                                                                    public void onLoadingFailed(String imageUri, View view,
                                                                            FailReason failReason) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                    
                                                                    @Override
                                                                    public void onLoadingComplete(String imageUri, View view,
                                                                            Bitmap loadedImage) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                    
                                                                    @Override
                                                                    public void onLoadingCancelled(String imageUri, View view) {
                                                                        progressBar.setVisibility(View.GONE);
                                                                        
                                                                    }
                                                                });
                                                        // The image gets this page's regions and the handler
                                                        // with SET_TOUCHIMAGE; that case in handleMessage
                                                        // reads msg.obj as a String and opens it as an
                                                        // article id.
                                                        imgPage.setPageCoords(pageList.get(i).getCoords());
                                                        imgPage.setHandler(handle, SET_TOUCHIMAGE);
                                                        
                                                        views.add(view);
                                                    }
                                                    
                                                    // A new adapter and listener are set on every page
                                                    // response, so a reply for another date rebuilds
                                                    // every page view.
                                                    PaperPageAdapter adapter = new PaperPageAdapter(PaperActivity.this, views);
                                                    viewPager.setAdapter(adapter);
                                                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                                        @Override
                                                        public void onPageScrollStateChanged(int arg0) {
                                                            
                                                        }

                                                        @Override
                                                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                                                            
                                                        }

                                                        @Override
                                                        public void onPageSelected(int i) {
                                                            // Label rule, also used by the page picker and the
                                                            // list headers: A when the page's paper equals the
                                                            // literal, otherwise B, then the page code and 版.
                                                            // For example, a page with code 3 from any other
                                                            // paper is labelled B3版.
                                                            String _str = "";
                                                            PageEntity page = pageList.get(i);
                                                            if(page.getPaper().equals("三门峡日报")){
                                                                _str += "A";
                                                            }
                                                            else{
                                                                _str += "B";
                                                            }
                                                            _str += page.getCode() + "版";
                                                            selectNum.setText(_str);
                                                        }
                                                        
                                                    });
                                                    
                                                    //viewPager设置默认为第一版
                                                    viewPager.setCurrentItem(0);
                                                }
                                                // Articles that arrived before these pages are grouped
                                                // again against them.
                                                if (CacheHelper.jsonMaps.containsKey(BaseTools.MD5(newsUrl))) {
                                                    handle.obtainMessage(SET_ARTICLELIST, BaseTools.MD5(newsUrl)).sendToTarget();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            //是否缓存过期
                                            if (CacheHelper.cacheIsExpiry(PaperActivity.this, BaseTools.MD5(paperUrl))) {
                                                CacheHelper.getJsonObject(PaperActivity.this, handle, SET_PAPERLIST,
                                                        paperUrl, BaseTools.MD5(paperUrl),
                                                        true);
                                            }
                                        }
                                        break;
                                    case SET_ARTICLELIST:
                                        // The list replaces the spinner as soon as any article
                                        // message comes, before the key is checked.
                                        loading.setVisibility(View.GONE);
                                        mListView.setVisibility(View.VISIBLE);
                                        String key3 = (String) msg.obj;
                                        if (CacheHelper.jsonMaps.containsKey(key3)) {
                                            try {
                                                // Cleared before parsing. A JSONException partway
                                                // leaves only the articles parsed so far, and the
                                                // grouping below is skipped because it sits in the
                                                // same try block.
                                                articleList.clear();
                                                
                                                JSONObject jsonObject = CacheHelper.jsonMaps.get(key3);
                                                JSONArray _list = jsonObject.getJSONArray("data");
                                                for(int i=0;i<_list.length();i++){
                                                    JSONObject tmp = _list.getJSONObject(i);
                                                    PageArticleEntity pae = new PageArticleEntity();
                                                    pae.setId(tmp.getInt("Page_Article_Id"));
                                                    pae.setTitle(tmp.getString("Page_Title"));
                                                    pae.setPageName(tmp.getString("Page_PageName"));
                                                    pae.setPaper(tmp.getString("Page_Paper"));
                                                    pae.setPageId(tmp.getInt("Page_PageId"));
                                                    
                                                    // Page_Picture is read as a string and handed to
                                                    // ArticlePictureEntity.getPicturesFromJson to become
                                                    // the picture list.
                                                    pae.setPictures(ArticlePictureEntity.getPicturesFromJson(tmp.getString("Page_Picture")));
                                                    
                                                    SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Date _date = new Date();
                                                    try {
                                                        // Same T replacement and current-time fallback as
                                                        // for page dates.
                                                        _date = _sdf.parse(tmp.getString("Page_Date").replace("T", " "));
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    pae.setDate(_date.getTime());
                                                    
                                                    articleList.add(pae);
                                                    
                                                }
                                                LogUtils.d("articleList Size:"+articleList.size()+" pageList size:"+pageList.size());
                                                // With no articles, the list keeps its previous
                                                // adapter.
                                                if(articleList.size()>0){
                                                    // Groups articles under pages in pageList order. A
                                                    // header row with the marker title, page name and
                                                    // label goes before the first article of each page,
                                                    // so a page without articles gets no header, and an
                                                    // article whose page id matches no page is left out.
                                                    // Example: pages with ids 10 then 11 and articles
                                                    // with page ids 11, 10, 11 give header 10, the
                                                    // second article, header 11, then the first and
                                                    // third articles. If pageList is still empty, the
                                                    // result is empty until the page case posts this
                                                    // message again.
                                                    ArrayList<PageArticleEntity> paes = new ArrayList<PageArticleEntity>();
                                                    for (int ip = 0; ip < pageList.size(); ip++) {
                                                        PageEntity pe = pageList.get(ip);
                                                        PageArticleEntity pae = new PageArticleEntity();
                                                        pae.setTitle("版面标记");
                                                        pae.setPageName(pe.getName());
                                                        String _code = "";
                                                        if(pe.getPaper().equals("三门峡日报")){
                                                            _code += "A"+pe.getCode();
                                                        }
                                                        else{
                                                            _code += "B"+pe.getCode();
                                                        }
                                                        // Gives text such as A3版 followed by a colon and a
                                                        // space, built with the same A/B rule as
                                                        // onPageSelected.
                                                        pae.setPaper(_code+"版： ");
                                                        boolean bFound = false;
                                                        for (int jp = 0; jp < articleList.size(); jp++) {
                                                            if(articleList.get(jp).getPageId() == pe.getId()){
                                                                if(!bFound){
                                                                    paes.add(pae);
                                                                    bFound = true;
                                                                }
                                                                paes.add(articleList.get(jp));
                                                            }
                                                        }
                                                    }
                                                    LogUtils.d("paes Size:"+paes.size());
                                                    PaperArticleAdapter adapter = new PaperArticleAdapter(PaperActivity.this, paes);
                                                    mListView.setAdapter(adapter);
                                                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                                                        @Override
                                                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                long id) {
                                                            // Header rows are PageArticleEntity objects too, with
                                                            // no id, so a click on one opens nothing.
                                                            PageArticleEntity pae = (PageArticleEntity) parent.getAdapter().getItem(position);
                                                            if("版面标记".equals(pae.getTitle())){
                                                                return;
                                                            }
                                                            
                                                            // goDetail takes a String, so the int id is appended
                                                            // to an empty string.
                                                            goDetail(""+pae.getId());
                                                        }
                                                    });
                                                    
                                                    
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            //是否缓存过期
                                            if (CacheHelper.cacheIsExpiry(PaperActivity.this, BaseTools.MD5(newsUrl))) {
                                                CacheHelper.getJsonObject(PaperActivity.this, handle, SET_ARTICLELIST,
                                                        newsUrl, BaseTools.MD5(newsUrl),
                                                        true);
                                            }
                                        }
                                        break;
                                    // A region tap on a page image; msg.obj is taken as the
                                    // article id String.
                                    case SET_TOUCHIMAGE:
                                        goDetail((String) msg.obj);
                                        
                                        break;
                                    // Code 999 shows the network-failure toast; it has no named
                                    // constant among the message codes above.
                                    case 999:
                                        Toast.makeText(PaperActivity.this, getString(R.string.network_failure),
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        break;
                                    }
                                    super.handleMessage(msg);
                                }
                            };
    
    private void initView() {
        // The dialog is built first so that dlgLayout and gridView exist before any tab can be
        // clicked.
        initDialog();
        
        loading = (RelativeLayout) findViewById(R.id.loading);
        
        btnHistory = (RelativeLayout)findViewById(R.id.paper_tab_history);
        btnHistory.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btnHistoryClick();
            }
        });
        
        btnPage = (RelativeLayout)findViewById(R.id.paper_tab_pdf);
        btnPage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btnPageClick();
            }
        });
        
        btnList = (RelativeLayout)findViewById(R.id.paper_tab_list);
        btnList.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                btnListClick();
            }
        });
        
        mListView = (XListView) findViewById(R.id.listView);
        mListView.setVisibility(XListView.GONE);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setRefreshTime(getString(R.string.refresh_time));
        
        news_content_layout = (LinearLayout)findViewById(R.id.news_content_layout);
        paper_pdf_layout = (RelativeLayout)findViewById(R.id.paper_pdf_layout);
        
        viewPager = (ViewPager)findViewById(R.id.paper_verticalpager);

        selectNum = (TextView)findViewById(R.id.pdf_select);
        
        
        
        title = (TextView) findViewById(R.id.title);
        
        top_head = (ImageView) findViewById(R.id.top_head);
        
        // Tapping the header image closes the sliding menu if it is open and opens it otherwise.
        top_head.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (side_drawer.isMenuShowing()) {
                    side_drawer.showContent();
                } else {
                    side_drawer.showMenu();
                }
            }
        });
        
        DisplayMetrics dm = new DisplayMetrics();    
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        
        // Logs the default display's width and height through LogUtils.
        LogUtils.d("W:"+getWindowManager().getDefaultDisplay().getWidth()+" H:"+getWindowManager().getDefaultDisplay().getHeight());
    }

    private void initData() {
        
        title.setText(R.string.left_drawer_item_paper);
        
        // The lists are created before the first request because handleMessage and the tab buttons
        // read them without null checks.
        dateList = new ArrayList<String>();
        pageList = new ArrayList<PageEntity>();
        articleList = new ArrayList<PageArticleEntity>();
        
        // The date request starts the chain, since its reply requests the first date's pages and
        // articles. First requests pass false; only the refreshes after an expiry check pass true.
        datePaperUrl = "http://m.dailypaper.example/api/page/getlastpubdatebydays?days=8";
        CacheHelper.getJsonObject(PaperActivity.this, handle, SET_DATELIST,
                datePaperUrl, BaseTools.MD5(datePaperUrl),
                false);
        
    }
    
    private void btnPageClick(){
        // Does nothing until pages have loaded.
        if(pageList.size()==0){
            return;
        }
        
        // A tap from the list screen only switches to the pager; a tap while the pager already
        // shows opens the page picker.
        if(paper_pdf_layout.getVisibility()==View.GONE){
            news_content_layout.setVisibility(View.GONE);
            paper_pdf_layout.setVisibility(View.VISIBLE);
        }
        else{
            //显示PDF版面列表
            dlgLayout.setBackgroundResource(R.drawable.paper_pagedialog_bg);
            // Four columns of page labels built with the A/B rule in pageList order, so a grid
            // position equals a pager position.
            gridView.setNumColumns(4);
            
            ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
            for (int i = 0; i < pageList.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                String str = "";
                PageEntity page = pageList.get(i);
                if(page.getPaper().equals("三门峡日报")){
                    str += "A";
                }
                else{
                    str += "B";
                }
                str += page.getCode() + "版";
                map.put("ItemText", str);
                lstImageItem.add(map);
            }
            
            SimpleAdapter _simpAdapter = new SimpleAdapter(this, lstImageItem, R.layout.dialog_select_pdf_item,
                    new String[] { "ItemText" }, new int[] { R.id.select_pdf_popup_text });
            
            gridView.setAdapter(_simpAdapter);
            
            // Set before showing so that the grid's click handler jumps the pager instead of
            // loading a date.
            isClickBtnPage = true;
            dlg.show();
        }
    }
    private void btnHistoryClick(){
        // Does nothing until the date list has loaded.
        if(dateList.size()==0){
            return;
        }
        dlgLayout.setBackgroundResource(R.drawable.paper_hisdialog_bg);
        // Two columns of raw date strings; the picked string goes straight into the request URLs.
        gridView.setNumColumns(2);
        
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < dateList.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemText", dateList.get(i));
            lstImageItem.add(map);
        }
        
        SimpleAdapter _simpAdapter = new SimpleAdapter(this, lstImageItem, R.layout.dialog_select_pdf_item,
                new String[] { "ItemText" }, new int[] { R.id.select_pdf_popup_text });
        
        gridView.setAdapter(_simpAdapter);
        
        isClickBtnPage = false;
        dlg.show();
    }
    private void btnListClick(){
        // Shows the article list and hides the pager; btnPageClick switches back.
        paper_pdf_layout.setVisibility(View.GONE);
        news_content_layout.setVisibility(View.VISIBLE);
    }
    
    private void initDialog(){
        // Created once here and reused by both pickers, which only swap its background, columns
        // and adapter.
        dlg = new Dialog(this, R.style.PaperTheme_DataSheet);
        
        dlgLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_select_pdf_layout,
                null);

        dlgLayout.setMinimumWidth(10000);
        gridView = (GridView) dlgLayout.findViewById(R.id.select_pdf_gridview);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Reads the cell's text back from its adapter map: a page label or a date,
                // depending on the mode.
                String s = ((HashMap<String, Object>) parent.getItemAtPosition(i)).get("ItemText").toString();
                if(isClickBtnPage){
                    // Strips 版, leaving text such as A3; the first letter picks the paper and the
                    // rest must equal the page code.
                    s = s.replace("版", "");
                    //快速滑动到目标版
                    for (int ik = 0; ik < pageList.size(); ik++) {
                        PageEntity page = pageList.get(ik);
                        if(s.substring(0, 1).equals("A") && page.getPaper().equals("三门峡日报") && page.getCode().equals(s.replace("A", ""))){
                            // Jumps to grid position i, which equals the matching page's index
                            // because the grid was built in pageList order.
                            viewPager.setCurrentItem(i);
                            break;
                        }
                        if(s.substring(0, 1).equals("B") && page.getPaper().equals("西部晨风") && page.getCode().equals(s.replace("B", ""))){
                            viewPager.setCurrentItem(i);
                            break;
                        }
                    }
                }
                else{
                    // A picked date reloads the pages and articles for that date; the replies
                    // replace pageList and regroup articleList through the handler.
                    paperUrl = "http://m.dailypaper.example/api/page/getpagebydate?date="+s;
                    CacheHelper.getJsonObject(PaperActivity.this, handle, SET_PAPERLIST,
                            paperUrl, BaseTools.MD5(paperUrl),
                            false);
                    
                    newsUrl = "http://m.dailypaper.example/api/page/getarticlebydate?date="+s;
                    CacheHelper.getJsonObject(PaperActivity.this, handle, SET_ARTICLELIST,
                            newsUrl, BaseTools.MD5(newsUrl),
                            false);
                    
                }
                // Dismissed after a pick in either mode.
                dlg.dismiss();
            }
        });
        
        // Anchors the dialog at the bottom with no horizontal offset and applies the change
        // through onWindowAttributesChanged.
        WindowManager.LayoutParams layoutParams = dlg.getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = BaseTools.dip2px(this, 56); // 对话框底部留出56dp的偏移
        layoutParams.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(layoutParams);
        // Touching outside the dialog closes it without a pick.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(dlgLayout);
    }
    
    private void loadPage(){
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume to the push and analytics SDKs, paired with the matching calls in
        // onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onBackPressed() {
        // The exit animation is set after super.onBackPressed finishes the activity, because
        // overridePendingTransition only applies to the transition just started or finished.
        super.onBackPressed();
        
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    /**
     * Opens PaperDetailActivity with the article id under the key Id. Both list clicks and
     * page-region taps come through here.
     */
    private void goDetail(String id) {
        Intent intent = new Intent(PaperActivity.this, PaperDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Id", id);
        intent.putExtras(bundle);
        
        PaperActivity.this.startActivity(intent);
        
        // Called right after startActivity so that the slide-in animation applies to this
        // transition.
        overridePendingTransition(R.anim.common_in_from_right, R.anim.common_out_to_left);
    }
    
    private void measureView(View child) {  
        ViewGroup.LayoutParams p = child.getLayoutParams();  
        if (p == null) {  
            p = new ViewGroup.LayoutParams(  
                    ViewGroup.LayoutParams.MATCH_PARENT,  
                    ViewGroup.LayoutParams.WRAP_CONTENT);  
        }  
  
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,  
                0 + 0, p.width);  
        int lpHeight = p.height;  
        int childHeightSpec;  
        if (lpHeight > 0) {  
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,  
                    View.MeasureSpec.EXACTLY);  
        } else {  
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,  
                    View.MeasureSpec.UNSPECIFIED);  
        }  
        child.measure(childWidthSpec, childHeightSpec);  
    }
}
