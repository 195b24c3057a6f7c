/*
 * Shows the issue for a given date of the chosen paper in two views: swipeable page images and a
 * flat article list. A tap in either view opens the detail screen for that article. initData maps
 * the "paper" extra to a numeric paperId and asks CacheUtil for the page-list JSON, which arrives
 * later as a message on the handle Handler. That handler fills the pages and articles fields and
 * then builds the list adapter, the ViewPager of HotImageView pages and the page label. The page
 * tab reveals the images and, once they are showing, opens a bottom dialog grid for jumping to a
 * page.
 */
package com.telvotra.smxdaily.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.PaperArticleAdapter;
import com.telvotra.smxdaily.adapter.PaperPageAdapter;
import com.telvotra.smxdaily.pojo.Page;
import com.telvotra.smxdaily.pojo.PageArticle;
import com.telvotra.smxdaily.pojo.PageArticlePicture;
import com.telvotra.smxdaily.pojo.PageCoords;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.CacheUtil;
import com.telvotra.smxdaily.utils.RomUtil;
import com.telvotra.smxdaily.utils.StatusBarUtil;
import com.telvotra.smxdaily.view.HotImageView;
import com.telvotra.smxdaily.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_page)
public class PageActivity extends FragmentActivity {

    /**
     * The views below are bound by x.view().inject in onCreate and stay null until that call.
     */
    @ViewInject(R.id.app_name)
    private TextView title;
    @ViewInject(R.id.paper_verticalpager)
    private ViewPager viewPager;
    @ViewInject(R.id.paper_tab_pdf)
    private RelativeLayout btnPage;
    @ViewInject(R.id.paper_tab_list)
    private RelativeLayout btnList;
    @ViewInject(R.id.listView)
    private XListView mListView;
    @ViewInject(R.id.news_content_layout)
    private LinearLayout news_content_layout;
    @ViewInject(R.id.paper_pdf_layout)
    private RelativeLayout paper_pdf_layout;
    @ViewInject(R.id.loading)
    private RelativeLayout loading;
    @ViewInject(R.id.pdf_select)
    private TextView selectNum;

    private LayoutInflater inflater;

    /**
     * Pages of the issue in server order, filled once by the GET_PAGE_LIST branch; its indexes
     * match the ViewPager's item positions and the picker grid's positions.
     */
    private ArrayList<Page> pages;
    /**
     * Every article of every page in JSON order; the list adapter later regroups them by page id.
     */
    private ArrayList<PageArticle> articles;
    /**
     * Parts of the page picker dialog, created once in initDialog and given a fresh adapter each
     * time the picker opens.
     */
    private LinearLayout dlgLayout;
    private Dialog dlg;
    private GridView gridView;

    private Activity mActivity;
    /**
     * GET_PAGE_LIST is handed to CacheUtil and SET_TOUCHIMAGE to each HotImageView; both share the
     * handler's switch with CacheUtil.FAILURE, so all three must be distinct constants.
     */
    private static final int GET_PAGE_LIST = 10010;
    private static final int SET_TOUCHIMAGE = 10011;

    /**
     * Set to 1, 2 or 3 by initData; sent in the request, passed on to the detail screen, and a
     * value of 3 turns on the page-number shift.
     */
    private int paperId = 1;
    /**
     * Checked by the picker's item listener; set to true just before the dialog is shown.
     */
    private boolean isClickBtnPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields, applies the @ContentView layout and wires the @Event
        // methods, so it has to come before anything touches those fields.
        x.view().inject(this);

        StatusBarUtil.setStatusBarColor(this,R.color.white);
        StatusBarUtil.StatusBarLightMode(this,RomUtil.getLightStatusBarAvailableRomType());

        inflater = getLayoutInflater();

