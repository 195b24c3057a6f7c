/*
 * Splash screen that stays up for a set time, may show a server-configured ad, refreshes the
 * stored channel list, then opens MainActivity and finishes. An AlphaAnimation from full to full
 * opacity changes nothing on screen and serves only as a timer whose end calls redirectTo.
 * initData asks CacheHelper for two JSON documents, each keyed by the MD5 of its URL. Each result
 * reaches handler as a message whose what selects the branch and whose obj is the key into
 * CacheHelper.jsonMaps. The ad branch can lengthen the timer and reveal the skip button, and the
 * category branch rewrites the stored channels through ChannelManage.
 */
package com.telvotra.smxdaily.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.app.AppApplication;
import com.telvotra.smxdaily.bean.ChannelItem;
import com.telvotra.smxdaily.bean.ChannelManage;
import com.telvotra.smxdaily.helper.CacheHelper;
import com.telvotra.smxdaily.helper.configHelper;
import com.telvotra.smxdaily.tool.BaseTools;
import com.telvotra.smxdaily.tool.Options;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity {
    /**
     * The two message codes are passed to CacheHelper and switched on in handler to tell the ad
     * reply from the category reply.
     */
    private static final int GET_AD_DATA = 0;
    private static final int GET_CATAGORY_DATA = 1;
    /**
     * Root view that the timer animation runs on.
     */
    private View view;// 整个内容的view

    private ImageView imageAd;
    private ImageView btnSkip;

    private AlphaAnimation start_anima;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Splash time in milliseconds when no ad shows. adShowTime is the fallback when an ad lacks
     * its own showtime.
     */
    private int showTime = 3000;
    private int adShowTime = 6000;

    /**
     * Taken from the ad's allowSkip and only read once the ad image has loaded.
     */
    private boolean allowSkip = false;

    /**
     * Stays empty until an ad arrives; while empty, taps on the image do nothing.
     */
    private String linkUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = View.inflate(this, R.layout.welcome, null);
        setContentView(view);
        options = Options.getListOptions();

        // With pictures-without-Wi‑Fi turned off and no Wi‑Fi connection, the shared ImageLoader
        // instance is told not to download. The ad image can then come only from its cache.
        if (configHelper.getIsNoWifiShowPic(this) == false) {
            BaseTools.NetState enmuState = BaseTools.getNetState(this);
            if (enmuState != BaseTools.NetState.NET_WIFI) {
                imageLoader.denyNetworkDownloads(true);
            }
        }

        initView();
        initData();
    }

    private void initView() {
        imageAd = (ImageView) findViewById(R.id.ad_image);
        // Both views stay hidden until the ad data says there is something to show.
        imageAd.setVisibility(View.GONE);
        imageAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Opens the ad link in WebViewActivity, while the splash timer keeps running
                // underneath.
                if (!"".equals(linkUrl)) {
                    Intent intent = new Intent(Welcome.this, WebViewActivity.class);
                    intent.putExtra("title", "今日资讯");
                    intent.putExtra("url", linkUrl);

                    startActivity(intent);
                }
            }
        });

        btnSkip = (ImageView) findViewById(R.id.btn_skip);
        btnSkip.setVisibility(View.GONE);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                redirectTo();
            }
        });
    }

    private void initData() {

        // Equal start and end alpha make this a pure timer, with a 3000 ms default set just below.
        start_anima = new AlphaAnimation(1.0f, 1.0f);

        start_anima.setDuration(showTime);
        view.startAnimation(start_anima);
        start_anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                redirectTo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });

        String url = "http://m.dailynews.example/index.php?m=api&c=poster&a=get&spaceid=11";
        // The MD5 of the URL is the cache key, and handler gets the same string back in msg.obj.
        CacheHelper.getJsonObject(Welcome.this, handler, GET_AD_DATA, url, BaseTools.MD5(url), false);

        url = "http://m.dailynews.example/index.php?m=api&c=config&a=categorys";
        CacheHelper.getJsonObject(Welcome.this, handler, GET_CATAGORY_DATA, url, BaseTools.MD5(url), false);
    }

    /**
     * Finishing the splash keeps it out of the back stack, so back from MainActivity does not
     * return here.
     */
    private void redirectTo() {
        Intent start_intent = new Intent(getApplicationContext(),
                MainActivity.class);
        startActivity(start_intent);
        finish();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_AD_DATA:
                    String hashKeyWelcome = (String) msg.obj;
                    // No entry under the key means no data came back, so the ad stays hidden.
                    if (!CacheHelper.jsonMaps.containsKey(hashKeyWelcome)) {
                        imageAd.setVisibility(View.GONE);
                        btnSkip.setVisibility(View.GONE);
                        return;
                    }

                    try {
                        JSONObject jsonObjWelcome = CacheHelper.jsonMaps.get(hashKeyWelcome);
                        // An unsuccessful reply or an empty data array also leaves the ad hidden.
                        if (jsonObjWelcome.getBoolean("success") == false) {
                            imageAd.setVisibility(View.GONE);
                            btnSkip.setVisibility(View.GONE);
                        } else if (jsonObjWelcome.getJSONArray("data").length() == 0) {
                            imageAd.setVisibility(View.GONE);
                            btnSkip.setVisibility(View.GONE);
                        } else {
                            // Only the first poster and its first setting are used; an empty
                            // setting array shows nothing.
                            JSONObject posterObj = jsonObjWelcome.getJSONArray("data").getJSONObject(0);
                            if (posterObj.getJSONArray("setting").length() > 0) {
                                JSONObject adObj = posterObj.getJSONArray("setting").getJSONObject(0);
                                imageAd.setVisibility(View.VISIBLE);

                                try {
                                    // Converts showtime from seconds to milliseconds, so 5 becomes
                                    // 5000. If the key is missing or not an integer, the 6000
                                    // default stays. The separate try lets allowSkip still be
                                    // read.
                                    adShowTime = adObj.getInt("showtime") * 1000;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    allowSkip = adObj.getBoolean("allowSkip");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Re-times the running splash animation to the ad's length instead
                                // of the 3000 ms default.
                                start_anima.setDuration(adShowTime);

                                String url_image = adObj.getString("imageurl");
                                // Kept in a field for the image click handler set up in initView.
                                linkUrl = adObj.getString("linkurl");

                                imageLoader.displayImage(url_image, imageAd, options, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String arg0,
                                                                 View arg1) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String arg0,
                                                                View arg1, FailReason arg2) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String arg0,
                                                                  View arg1, Bitmap arg2) {

                                        // The skip button appears only after the image has
                                        // actually loaded and the ad allows skipping. A failed
                                        // load leaves it hidden.
                                        if (allowSkip) {
                                            btnSkip.setVisibility(View.VISIBLE);
                                        } else {
                                            btnSkip.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String arg0,
                                                                   View arg1) {
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_CATAGORY_DATA:
                    String hashKeyCatagory = (String) msg.obj;
                    if (CacheHelper.jsonMaps.containsKey(hashKeyCatagory)) {
                        try {
                            JSONObject jsonObjCatagory = CacheHelper.jsonMaps.get(hashKeyCatagory);
                            // Channels are rebuilt only from a successful reply with a non-empty
                            // data array.
                            if (jsonObjCatagory.getBoolean("success") && jsonObjCatagory.getJSONArray("data").length() != 0) {
                                JSONArray jsonArray = jsonObjCatagory.getJSONArray("data");
                                ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
                                ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    ChannelItem chi = new ChannelItem();
                                    chi.setId(item.getInt("id"));
                                    chi.setName(item.getString("name"));
                                    chi.setOrderId(item.getInt("order"));
                                    chi.setSelected(item.getInt("selected"));
                                    chi.setCode(item.getString("code"));

                                    // A selected value of 1 puts the channel in the user's list,
                                    // and any other value puts it in the other list.
                                    if (chi.selected.intValue() == 1) {
                                        userChannelList.add(chi);
                                    } else {
                                        otherChannelList.add(chi);
                                    }
                                }

                                // Stored channels are deleted first and then both lists are saved,
                                // so the server's list replaces the local one instead of merging
                                // with it.
                                if (userChannelList.size() > 0 || otherChannelList.size() > 0) {
                                    ChannelManage.getManage(AppApplication.getApp().getSQLHelper()).deleteAllChannel();
                                    ChannelManage.getManage(AppApplication.getApp().getSQLHelper()).saveUserChannel(userChannelList);
                                    ChannelManage.getManage(AppApplication.getApp().getSQLHelper()).saveOtherChannel(otherChannelList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // JPushInterface and MobclickAgent get onResume here, matched by onPause below.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }
}
