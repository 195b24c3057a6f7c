/*
 * Shows one news article in a WebView and sets up its share content and font-size buttons.
 * onCreate reads the Article passed in the intent, binds the views, configures the WebView, then
 * asks CacheUtil for the article JSON keyed by the MD5 of its source URL. The result arrives as a
 * message to handler, which builds the public article page URL, passes title, description and
 * thumbnail to Options.setShare, loads the page, and requests a fresh copy when the cached entry
 * has expired. When a page finishes loading, MyWebViewClient injects script that sends image taps
 * through JavascriptInterface, which opens ImageShowActivity with every image URL on the page.
 */
package com.telvotra.smxdaily.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.pojo.Article;
import com.telvotra.smxdaily.pojo.Picture;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.CacheUtil;
import com.telvotra.smxdaily.utils.ConfigUtil;
import com.telvotra.smxdaily.utils.WebViewUtil;
import com.telvotra.smxdaily.tool.DateTools;
import com.telvotra.smxdaily.tool.Options;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * 查看详细新闻类
 * 
 */
@SuppressLint("JavascriptInterface") public class DetailsActivity extends BaseActivity {
	/**
	 * Message code for article results. It must differ from CacheUtil.FAILURE because both are
	 * cases of the same switch in handler.
	 */
	private static final int GET_WEB_CONTENT = 0x00;

	private static final String TAG = "DetailsActivity";

	/**
	 * Article API URL taken from the intent. Its MD5 is also the cache key for every CacheUtil
	 * call.
	 */
	private String news_url; // 新闻链接
	private String news_title; // 新闻标题
	@SuppressWarnings("unused")
	private String news_source; // 新闻来源
	/**
	 * Set by getData in MM-dd HH:mm:ss form, so no year appears.
	 */
	private String news_date; // 新闻发表日期

	/**
	 * Assigned in initWebView, which onCreate runs before the cache request and before the font
	 * size is applied.
	 */
	WebView webView; // 承载WebView
	private FrameLayout customview_layout;
	private Article news;

	private ProgressBar progressBar;

	private TextView title;

	private TextView action_comment_count;

	/**
	 * Font level, kept within 0..4 by the two buttons. The value 3 only holds until onCreate reads
	 * the saved level from ConfigUtil.
	 */
	private int fontSize = 3;

