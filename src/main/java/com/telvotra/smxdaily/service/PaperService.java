/*
 * Fetches digital-paper data from three endpoints and keeps it in static lists that every caller
 * shares. Each request method sends an asynchronous GET with a five-minute cache, clears its list
 * on success and rebuilds it from the JSON reply. It then posts an empty message with the caller's
 * WHAT code to the caller's handler, which reads the results through the static accessors. On a
 * parse error the handler is still notified: the page and article lists are cleared, while the
 * date list keeps whatever was read before the error. On network failure only a toast is shown and
 * no message is posted. A later call replaces what an earlier one fetched.
 */
package com.telvotra.smxdaily.service;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.bean.ArticlePictureEntity;
import com.telvotra.smxdaily.bean.PageArticleEntity;
import com.telvotra.smxdaily.bean.PageCoordsEntity;
import com.telvotra.smxdaily.bean.PageEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于整合与数字报相关的数据
 */
public class PaperService {

	private static final String TAG = "PaperService";

	/**
	 * The accessors return these live list objects, so any reader sees each later clear and
	 * refill.
	 */
	private static ArrayList<String> dateList = new ArrayList<String>();
	private static ArrayList<PageEntity> pageList = new ArrayList<PageEntity>();
	private static ArrayList<PageArticleEntity> articleList = new ArrayList<PageArticleEntity>();
	
	/**
	 * Intended to be read once the handler receives the WHAT message from getLastPubDate.
	 */
	public static ArrayList<String> getDateList() {
		return dateList;
	}

	public static ArrayList<PageEntity> getPageList() {
		return pageList;
	}

	public static ArrayList<PageArticleEntity> getArticleList() {
		return articleList;
	}

