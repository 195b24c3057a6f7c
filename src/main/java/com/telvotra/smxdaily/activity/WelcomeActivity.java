/*
 * Splash screen that either asks for privacy consent or shows a timed ad before opening
 * MainActivity. A boolean stored through SPUtils under SP_IS_FIRST_ENTER_APP, which defaults to
 * true, decides which path runs. On the normal path, initData starts a fallback countdown and asks
 * CacheUtil for two JSON documents, a poster and the category list. Both requests report to one
 * Handler, which uses msg.what to tell them apart and reads the parsed result from
 * CacheUtil.jsonMaps. The poster message can replace the countdown with one whose length and skip
 * controls come from the server. The category message stores channels through ChannelUtil.
 * redirectTo is the single exit to MainActivity, reached from a countdown ending, either skip
 * control, or agreeing in the dialog.
 */
package com.telvotra.smxdaily.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.pojo.ChannelItem;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.CacheUtil;
import com.telvotra.smxdaily.utils.ChannelUtil;
import com.telvotra.smxdaily.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
    启动
 */
@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends Activity {
    @ViewInject(R.id.ad_image)
    private ImageView imageAd;

    @ViewInject(R.id.btn_skip)
    private ImageView btnSkip;

    @ViewInject(R.id.btn_text_skip)
    private TextView btnTextSkip;

    /**
     * These two codes are sent as msg.what so that the shared Handler can tell the poster reply
     * from the category reply.
     */
    private static final int GET_AD_DATA = 0;
    private static final int GET_CATAGORY_DATA = 1;
    private int showTime = 3000; //毫秒
    /**
     * Measured in milliseconds. The server's showtime overwrites it in seconds times 1000, so
     * showtime 5 gives 5000. If that key is missing or unreadable, the 3000 default stays.
     */
    private int adShowTime=3000;
    /**
     * Starts as false, so both skip controls are hidden for a shown ad unless the server
     * explicitly sends allowSkip true.
     */
    private boolean allowSkip = false;
    /**
     * An empty string means the ad has no target, and a tap on the image does nothing.
     */
    private String linkUrl="";
    /**
     * Holds the countdown that is currently live. The poster handler may replace it, and
     * redirectTo cancels it. It stays null on the first-launch path, because initData never runs
     * there.
     */
    private CountDownTimer countDownTimer=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initView();
        // On first launch no countdown starts and no data is requested, so the only way on to
        // MainActivity is the dialog's agree button.
        if (isFirstEnterApp(this)) {
            startDialog(this);
            // The flag is cleared as soon as the dialog opens. Cancel and the two policy links set
            // it back to true; agreeing clears it again, so only a launch left without agreeing
            // shows the dialog next time.
            saveFirstEnterApp(this);
        } else {
            initData();
        }
    }

    /**
     * The ad image stays hidden until poster data actually arrives, so a slow or missing reply
     * shows no empty image.
     */
    private void initView(){
        //默认不显示广告
        imageAd.setVisibility(View.GONE);
    }

    /**
     * Sets up the fallback countdown: after adShowTime (3000 ms by default) onFinish redirects.
     * Its ticks every 1000 ms do nothing. Starting it at once means the splash leaves after about
     * 3 s even if the Handler never receives a poster message.
     */
    private void initData() {
        //设置广告时间
        this.countDownTimer=new CountDownTimer(adShowTime,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                redirectTo();
            }
        };
        this.countDownTimer.start();

        // Created on the main thread in onCreate, so its messages are handled there and may touch
        // the views directly.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GET_AD_DATA:
                        String url1=(String)msg.obj;
                        // The default timer runs since initData; each path below restarts it or
                        // replaces it, so it stops here and only one countdown runs.
                        WelcomeActivity.this.countDownTimer.cancel();

                        // With no cached poster reply, all ad views are hidden. cancel followed by
                        // start restarts the fallback from its full duration.
                        if (!CacheUtil.jsonMaps.containsKey(url1)) {
                            imageAd.setVisibility(View.GONE);
                            btnSkip.setVisibility(View.GONE);
                            btnTextSkip.setVisibility(View.GONE);
                            WelcomeActivity.this.countDownTimer.start();
                            return;
                        }else {

                            try {
                                JSONObject json = CacheUtil.jsonMaps.get(url1);
                                if (json.getBoolean("success")) {
                                    // An empty data array hides the image and the text skip
                                    // control only; btnSkip keeps its layout visibility.
                                    if (json.getJSONArray("data").length() == 0) {
                                        imageAd.setVisibility(View.GONE);
                                        btnTextSkip.setVisibility(View.GONE);
                                        WelcomeActivity.this.countDownTimer.start();
                                        return;
                                    } else {
                                        // Only the first poster and its first setting are used;
                                        // any further entries are ignored.
                                        JSONObject obj = json.getJSONArray("data").getJSONObject(0);
                                        // When the setting array is empty, the image stays hidden
                                        // and control falls to the restart at the end of this
                                        // branch, which restarts the fallback countdown.
                                        if (obj.getJSONArray("setting").length() > 0) {
                                            JSONObject objSet = obj.getJSONArray("setting").getJSONObject(0);
                                            imageAd.setVisibility(View.VISIBLE);
                                            //设置广告显示时间
                                            try {
                                                // The multiplication uses the previous adShowTime as
                                                // the fallback whenever getInt throws, so a missing
                                                // showtime keeps the ad on screen for 3 s.
                                                adShowTime=objSet.getInt("showtime")*1000;
                                            }catch (Exception ex){
                                                ex.printStackTrace();
                                            }

                                            try {
                                                allowSkip = objSet.getBoolean("allowSkip");
                                            }catch (Exception ex){
                                                ex.printStackTrace();
                                            }
                                            if (!allowSkip) {
                                                btnSkip.setVisibility(View.GONE);
                                                btnTextSkip.setVisibility(View.GONE);
                                            }
                                            //链接url
                                            linkUrl=objSet.getString("linkurl");
                                            //显示图片
                                            x.image().bind(imageAd, objSet.getString("imageurl"));
                                            //设置广告时间
                                            WelcomeActivity.this.countDownTimer=new CountDownTimer(adShowTime,1000) {
                                                // This replacement timer has the server's duration,
                                                // so a showtime of 5 keeps the ad for 5000 ms before
                                                // the redirect.
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    // The label shows the remaining whole seconds by
                                                    // integer division. For example, 4999 ms left shows
                                                    // 4 and 999 ms left shows 0.
                                                    btnTextSkip.setText("跳过 "+millisUntilFinished/1000);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    redirectTo();
                                                }
                                            };
                                            // The old timer was cancelled on entry to this case,
                                            // so assigning the field here leaves only this
                                            // countdown running.
                                            WelcomeActivity.this.countDownTimer.start();
                                        }
                                    }
                                } else {
                                    imageAd.setVisibility(View.GONE);
                                    btnTextSkip.setVisibility(View.GONE);
                                    WelcomeActivity.this.countDownTimer.start();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                WelcomeActivity.this.countDownTimer.start();
                            }
                            // This branch is reached after a shown ad, after an empty setting
                            // array, or after a JSONException. Cancelling and then starting makes
                            // whichever timer the field holds begin again from its full length.
                            WelcomeActivity.this.countDownTimer.cancel();
                            WelcomeActivity.this.countDownTimer.start();
                        }
                        break;

                    case GET_CATAGORY_DATA:
                        String url2=(String)msg.obj;
                        // A missing category reply is ignored. The redirect relies only on the
                        // countdown, so category problems never delay leaving the splash.
                        if (CacheUtil.jsonMaps.containsKey(url2)) {
                            try {
                                JSONObject json = CacheUtil.jsonMaps.get(url2);
                                if (json.getBoolean("success")) {
                                    if (json.getJSONArray("data").length() == 0) {
                                        return;
                                    } else {
                                        JSONArray jsonArray = json.getJSONArray("data");
                                        List<ChannelItem> channelList = new ArrayList<ChannelItem>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject tempObj = jsonArray.getJSONObject(i);
                                            ChannelItem channel = new ChannelItem();
                                            // Each entry needs id, name, order, selected and code.
                                            // Any missing key throws, which drops the whole list,
                                            // so ChannelUtil keeps its earlier channels.
                                            channel.setId(tempObj.getInt("id"));
                                            channel.setName(tempObj.getString("name"));
                                            channel.setOrderId(tempObj.getInt("order"));
                                            channel.setSelected(tempObj.getInt("selected"));
                                            channel.setCode(tempObj.getString("code"));
                                            channelList.add(channel);
                                        }
                                        if (channelList.size() > 0) {
                                            System.out.println(channelList);
                                            // The application context is passed so that the stored
                                            // channel list does not hold a reference to this
                                            // short-lived activity.
                                            ChannelUtil.setChannelItems(getApplicationContext(), channelList);
                                        }
                                    }
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };


        //获取广告数据
        String url1="http://m.portal.example/index.php?m=api&c=poster&a=get&spaceid=11";
        // The MD5 of the URL is passed to CacheUtil as a separate argument alongside the raw URL.
        url1= BaseUtil.MD5(url1);
        CacheUtil.getJsonObject(this,handler,GET_AD_DATA,"http://m.portal.example/index.php?m=api&c=poster&a=get&spaceid=11",url1,false);

        //调用栏目数据，以更新
        String url2="http://m.portal.example/index.php?m=api&c=config&a=categorys";
        url2=BaseUtil.MD5(url2);
        CacheUtil.getJsonObject(this,handler,GET_CATAGORY_DATA,"http://m.portal.example/index.php?m=api&c=config&a=categorys",url2,true);
    }

    /**
     * Opening the link does not stop the countdown. When it ends, redirectTo still starts
     * MainActivity and finishes the splash while the web page is open.
     */
    @Event(type=View.OnClickListener.class , value = R.id.ad_image)
    private void imageAdOnClick(View view){
        if(!"".equals(linkUrl)) {
            //打开网页
            Intent i = new Intent(WelcomeActivity.this, WebViewActivity.class);
            i.putExtra("title", "本地资讯");
            i.putExtra("url", linkUrl);
            startActivity(i);
        }
    }

    @Event(value = R.id.btn_text_skip)
    private void textAdOnClick(View view){
        redirectTo();
    }

    @Event(value = R.id.btn_skip)
    private void btnSkipOnClick(View view){
        redirectTo();
    }

    /**
     * finish() removes the welcome screen so Back does not return to it; the countdown stops, so
     * a skip opens MainActivity only once.
     */
    private void redirectTo(){
        // The null check covers the first-launch path, where enterApp calls redirectTo without
        // initData ever having created a timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";

    /**
     * @param context
     * @return Boolean
     * @Title: isFirstEnterApp
     * @Description: 是否第一次进入App
     */
    public static boolean isFirstEnterApp(Context context) {
        // A missing key returns the default true, so a fresh install counts as a first entry. The
        // stored Object is cast to boolean.
        return (boolean) SPUtils.get(context, SP_IS_FIRST_ENTER_APP, true);
    }

    /**
     * @param context
     * @return void
     * @Title: saveFirstEnterApp
     * @Description: 已经弹出过用户隐私协议，标记为false
     */
    public static void saveFirstEnterApp(Context context) {
        SPUtils.put(context, SP_IS_FIRST_ENTER_APP, false);
    }
    /**
     * startDialog assigns this field, and enterApp and startFinish use it. Those two methods are
     * only wired to the dialog's own buttons, so they run only after startDialog.
     */
    AlertDialog dialog;
    private void startDialog(final Context context) {
        // The dialog is shown before its window is styled, and then made non-cancelable, so Back
        // and outside taps do nothing. Only agree or cancel closes it.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_privacy);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning the flags field replaces every existing window flag with only
            // FLAG_DIM_BEHIND, and a dimAmount of 0.5 darkens the screen behind to half.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            TextView tvContent = window.findViewById(R.id.tv_1);

            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);
            tvCancel.setOnClickListener(v -> {
                startFinish(context);
            });
            tvAgree.setOnClickListener(v -> {
                enterApp();
            });
            String content = "请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，。包括但不限于：为了向您提供新闻资讯、天气预报、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息。您可以在“设置”中查看、变更、删除个人信息并管理您的授权。您可阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";

            // This plain text is immediately replaced by the spannable version set below.
            tvContent.setText(content);

            // The two clickable spans cover character offsets 118 to 123 and 125 to 130 of
            // content, since the end index is exclusive. Any edit to the text shifts these ranges,
            // and they must stay within its length.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(content);
            // 协议部分文字可点击
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context,WebViewActivity.class);
                    intent.putExtra("title", "本地资讯");
                    intent.putExtra("url", "http://www.portal.example/client/license.htm");
                    context.startActivity(intent);
                    SPUtils.put(context, SP_IS_FIRST_ENTER_APP, true);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文字颜色
                    ds.setColor(context.getResources().getColor(R.color.blue));
                    // 去掉下划线
                    ds.setUnderlineText(false);
                }
            }, 118, 124, 0);
            // 隐私部分文字可点击
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Toast.makeText(context, "正在检查更新...", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(context,WebViewActivity.class);
                    intent.putExtra("title", "本地资讯");
                    intent.putExtra("url", "http://www.portal.example/client/privacy.htm");
                    context.startActivity(intent);
                    SPUtils.put(context, SP_IS_FIRST_ENTER_APP, true);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置文字颜色
                    ds.setColor(context.getResources().getColor(R.color.blue));
                    // 去掉下划线
                    ds.setUnderlineText(false);
                }
            }, 125, 131, 0);

            // A ClickableSpan only receives taps when the TextView has LinkMovementMethod.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            // SPANNABLE keeps the spans attached, so both links keep their color and clicks.
            tvContent.setText(ssb, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Cancelling the dialog before redirectTo means finish() does not leave a dialog attached to
     * the closed window.
     */
    private void enterApp() {
        // Agreeing stores the flag as false, so later launches skip the dialog.
        saveFirstEnterApp(this);
        dialog.cancel();
        redirectTo();
    }
    /**
     * Stores true and closes the splash without opening MainActivity, so the next launch shows the
     * consent dialog again.
     */
    private void startFinish(Context context) {
        SPUtils.put(context, SP_IS_FIRST_ENTER_APP, true);
        dialog.cancel();
        finish();
    }
}