	/**
	 * Share controller that Options.setShare or loadWeb fills and the share button opens.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Created on the main thread, so messages are handled there. msg.obj must be the cache key
	 * string so the JSON can be read from CacheUtil.jsonMaps; a key that is not in the map leaves
	 * the screen as it is.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_WEB_CONTENT:
				try {
					String hashKey = (String) msg.obj;
					if (CacheUtil.jsonMaps.containsKey(hashKey)) {
						final JSONObject result = CacheUtil.jsonMaps.get(hashKey);
						// A false success flag means the server refused the article. Its msg is
						// shown and the activity closes.
						if (result.getBoolean("success")) {
							JSONObject tmp = result.getJSONObject("data");
							// Builds the public article page from catid and id; for example, catid
							// 5 and id 12 end in &catid=5&id=12&fromway=android. The WebView shows
							// this page, not the JSON, and it is also the shared link.
							String _newsUrl = "http://www.news.example/index.php?m=api&c=article&a=show&catid=" + tmp.getString("catid") + "&id=" + tmp.getString("id") + "&fromway=android";
							String _newsTitle = tmp.getString("title");
							// The full content with tags stripped is the fallback description. A
							// non-empty description field replaces it.
							String _newsDesc = BaseUtil.stripTag(tmp.getString("content"));
							if (!BaseUtil.isEmptyStr(tmp.getString("description"))) {
								_newsDesc = BaseUtil.stripTag(tmp.getString("description"));
							}
							UMImage _newsImage;
							// Without a thumbnail, the platform's default app icon becomes the
							// share image.
							if (!BaseUtil.isEmptyStr(tmp.getString("thumb"))) {
								_newsImage = new UMImage(DetailsActivity.this, tmp.getString("thumb"));
							} else {
								_newsImage = new UMImage(DetailsActivity.this, android.R.drawable.sym_def_app_icon);
							}
							// set share content
							Options.setShare(DetailsActivity.this, mController, _newsTitle, _newsUrl, _newsDesc, _newsImage);
							// Reset before loadUrl so MyWebChromeClient's updates start from zero.
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(0);
							webView.loadUrl(_newsUrl);
							// 如果过期刷新
							if (CacheUtil.cacheIsExpiry(DetailsActivity.this, BaseUtil.MD5(news_url))) {
								CacheUtil.getJsonObject(DetailsActivity.this, handler, GET_WEB_CONTENT, news_url, BaseUtil.MD5(news_url), true);
							}
						} else {
							Toast.makeText(DetailsActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
							DetailsActivity.this.finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
					Toast.makeText(DetailsActivity.this, "文章加载失败", Toast.LENGTH_SHORT).show();
				}

				break;
			// CacheUtil's failure code; only a toast is shown.
			case CacheUtil.FAILURE:
				Toast.makeText(DetailsActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Order matters here. getData sets news and news_url, which initView and initWebView read, and
	 * webView must exist before the cache request and the font size use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		setNeedBackGesture(true);

		getData();// 得到传递过来的数据
		initView();

		initWebView();

		loadWebFromCache();

		fontSize = ConfigUtil.getFontSize(this);
		WebViewUtil.setWebViewFontSize(webView, fontSize);
	}

	/**
	 * Binds the header views and wires the share and font buttons. It needs news from getData for
	 * the comment count.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);
		customview_layout = (FrameLayout) findViewById(R.id.customview_layout);
		action_comment_count = (TextView) findViewById(R.id.action_comment_count);

		progressBar.setVisibility(View.VISIBLE);// 进度条可见
		action_comment_count.setText(String.valueOf(news.getCommentNum()));
		// 分享
		ImageView news_content_share = (ImageView) findViewById(R.id.news_content_share);
		news_content_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.openShare(DetailsActivity.this, false);
			}
		});

		ImageView btnFontLarger = (ImageView) findViewById(R.id.btn_detail_font_larger);
		btnFontLarger.setVisibility(View.VISIBLE);
		btnFontLarger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zoom support, which initWebView turned off, is turned on before the size
				// changes.
				webView.getSettings().setSupportZoom(true);
				// Steps up one level with a cap at 4, so 4 + 1 = 5 becomes 4. The level is applied
				// now and saved, so onCreate restores it for later articles.
				fontSize++;
				if (fontSize > 4)
					fontSize = 4;
				WebViewUtil.setWebViewFontSize(webView, fontSize);
				ConfigUtil.setFontSize(DetailsActivity.this, fontSize);
			}
		});

		ImageView btnFontSmall = (ImageView) findViewById(R.id.btn_detail_font_small);
		btnFontSmall.setVisibility(View.VISIBLE);
		btnFontSmall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.getSettings().setSupportZoom(true);
				// Steps down one level with a floor at 0, then applies and saves it in the same
				// way as the larger button.
				fontSize--;
				if (fontSize < 0)
					fontSize = 0;
				WebViewUtil.setWebViewFontSize(webView, fontSize);
				ConfigUtil.setFontSize(DetailsActivity.this, fontSize);
			}
		});
	}

	/*
	 * 得到从上一个activity传过来的数据
	 */
	private void getData() {
		// Precondition: the intent must carry a serialized Article under "news". If the extra is
		// missing, the calls below throw NullPointerException.
		news = (Article) getIntent().getSerializableExtra("news"); // 得到从上一个activity传递过来的新闻对象

		news_url = news.getSource_url();
		news_title = news.getTitle();
		news_source = news.getSource();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		news_date = sdf.format(news.getPublishTime());
	}

	/*
	 * WebView的初始化
	 */
	private void initWebView() {
		webView = (WebView) findViewById(R.id.wb_details);

		// 设置WebView的布局参数
		@SuppressWarnings("unused")
		ViewGroup.LayoutParams wb_layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// With an empty URL, the WebView keeps its default settings and gets no clients and no
		// script bridge.
		if (!TextUtils.isEmpty(news_url)) {
			// 缺省的WebView设置
			WebSettings settings = webView.getSettings();

			// JavaScript is needed for the image-click script that onPageFinished injects.
			settings.setJavaScriptEnabled(true);

			// +----设置自适应屏幕，关闭缩放----
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);

			webView.setBackgroundResource(R.color.transparent);
			// The imagelistner bridge, which the injected script calls, is registered only on API
			// 17 and later. On older versions, image taps have no Java side to reach.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(new JavascriptInterface(getApplicationContext()), "imagelistner");
			}