	/**
	 * 获得最近几天数字报有效日期<br>
	 * 
	 * 开发者可以通过Handler处理返回的结果<br>
	 */
	public static void getLastPubDate(final Context context,
			final Handler handler, final int WHAT) {
		// Http parameter
		RequestParams params = new RequestParams();
		// Requests the publish dates for eight days.
		params.addQueryStringParameter("days", "8");
		// Http
		HttpUtils http = new HttpUtils();
		// 5 × 60 × 1000 = 300000 ms, so a repeated identical GET within five minutes can be served
		// from the xUtils HTTP cache.
		http.configCurrentHttpCacheExpiry(5 * 60 * 1000);
		http.send(HttpRequest.HttpMethod.GET,
				"http://m.dailypaper.example/api/page/getlastpubdate", params,
				new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Cleared before parsing, so a JSONException partway through leaves only the
					// entries read so far.
					dateList.clear();
					// The body is expected to be a bare JSON array of date strings, kept in reply
					// order.
					JSONArray _days = new JSONArray(responseInfo.result);
					for (int i = 0; i < _days.length(); i++) {
						dateList.add(_days.getString(i));
					}
					// 通知调用方数据已就绪
					Message msg = handler.obtainMessage(WHAT);
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					// 解析失败也通知调用方，列表为空
					handler.obtainMessage(WHAT).sendToTarget();
				}

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// No handler message is sent here, so a caller waiting for WHAT gets no callback
				// after a network error.
				Toast.makeText(context,
						context.getString(R.string.network_failure) + msg,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 根据日期获得数字报正文
	 * 
	 * 开发者可以通过handler获得结果
	 */
	public static void getPageByDate(final Context context,
			final Handler handler, final int WHAT, String date) {
		// Http参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("date", date);
		// Http Request
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(5 * 60 * 1000);
		http.send(HttpRequest.HttpMethod.GET,
				"http://m.dailypaper.example/api/page/getpagebydate", params,
				new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					pageList.clear();
					JSONObject _result = new JSONObject(responseInfo.result);
					// "rows" holds an array of groups, each itself an array of page objects; the
					// two loops flatten them into pageList in reply order.
					JSONArray _list = _result.getJSONArray("rows");
					for (int i = 0; i < _list.length(); i++) {
						JSONArray tmpGroup = _list.getJSONArray(i);
						for (int j = 0; j < tmpGroup.length(); j++) {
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
							// 解析用的日期格式
							SimpleDateFormat _sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// Defaults to the current time, so if Page_PageDate fails to parse,
							// the page is still kept with the parse moment as its date.
							Date _date = new Date();
							try {
								// The "T" between date and time is replaced with a space so the
								// value fits the yyyy-MM-dd HH:mm:ss pattern.
								_date = _sdf.parse(tmp.getString(
										"Page_PageDate").replace("T", " "));
							} catch (Exception e) {
								e.printStackTrace();
							}
							page.setDate(_date.getTime());
							ArrayList<PageCoordsEntity> pceList = new ArrayList<PageCoordsEntity>();
							// getJSONArray throws if ArtCoords is missing, which aborts the whole
							// parse and sends control to the catch that clears pageList.
							JSONArray coords = tmp.getJSONArray("ArtCoords");
							for (int k = 0; k < coords.length(); k++) {
								PageCoordsEntity pce = new PageCoordsEntity();
								JSONObject tmp2 = coords.getJSONObject(k);
								pce.setArticleId(tmp2.getInt("Page_ArticleId"));
								// Width and height were set above, so the coordinate string is
								// converted against this page's own size.
								ArrayList<Point> realCoords = PageCoordsEntity
										.convertCoords(page.getWidth(),
												page.getHeight(),
												tmp2.getString("Coords"));
								pce.setCoords(realCoords);
								pceList.add(pce);
							}
							// Each page receives a coordinate list, which is empty when ArtCoords
							// has no entries.
							page.setCoords(pceList);
							pageList.add(page);
						}

					}
					// 通知调用方数据已就绪
					Message msg = handler.obtainMessage(WHAT);
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					// 解析失败时清空列表并通知调用方
					pageList.clear();
					handler.obtainMessage(WHAT).sendToTarget();
				}

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context,
						context.getString(R.string.network_failure) + msg,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 根据日期获得新闻列表
	 * 
	 * 开发者可通过handler获得返回结果
	 */
	public static void getArticleByDate(final Context context,
			final Handler handler, final int WHAT, String date) {
		// Http params
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("date", date);
		// Http Request
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(5 * 60 * 1000);
		http.send(HttpRequest.HttpMethod.GET,
				"http://m.dailypaper.example/api/page/getarticlebydate", params,
				new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					articleList.clear();
					// Article replies wrap their list under "data", unlike the nested "rows"
					// groups of the page reply.
					JSONArray _list = new JSONObject(responseInfo.result)
							.getJSONArray("data");
					for (int i = 0; i < _list.length(); i++) {
						JSONObject tmp = _list.getJSONObject(i);
						PageArticleEntity pae = new PageArticleEntity();
						pae.setId(tmp.getInt("Page_Article_Id"));
						pae.setTitle(tmp.getString("Page_Title"));
						pae.setPageName(tmp.getString("Page_PageName"));
						pae.setPaper(tmp.getString("Page_Paper"));
						pae.setPageId(tmp.getInt("Page_PageId"));
						// Page_Picture is read as a string and parsed into picture entities by
						// ArticlePictureEntity.
						pae.setPictures(ArticlePictureEntity
								.getPicturesFromJson(tmp
										.getString("Page_Picture")));
						// 解析用的日期格式
						SimpleDateFormat _sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// Same fallback as for pages: an unparsable Page_Date leaves the current
						// time as the article's date.
						Date _date = new Date();
						try {
							_date = _sdf.parse(tmp.getString("Page_Date")
									.replace("T", " "));
						} catch (Exception e) {
							e.printStackTrace();
						}
						pae.setDate(_date.getTime());
						articleList.add(pae);
					}
					// 通知调用方数据已就绪
					Message msg = handler.obtainMessage(WHAT);
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					// 解析失败时清空列表并通知调用方
					articleList.clear();
					handler.obtainMessage(WHAT).sendToTarget();
				}

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// As with the other two requests, the handler gets no message on network failure.
				Toast.makeText(context,
						context.getString(R.string.network_failure) + msg,
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