        // The dialog and list are set up before initData starts the request whose result fills
        // them.
        initView();
        initData();

    }

    private void initView() {
        // Built once here and reused; btnPageClick only replaces the grid adapter.
        initDialog();

        // Hidden until the handler has articles to show, and pull-to-refresh and load-more are
        // turned off because the whole issue arrives in one response.
        mListView.setVisibility(View.GONE);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setRefreshTime(getString(R.string.updated_just_now));
    }

    private void initData() {
        // The intent must carry a "paper" extra, because a switch on a null String throws
        // NullPointerException.
        String paper_string = this.getIntent().getStringExtra("paper");
        // Two specific names map to 2 and 3, and any other name gives 1; for paperId 2 the text is
        // cleared, so the title and each article's paper field end up empty.
        switch (paper_string) {
            case "西部晨风":
                paperId = 2;
                paper_string = "";
                break;
            case "黄河时报":
                paperId = 3;
                break;
            default:
                paperId = 1;
                break;
        }

        // The "date" extra is appended to the query exactly as given.
        String date = this.getIntent().getStringExtra("date");
        title.setText(paper_string);

        pages = new ArrayList<Page>();
        articles = new ArrayList<PageArticle>();

        String baseurl = "http://m.news.example/index.php?m=api&c=paper&a=getPageList&paper=" + paperId + "&date=" + date;
        // The digest of the full URL goes to CacheUtil together with it, so each paper and date
        // pair gets its own digest.
        String url_md5 = BaseUtil.MD5(baseurl);

        // Asynchronous: the result comes back on handle with what GET_PAGE_LIST, or with
        // CacheUtil.FAILURE.
        CacheUtil.getJsonObject(this, handle, GET_PAGE_LIST, baseurl, url_md5, true);
    }

    @Event(R.id.paper_tab_list)
    private void btnListClick(View view) {
        // Switches to the article list without changing the pager's current page.
        paper_pdf_layout.setVisibility(View.GONE);
        news_content_layout.setVisibility(View.VISIBLE);
    }

    @Event(R.id.paper_tab_pdf)
    private void btnPageClick(View view) {

        // Until the page list has arrived there is nothing to show or pick, so the tap is ignored.
        if (pages.size() == 0) {
            return;
        }

        // A tap from the list view only reveals the page images; a tap while they are already
        // visible opens the picker.
        if (paper_pdf_layout.getVisibility() == View.GONE) {
            news_content_layout.setVisibility(View.GONE);
            paper_pdf_layout.setVisibility(View.VISIBLE);
        } else {

            dlgLayout.setBackgroundResource(R.drawable.paper_pagedialog_bg);

            gridView.setNumColumns(4);

            // One map per page under "ItemText", the key SimpleAdapter reads, added in pages order
            // so grid position i is pager position i.
            ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < pages.size(); i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                Page page = pages.get(i);
                // Codes must be numeric strings. For paperId 3, codes of 25 and up show 24 less:
                // code 25 becomes "1版" and code 30 becomes "6版", while code 24 stays "24版". Other
                // papers show the code unchanged.
                int num = Integer.parseInt(page.getCode());
                String paper_text = page.getCode() + "版";
                if (paperId == 3 && num >= 25) {
                    num = num - 24;
                    paper_text = num + "版";
                }
                item.put("ItemText", paper_text);
                items.add(item);
            }
            SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.dialog_select_pdf_item,
                    new String[] { "ItemText" }, new int[] { R.id.select_pdf_popup_text });
            gridView.setAdapter(adapter);
            isClickBtnPage = true;
            dlg.show();
        }

    }

    private void initDialog() {
        dlg = new Dialog(this, R.style.PaperTheme_DataSheet);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        dlgLayout = (LinearLayout) inflater.inflate(R.layout.dialog_select_pdf_layout, null);
        // Asks for a minimum width far beyond any screen so the sheet stretches across the whole
        // dialog window.
        dlgLayout.setMinimumWidth(10000);
        gridView = (GridView) dlgLayout.findViewById(R.id.select_pdf_gridview);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SimpleAdapter returns the HashMap built in btnPageClick for this position.
                @SuppressWarnings("unchecked")
                HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);

                String selected = item.get("ItemText");
                // Recomputes each page's label with the same rule as the grid; when one equals the
                // tapped label, the pager moves to the tapped grid position, which is the same
                // index because the grid lists pages in order.
                if (isClickBtnPage) {
                    for (int i = 0; i < pages.size(); i++) {
                        Page page = pages.get(i);
                        int num = Integer.parseInt(page.getCode());
                        String paper_text = page.getCode() + "版";
                        if (paperId == 3 && num >= 25) {
                            num = num - 24;
                            paper_text = num + "版";
                        }
                        if (selected.equals(paper_text)) {
                            viewPager.setCurrentItem(position);
                        }
                    }
                }
                // The dialog closes on every tap, whether or not a label matched.
                dlg.dismiss();
            }
        });

        Window dialogWindow = dlg.getWindow();
        // Anchors the sheet to the bottom edge with no horizontal offset.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.x = 0;
        lp.y = BaseUtil.dip2px(this, 56);//主界面Y轴偏移量
        lp.gravity = Gravity.BOTTOM;

        // Pushes the edited attributes to the dialog's window before its content is set.
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(dlgLayout);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and can update views directly.
     */
    final Handler handle = new Handler() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GET_PAGE_LIST:
                    // The key CacheUtil puts in msg.obj is looked up in CacheUtil.jsonMaps; when
                    // it is absent the failure is only logged and the loading view stays visible.
                    String url = (String) msg.obj;
                    if (!CacheUtil.jsonMaps.containsKey(url)) {
                        LogUtil.d("加载失败");
                    } else {
                        try {
                            JSONObject obj = CacheUtil.jsonMaps.get(url);

                            // When the response's "success" flag is false, its "msg" is shown in a
                            // toast and nothing is parsed.
                            if (!obj.getBoolean("success")) {
                                Toast.makeText(PageActivity.this, "加载数据时出错:" + obj.getString("msg"), Toast.LENGTH_SHORT).show();

                            } else {
                                JSONArray jsonArray = obj.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject pageJson = jsonArray.getJSONObject(i);
                                    Page page = new Page();
                                    // Page_PaperId becomes the page code that every page-number
                                    // label is derived from.
                                    page.setCode(pageJson.getString("Page_PaperId"));
                                    page.setHeight(pageJson.getInt("Page_PageHeight"));
                                    page.setWidth(pageJson.getInt("Page_PageWidth"));
                                    page.setId(pageJson.getInt("Page_Id"));
                                    page.setName(pageJson.getString("Page_PageName"));
                                    page.setPaper(pageJson.getString("Page_Paper"));
                                    page.setPdf(pageJson.getString("Page_Pdf"));
                                    page.setPicture(pageJson.getString("Page_Picture"));
                                    // The date starts as the current time, and the "T" separator
                                    // is replaced by a space to fit the pattern. If parsing fails,
                                    // the stack trace is printed and the current time is kept.
                                    Date date_ext = new Date();
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        date_ext = dateFormat.parse(pageJson.getString("Page_PageDate").replace("T", " "));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    page.setDate(date_ext.getTime());

                                    // Each article yields a PageArticle in the shared articles
                                    // list and a PageCoords for this page's image, linked by
                                    // article id.
                                    ArrayList<PageCoords> coords = new ArrayList<PageCoords>();
                                    JSONArray articleArray = pageJson.getJSONArray("articles");
                                    for (int j = 0; j < articleArray.length(); j++) {
                                        JSONObject articleJson = articleArray.getJSONObject(j);
                                        PageArticle article = new PageArticle();
                                        article.setId(articleJson.getInt("Page_ArticleId"));
                                        article.setTitle(articleJson.getString("Page_Title"));
                                        article.setPageId(articleJson.getInt("Page_PageId"));
                                        article.setPaper(title.getText().toString());
                                        try {
                                            // date_ext is reused, so an article whose date fails
                                            // to parse keeps the page's date or the previous
                                            // article's date.
                                            date_ext = dateFormat.parse(articleJson.getString("Page_Date").replace("T", " "));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        article.setDate(date_ext.getTime());

                                        ArrayList<PageArticlePicture> pictures = PageArticlePicture.getPicturesFromJson(articleJson.getString("Page_Picture"));
                                        article.setPictures(pictures);

                                        articles.add(article);
                                        PageCoords coord = new PageCoords();
                                        coord.setArticleId(article.getId());
                                        // Stores the coordinates twice: converted against this
                                        // page's width and height, and in their unconverted form.
                                        coord.setCoords(PageCoords.convertCoords(page.getWidth(), page.getHeight(), articleJson.getString("Coords")));
                                        coord.setOriCoords(PageCoords.convertOriCoords(articleJson.getString("Coords")));
                                        coords.add(coord);
                                    }

                                    page.setCoords(coords);
                                    pages.add(page);
                                }

                                // The list and its click listener are set up only when at least
                                // one article arrived; otherwise the list stays hidden behind the
                                // loading view.
                                if (articles.size() > 0) {

                                    ArrayList<PageArticle> listArray = new ArrayList<PageArticle>();

                                    // For each page in order, collects the articles whose pageId
                                    // matches and puts one header row before the first of them.
                                    // The header is added lazily, so pages with ids 5 and 6 where
                                    // only page 6 has articles produce just [header 6, its
                                    // articles].
                                    for (int i = 0; i < pages.size(); i++) {
                                        Page page = pages.get(i);
                                        PageArticle head = new PageArticle();
                                        head.setTitle(PaperArticleAdapter.HEAD_TITLE);
                                        head.setPageName(page.getName());
                                        int num = Integer.parseInt(page.getCode());
                                        if (paperId == 3 && num >= 25) {
                                            num = num - 24;
                                        }
                                        // Same page-number shift as the grid, with a "： " suffix
                                        // added after 版.
                                        head.setPaper(num + "版： ");
                                        boolean hasAdded = false;
                                        for (int j = 0; j < articles.size(); j++) {
                                            if (articles.get(j).getPageId() == page.getId()) {
                                                if (!hasAdded) {
                                                    listArray.add(head);
                                                    hasAdded = true;
                                                }
                                                listArray.add(articles.get(j));

                                            }
                                        }
                                    }
                                    loading.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                    LogUtil.d("article size:" + listArray.size());
                                    PaperArticleAdapter adapter = new PaperArticleAdapter(PageActivity.this, listArray);
                                    mListView.setAdapter(adapter);

                                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The row comes from the list's own adapter and its id
                                            // goes to goDetail as a string, the same path a touch
                                            // on a page image takes.
                                            PageArticle article = (PageArticle) parent.getAdapter().getItem(position);
                                            goDetail(article.getId() + "");
                                        }
                                    });
                                }
                                LogUtil.d(pages.size() + "");
                                if (pages.size() > 0) {
                                    // Starts at "1版"; onPageSelected replaces it with the selected
                                    // page's label.
                                    selectNum.setText(1 + "版");

                                    ArrayList<View> listViews = new ArrayList<>();
                                    // One inflated view per page in pages order, so ViewPager item
                                    // i shows pages.get(i).
                                    for (int i = 0; i < pages.size(); i++) {

                                        View item = getLayoutInflater().inflate(R.layout.inc_paper_img_item, null);
                                        HotImageView img = (HotImageView) item.findViewById(R.id.paper_img);
                                        ProgressBar progress = (ProgressBar) item.findViewById(R.id.paper_img_progress);
                                        // FIT_XY stretches the picture to the view's bounds, and
                                        // x.image() binds it to the view.
                                        ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                                        x.image().bind(img, pages.get(i).getPicture(), imageOptions);

                                        // Gives the image this page's article regions and the
                                        // handler with SET_TOUCHIMAGE, whose message obj the
                                        // handler reads as an article id string.
                                        img.setPageCoords(pages.get(i).getCoords());
                                        img.setHandler(handle, SET_TOUCHIMAGE);

                                        listViews.add(item);
                                    }

                                    PaperPageAdapter adapter = new PaperPageAdapter(PageActivity.this, listViews);
                                    viewPager.setAdapter(adapter);
                                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                        @Override
                                        public void onPageScrollStateChanged(int arg0) {

                                        }

                                        @Override
                                        public void onPageScrolled(int arg0, float arg1, int arg2) {

                                        }

                                        @Override
                                        public void onPageSelected(int arg0) {
                                            // Recomputes the label for the newly selected index
                                            // with the same shift used in the picker.
                                            Page page = pages.get(arg0);
                                            int num = Integer.parseInt(page.getCode());
                                            String text = page.getCode() + "版";
                                            if (paperId == 3 && num >= 25) {
                                                num = num - 24;
                                                text = num + "版";
                                            }
                                            selectNum.setText(text);
                                        }
                                    });

                                    // Opens on the first page.
                                    viewPager.setCurrentItem(0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A message from a page image carries the article id string in msg.obj.
                case SET_TOUCHIMAGE:
                    goDetail((String) msg.obj);
                    break;
                // CacheUtil reports a network failure; only a toast is shown and the loading view
                // is left as it is.
                case CacheUtil.FAILURE:
                    Toast.makeText(PageActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Event(R.id.app_back)
    public void clickBack(View view) {
        this.finish();
        // Plays the slide animations in the opposite direction to goDetail's.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void goDetail(String newsid) {
        // Passes the article id under "Id", the current paperId and isOld set to false, then plays
        // a right-to-left transition.
        Intent intent = new Intent(this, PaperDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("Id", newsid);
        b.putInt("paperId", paperId);
        b.putBoolean("isOld", false);
        intent.putExtras(b);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.common_in_from_right, R.anim.common_out_to_left);
    }
}