			webView.setWebChromeClient(new MyWebChromeClient());
			webView.setWebViewClient(new MyWebViewClient());
		}
	}

	/**
	 * Bridge exposed to page script. Methods carrying the JavascriptInterface annotation can be
	 * called from JavaScript, and WebView runs them on a background thread rather than the main
	 * thread.
	 */
	public class JavascriptInterface {
		private Context context;

		/**
		 * Receives the application context, which is why openImage must add
		 * FLAG_ACTIVITY_NEW_TASK.
		 */
		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			// img is the comma-joined list built by the injected script, which ends with a comma.
			// split drops the trailing empty piece, so "a.jpg,b.jpg," gives two URLs.
			String[] imgs = img.split(",");
			ArrayList<Picture> pictures = new ArrayList<Picture>();
			for (String url : imgs) {
				Picture picture = new Picture();
				picture.setUrl(url);
				picture.setDescription("");
				pictures.add(picture);
			}
			// Wraps the pictures in a picture-model Article with this article's title and URL.
			// ImageShowActivity receives it under the same "news" extra used for articles.
			Article article = new Article();
			article.setModel("picture");
			article.setTitle(news_title);
			article.setSource_url(news_url);
			article.setPictures(pictures);

			Intent intent = new Intent();
			intent.putExtra("news", article);
			intent.setClass(context, ImageShowActivity.class);
			// Needed because context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Sets the slide-right exit animation right after super finishes the activity, which is when
	 * the transition takes effect.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 从缓存里加载网页
	 */
	private void loadWebFromCache() {
		// Passes false where the expiry refresh passes true. The result reaches handler as
		// GET_WEB_CONTENT with the MD5 key.
		CacheUtil.getJsonObject(this, handler, GET_WEB_CONTENT, news_url, BaseUtil.MD5(news_url), false);
	}

	/**
	 * 从网络拉去网页
	 */
	private void loadWeb() {
		Log.d(TAG, news_url);
		Log.d(TAG, news_url);
		progressBar.setProgress(0);
		x.http().get(new RequestParams(news_url), new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String responseInfo) {
				try {
					JSONObject result = new JSONObject(responseInfo);
					if (result.getBoolean("success")) {
						JSONObject tmp = result.getJSONObject("data");
						String _newsUrl = "http://www.news.example/index.php?a=show&catid=" + tmp.getString("catid") + "&id=" + tmp.getString("id") + "&fromway=android";
						String _newsTitle = tmp.getString("title");
						String _newsDesc = BaseUtil.stripTag(tmp.getString("content"));
						if (!BaseUtil.isEmptyStr(tmp.getString("description"))) {
							_newsDesc = BaseUtil.stripTag(tmp.getString("description"));
						}
						UMImage _newsImage;

						if (!BaseUtil.isEmptyStr(tmp.getString("thumb"))) {
							_newsImage = new UMImage(DetailsActivity.this, tmp.getString("thumb"));
						} else {
							_newsImage = new UMImage(DetailsActivity.this, android.R.drawable.sym_def_app_icon);
						}
						// set share content
						mController.setShareContent(_newsTitle + " " + _newsUrl);
						mController.setShareMedia(_newsImage);
						// add QQ
						QQShareContent qqShareContent = new QQShareContent();
						qqShareContent.setTitle(_newsTitle);
						qqShareContent.setTargetUrl(_newsUrl);
						qqShareContent.setShareContent(_newsDesc);
						qqShareContent.setShareMedia(_newsImage);
						mController.setShareMedia(qqShareContent);

						// add QZone
						QZoneShareContent qZoneShareContent = new QZoneShareContent();
						qZoneShareContent.setTitle(_newsTitle);
						qZoneShareContent.setShareContent(_newsDesc);
						qZoneShareContent.setTargetUrl(_newsUrl);
						qZoneShareContent.setShareMedia(_newsImage);
						mController.setShareMedia(qZoneShareContent);

						//add weixin
						WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
						weiXinShareContent.setTitle(_newsTitle);
						weiXinShareContent.setShareContent(_newsDesc);
						weiXinShareContent.setTargetUrl(_newsUrl);
						weiXinShareContent.setShareMedia(_newsImage);
						mController.setShareMedia(weiXinShareContent);

						//add circle
						CircleShareContent circleShareContent = new CircleShareContent();
						circleShareContent.setTitle(_newsTitle);
						circleShareContent.setShareContent(_newsDesc);
						circleShareContent.setTargetUrl(_newsUrl);
						circleShareContent.setShareMedia(_newsImage);
						mController.setShareMedia(circleShareContent);

						//add sina
						SinaShareContent sinaShareContent = new SinaShareContent();
						sinaShareContent.setTitle(_newsTitle);
						sinaShareContent.setShareContent(_newsDesc);
						sinaShareContent.setTargetUrl(_newsUrl);
						sinaShareContent.setShareMedia(_newsImage);
						mController.setShareMedia(sinaShareContent);

						// Builds a standalone HTML page with inline styles, an escaped title, time
						// and source, then the content field inserted as HTML, and ends with a
						// fixed report footer.
						String data = "<body><style>body{background:#f2f2f2;}#ititle,#stitle{font-size:16px;padding-top:10px;text-align:center;width:100%;margin:0;}#title{font-size:20px;padding-top:10px;text-align:center;width:100%;margin:0;}#picture img{max-width:340px;}#picture p{line-height:150%;font-size:16px;}#misc{font-size:12px;margin-left:10px;text-align:left;border-bottom:1px #ccc solid;}#misc span{display:inline-box;margin-right:10px;}#misc span.source{margin-right:0;}#artibody,#artibody img{max-width:340px;}#artibody{padding-bottom:100px;line-height:180%;font-size:18px;font-weight:normal;}#blxxjb{border-top:1px #ccc solid;line-height:180%;font-size:18px;font-weight:normal;}#blxxjb p{color:#00f;}</style>";
						data += "<h2 id='title'>" + TextUtils.htmlEncode(_newsTitle) + "</h2>";
						data += "<p id='misc'><span class='time'>" + TextUtils.htmlEncode(DateTools.getStrTime_ymd_hm(tmp.getString("inputtime"))) + "</span><span class='source'>" + TextUtils.htmlEncode(tmp.getString("source")) + "</span></p><div id='artibody'>" + tmp.getString("content") + "</div>";
						data += "<div id='blxxjb'><p>举报电话：000-0000000 </p><p>举报邮箱：report@news.example</p></div>";

						// The base URL makes relative links and images in the content resolve
						// against that site.
						webView.loadDataWithBaseURL("http://m.news.example/", data, "text/html", "utf-8", null);
					} else {
						Toast.makeText(DetailsActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
						DetailsActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable error, boolean isOnCallback) {
				Toast.makeText(DetailsActivity.this, getString(R.string.network_failure) + error.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 图片点击监听事件
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
		webView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\");" + "var imgurl=''; " + "for(var i=0;i<objs.length;i++)  " + "{" + "imgurl+=objs[i].src+','; " + "   objs[i].onclick=function() " + "     { " + "         window.imagelistner.openImage(imgurl); " + "     }  " + "}" + "})()");
	}

	/**
	 * Passes load progress to the bar. The value 100 is skipped because onPageFinished hides the
	 * bar.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress != 100)
				progressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Leaves link handling to the default behaviour, so links open inside this WebView. It also
	 * hooks page start, finish and error.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Runs after every load, including the reload after an expiry refresh, so the image
		 * handlers are injected again each time.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);

			// Gives every img a click handler that sends the comma-joined list of all image URLs
			// to openImage. The handler reads the list when tapped, after the loop has filled it.
			addImageClickListner();
			progressBar.setVisibility(View.GONE);
			// 恢复默认缓存模式
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			// 是否在非wifi情况下下载图片
			if (!ConfigUtil.getIsNoWifiShowPic(DetailsActivity.this)) {
				// 得到网络状态
				BaseUtil.NetState netState = BaseUtil.getNetState(DetailsActivity.this);
				// 如果网络状态不是wifi状态，则优先从缓存中拉取内容
				if (netState != BaseUtil.NetState.NET_WIFI) {
					if (netState == BaseUtil.NetState.NET_WIFI)
						webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
					else
						webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				}
			}
			// Network images are unblocked whatever cache mode is chosen. The lines above switch
			// to LOAD_CACHE_ELSE_NETWORK only when the no-WiFi image setting is off and the
			// connection is not WiFi.
			webView.getSettings().setBlockNetworkImage(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Hides the progress bar on a load error. The page itself gets the WebView's default error
		 * handling.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			progressBar.setVisibility(View.GONE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
