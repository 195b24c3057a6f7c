/*
 * Shows the pictures of one news article in a swipeable pager, with a title, page counter and
 * description overlay, and lets the user share the picture on screen. onCreate runs initView,
 * initData and initViewPager in that order. The views must exist before initData writes the title
 * and counter, and the Article from the "news" extra must be set before initViewPager builds one
 * page per Picture. initData also asks CacheUtil for the article JSON; the handler later gets the
 * cache key, reads the article content and fills the description under the current picture. Page
 * changes and the share button read the same newsEntity and the pager's current item.
 */
package com.telvotra.smxdaily.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.ImageShowAdapter;
import com.telvotra.smxdaily.pojo.Article;
import com.telvotra.smxdaily.pojo.Picture;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.CacheUtil;
import com.telvotra.smxdaily.utils.ConfigUtil;
import com.telvotra.smxdaily.tool.Options;
import com.telvotra.smxdaily.view.imageshow.TouchImageView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class ImageShowActivity extends BaseActivity {

    /**
     * The what code CacheUtil is given, and that the handler matches, for the article JSON. It
     * must stay distinct from 999, which shows the network-failure toast.
     */
    private final static int GET_PICTURE_DATA = 0;

    /**
     * True while the title, counter and description are visible; each click on the pager flips it
     * and hides or shows all three together.
     */
    private boolean isShowText = true;
    /**
     * Display options shared by every page's image load, set in onCreate before any load starts.
     */
    private DisplayImageOptions options;

    private ImageView download;
    private ImageShowAdapter mAdapter;
    private ViewPager image_pager;
    private TextView newsTitle;
    private TextView newsDescription;
    private TextView page_number;

    private ImageView btnBack;
    private ImageView btnShare;

    /**
     * Shared loader singleton; the network-deny flag set in onCreate applies to it for every page
     * loaded here.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The article passed in the "news" extra. If the extra is missing it stays null, and then the
     * page listener, the share button and the pager setup do nothing.
     */
    private Article newsEntity;
    /**
     * Share controller that Options.setShare configures before each openShare call.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_imageshow);

        options = Options.getListOptions();

        // Off Wi-Fi, only show cached images unless the user allows downloads
        if (!ConfigUtil.getIsNoWifiShowPic(this)) {
            BaseUtil.NetState net = BaseUtil.getNetState(this);
            if (net != BaseUtil.NetState.NET_WIFI) {
                // Set before initViewPager starts any displayImage call, so no page load in this
                // activity fetches from the network.
                imageLoader.denyNetworkDownloads(true);
            }
        }

        // Order matters: initData writes to views that initView looks up, and initViewPager reads
        // the Article that initData sets.
        initView();
        initData();
        initViewPager();
    }

    private void initView() {

        btnBack = (ImageView) findViewById(R.id.item_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        newsTitle = (TextView) findViewById(R.id.item_title);
        newsDescription = (TextView) findViewById(R.id.item_description);
        // Lets a long description scroll inside its TextView instead of being cut off.
        newsDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        page_number = (TextView) findViewById(R.id.page_number);
        download = (ImageView) findViewById(R.id.download);
        image_pager = (ViewPager) findViewById(R.id.image_pager);
        image_pager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowText) {
                    newsTitle.setVisibility(View.GONE);
                    page_number.setVisibility(View.GONE);
                    newsDescription.setVisibility(View.GONE);
                } else {
                    newsTitle.setVisibility(View.VISIBLE);
                    page_number.setVisibility(View.VISIBLE);
                    newsDescription.setVisibility(View.VISIBLE);
                }
                isShowText = !isShowText;
            }
        });
        image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i2) {}
            @Override public void onPageScrollStateChanged(int i) {}
            // Position is zero-based. With five pictures, selecting position 2 shows "3/5" and the
            // third picture's description, followed by a blank line and the abstract.
            @Override public void onPageSelected(int position) {
                if (newsEntity != null) {
                    page_number.setText((position + 1) + "/" + newsEntity.getPictures().size());
                    newsDescription.setText(newsEntity.getPictures().get(position).getDescription() + "\n\n" + newsEntity.getNewsAbstract());
                }
            }
        });

        btnShare = (ImageView) findViewById(R.id.item_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsEntity != null) {
                    String url = "http://www.dailynews.example/index.php?m=api&c=article&a=show&id=" + newsEntity.getId() + "&catid=" + newsEntity.getNewsCategoryId() + "&fromway=android";
                    // Shares the picture on the current page; news without pictures shares the
                    // app icon, as an article without a thumbnail does.
                    UMImage img = newsEntity.getPictures().isEmpty() ? new UMImage(ImageShowActivity.this, android.R.drawable.sym_def_app_icon)
                            : new UMImage(ImageShowActivity.this, newsEntity.getPictures().get(image_pager.getCurrentItem()).getUrl());

                    Options.setShare(ImageShowActivity.this, mController, newsEntity.getTitle(), url, newsEntity.getNewsAbstract(), img);
                    mController.openShare(ImageShowActivity.this, false);
                }
            }
        });
    }

    private void initData() {

        try {
            // A missing extra yields null. A value of another type throws ClassCastException,
            // which the catch below turns into a toast and finish.
            newsEntity = (Article) getIntent().getSerializableExtra("news");

            if (newsEntity != null && !BaseUtil.isEmptyStr(newsEntity.getSource_url())) {
                // Only picture-model articles request the JSON; if getModel() returns null this
                // throws and the catch ends the activity.
                if (newsEntity.getModel().equals("picture")) {
                    // The counter starts at the first page, for example "1/4" for four pictures.
                    page_number.setText("1/" + newsEntity.getPictures().size());
                    String _title = newsEntity.getTitle();
                    newsTitle.setText(_title);
                    LogUtil.d(_title);
                    // The cache key is the MD5 of source_url. The handler later receives that key
                    // in msg.obj and looks it up in CacheUtil.jsonMaps.
                    CacheUtil.getJsonObject(this, handler, GET_PICTURE_DATA, newsEntity.getSource_url(), BaseUtil.MD5(newsEntity.getSource_url()), false);
                }
            }

        } catch (Exception e) {
            // Any exception while reading the extra or starting the request ends here: a short
            // toast is shown, then the activity closes.
            Toast.makeText(this, "参数错误" , Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initViewPager() {
        // Builds nothing when there are no pictures, leaving the pager without an adapter.
        if (newsEntity != null && newsEntity.getPictures() != null && newsEntity.getPictures().size() != 0) {
            ArrayList<View> views = new ArrayList<View>();

            // One inflated page per Picture, in list order, so the page index equals the index
            // into getPictures() that the counter, the description and sharing use.
            for (Picture picture : newsEntity.getPictures()) {
                View view = getLayoutInflater().inflate(R.layout.details_imageshow_item2, null);
                TouchImageView touchImageView = (TouchImageView) view.findViewById(R.id.full_image);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.newslist_progressbar);
                final ImageView imgLoading = (ImageView) view.findViewById(R.id.detail_loading);

                // Each page's listener captures its own progress bar and loading image. They
                // appear when loading starts and hide on failure, completion or cancel.
                imageLoader.displayImage(picture.getUrl(), touchImageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                        imgLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        imgLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                        imgLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        progressBar.setVisibility(View.GONE);
                        imgLoading.setVisibility(View.GONE);
                    }
                });

                views.add(view);
            }

            // The adapter receives the prebuilt page views, not the Picture list.
            ImageShowAdapter adapter = new ImageShowAdapter(this, views);
            image_pager.setAdapter(adapter);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case GET_PICTURE_DATA:
                    String hashKey = (String) msg.obj;
                    // A key that is missing from the map is ignored without any message.
                    if (CacheUtil.jsonMaps.containsKey(hashKey)) {
                        try {
                            JSONObject jsonObject = CacheUtil.jsonMaps.get(hashKey);
                            // Only a true success flag updates the overlay. A missing key or a
                            // wrong type throws JSONException, which is only logged.
                            if (jsonObject.getBoolean("success")) {
                                JSONObject article = jsonObject.getJSONObject("data");
                                // The overlay follows the picture shown, also when the user has
                                // already paged ahead.
                                page_number.setText((image_pager.getCurrentItem() + 1) + "/" + newsEntity.getPictures().size());
                                newsTitle.setText(newsEntity.getTitle());
                                // The stripped content replaces the abstract on the shared
                                // Article, so later page changes and the share text use it too.
                                newsEntity.setNewsAbstract(BaseUtil.stripTag(article.getString("content")));
                                // Guards the get below, which would throw on an empty list.
                                if (!newsEntity.getPictures().isEmpty()) {
                                    newsDescription.setText(newsEntity.getPictures().get(image_pager.getCurrentItem()).getDescription() + "\n\n" + newsEntity.getNewsAbstract());
                                }
                            }
                        } catch (JSONException j) {
                            j.printStackTrace();
                        }
                    }
                    break;
                case CacheUtil.FAILURE:
                    Toast.makeText(ImageShowActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super, so the closing screen slides in from the left and out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
