/*
 * Shows one issue of a newspaper in two ways: as a list of article titles grouped by page, and as
 * swipeable page images with tappable article regions. onCreate injects the views and may block
 * network image downloads when not on Wi-Fi. It then builds the list and the page-picker dialog,
 * and initData asks CacheHelper to fetch the page list for the paper and date named in the intent.
 * The result comes back to the handler as GET_PAGE_LIST carrying the cache key; that case fills
 * the shared pages and articles lists and builds both views. Taps in the list, and SET_TOUCHIMAGE
 * messages from page images, lead to goDetail.
 */
package com.telvotra.smxdaily.activity;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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
import com.telvotra.smxdaily.view.HotImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPaperPageActivity extends FragmentActivity {
	
	@ViewInject(R.id.back)   // 上方返回按钮
	private TextView back;
	
	@ViewInject(R.id.title)  // 标题
	private TextView title;

	/**
	 * Built once by initDialog and reused every time the page picker opens; btnPageClick only
	 * swaps the grid's adapter.
	 */
	private Dialog dlg;
	private LinearLayout dlgLayout;
	private GridView gridView;
	
	@ViewInject(R.id.news_content_layout)
	private LinearLayout news_content_layout;
	
	@ViewInject(R.id.paper_tab_list)
	private RelativeLayout btnList;
	@ViewInject(R.id.paper_tab_pdf)
	private RelativeLayout btnPage;
	@ViewInject(R.id.paper_pdf_layout)
	private RelativeLayout paper_pdf_layout;
	@ViewInject(R.id.pdf_select)
	private TextView selectNum;
    
	@ViewInject(R.id.loading)
	private RelativeLayout loading;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private LayoutInflater inflater;
	private XListView mListView;

	@ViewInject(R.id.paper_verticalpager)
	private ViewPager viewPager;
	private Activity mActivity;

	/**
	 * Filled in JSON order, so an index here is also the ViewPager position and the picker grid
	 * position.
	 */
	private ArrayList<PageEntity> pages;
	/**
	 * Holds every article of every page in one flat list; the handler regroups them by page id
	 * into list rows.
	 */
	private ArrayList<PageArticleEntity> articles;
	private static final int GET_PAGE_LIST = 10010;
	private static final int SET_TOUCHIMAGE = 10011;
	
	/**
	 * Stays 1 unless the "paper" extra selects 2 or 3; it goes into the request URL and to the
	 * detail screen, and 3 turns on page renumbering.
	 */
	private int paperId = 1;
	/**
	 * Set to true right before the picker shows; the grid click handler only jumps to a page while
	 * it is true.
	 */
	private boolean isClickBtnPage = true;

	/**
	 * Created as a field, so it is bound to the main thread's looper and may touch views directly.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999: // 网络异常/失败
				Toast.makeText(EPaperPageActivity.this,
						getString(R.string.network_failure), Toast.LENGTH_SHORT)
						.show();
				break;
			case SET_TOUCHIMAGE:
				goDetail((String) msg.obj);
				break;
			case GET_PAGE_LIST:
				// msg.obj is the MD5 cache key from initData; if CacheHelper.jsonMaps has no entry
				// for it, the load failed and no view is built.
				String hashKey = (String) msg.obj;
				if (!CacheHelper.jsonMaps.containsKey(hashKey)) {
					LogUtils.d("加载失败");
					break;
				}
				try {
					JSONObject jsonObject = CacheHelper.jsonMaps
							.get(hashKey);
					// When the server reports failure, its msg is shown and the method returns,
					// leaving pages empty so the page tab does nothing.
					if (!jsonObject.getBoolean("success")) {
						Toast.makeText(
								EPaperPageActivity.this,
								"加载数据时出错:"
										+ jsonObject
												.getString("msg"),
								Toast.LENGTH_SHORT).show();
						return;
					}

					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int p = 0; p < jsonArray.length(); p++) {

						JSONObject tmp = jsonArray.getJSONObject(p);

						PageEntity page = new PageEntity();
						page.setCode(tmp.getString("Page_PaperId"));
						page.setHeight(tmp.getInt("Page_PageHeight"));
						page.setWidth(tmp.getInt("Page_PageWidth"));
						page.setId(tmp.getInt("Page_Id"));
						page.setName(tmp.getString("Page_PageName"));
						page.setPaper(tmp.getString("Page_Paper"));
						page.setPdf(tmp.getString("Page_Pdf"));
						page.setPicture(tmp.getString("Page_Picture"));
						// Dates arrive with a T between date and time, which is replaced by a
						// space to fit this pattern; if parsing fails, date keeps its previous
						// value (the current time for the first page).
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = new Date();
						try {
							date = sdf.parse(tmp.getString("Page_PageDate")
									.replace("T", " "));
						} catch (Exception ex) {

							ex.printStackTrace();
						}
						page.setDate(date.getTime());
						
						ArrayList<PageCoordsEntity> pceList = new ArrayList<PageCoordsEntity>();
						JSONArray jsonArticles = tmp.getJSONArray("articles");
						for (int k = 0; k < jsonArticles.length(); k++) {
							JSONObject art = jsonArticles.getJSONObject(k);
							PageArticleEntity pae = new PageArticleEntity();
							pae.setId(art.getInt("Page_ArticleId"));
							pae.setTitle(art.getString("Page_Title"));
							pae.setPageId(art.getInt("Page_PageId"));
							// Every article takes the paper's display name from the title view,
							// which initData sets before the request is sent.
							pae.setPaper(title.getText().toString());
							try {
								date = sdf.parse(art.getString("Page_Date")
										.replace("T", " "));
							} catch (Exception ex) {

								ex.printStackTrace();
							}
							pae.setDate(date.getTime());
							// 对图片解析处理
							pae.setPictures(ArticlePictureEntity
									.getPicturesFromJson(art
											.getString("Page_Picture")));
							articles.add(pae);
							
							// Each article also yields a tap region on its page, keyed by article
							// id; convertCoords is given the page size, while convertOriCoords is
							// given only the raw Coords string.
							PageCoordsEntity pce = new PageCoordsEntity();
							pce.setArticleId(pae.getId());
							ArrayList<Point> realCoords = PageCoordsEntity.convertCoords(page.getWidth(), page.getHeight(), art.getString("Coords"));
							pce.setCoords(realCoords);
							realCoords = PageCoordsEntity.convertOriCoords(art.getString("Coords"));
							pce.setOriCoords(realCoords);
							pceList.add(pce);
						}
						page.setCoords(pceList);

						pages.add(page);
					}
					// Builds the list rows: for each page that has at least one article, a header
					// row with the page label, then that page's articles in parse order. Pages
					// without articles get no header. Example: paperId 3 and page code 27 give the
					// label "3版： ", because 27 - 24 = 3.
					if (articles.size() > 0) {
						ArrayList<PageArticleEntity> paes = new ArrayList<PageArticleEntity>();
						for (int p = 0; p < pages.size(); p++) {
							PageEntity pe = pages.get(p);
							PageArticleEntity pae = new PageArticleEntity();
							pae.setTitle("版面标记");
							pae.setPageName(pe.getName());
							// paperId为3时，第25版起版号减24显示
							int code = Integer.parseInt(pe.getCode());
							if (paperId == 3 && code >= 25) {
								pae.setPaper((code - 24) + "版： ");
							} else {
								pae.setPaper(code + "版： ");
							}
							// bFound ensures the header is added once, just before the first
							// article of the page.
							boolean bFound = false;
							for (int i = 0; i < articles.size(); i++) {
								if (articles.get(i).getPageId() == pe.getId()) {
									if (!bFound) {
										paes.add(pae);
										bFound = true;
									}
									paes.add(articles.get(i));
								}
							}

						}

						// The loading view is only hidden on this path, so if no articles parse,
						// the spinner stays up and the list stays hidden.
						loading.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);

						LogUtils.d("article size:" + paes.size());
						PaperArticleAdapter adapter = new PaperArticleAdapter(
								EPaperPageActivity.this, paes);
						// 添加Item 到ListView中
						mListView.setAdapter(adapter);
						mListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										PageArticleEntity pae = (PageArticleEntity) parent
												.getAdapter().getItem(position);
										goDetail(pae.getId() + "");
									}

								});
					}

					LogUtils.d(pages.size() +"");
					// One inflated view per page is passed to PaperPageAdapter; this runs even
					// when there are no articles.
					if (pages.size() > 0) {
						// 设置版面号（默认第一版）
						selectNum.setText("1版");
						
                        ArrayList<View> views = new ArrayList<View>();
						for (int i = 0; i < pages.size(); i++) {
							// Each page view has its own image and progress bar, and the final
							// locals let the loading listener toggle only that page's bar.
							View view = EPaperPageActivity.this.getLayoutInflater().inflate(R.layout.paper_img_item, null);
							final HotImageView imgPage = (HotImageView) view.findViewById(R.id.paper_img);
							final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.paper_img_progress);
							imageLoader.displayImage(
									pages.get(i).getPicture(), 
									imgPage, 
									options,
									new ImageLoadingListener() {
										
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
									}
							);
							imgPage.setPageCoords(pages.get(i).getCoords());
							// The image gets its page's tap regions and this handler; the
							// SET_TOUCHIMAGE case casts msg.obj to String and uses it as the
							// article id.
							imgPage.setHandler(handle, SET_TOUCHIMAGE);
							views.add(view);
						}

						PaperPageAdapter mAdapter = new PaperPageAdapter(EPaperPageActivity.this,views);
						viewPager.setAdapter(mAdapter);
						viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageScrolled(int position,
									float positionOffset,
									int positionOffsetPixels) {
							}

							@Override
							public void onPageSelected(int position) {
								// Uses the same renumbering as the list headers and the picker
								// grid, so all three labels agree.
								PageEntity page = pages.get(position);
								int code = Integer.parseInt(page.getCode());
								String str = "";
								if (paperId == 3 && code >= 25) {
									str = (code - 24) + "版";
								} else {
									str = page.getCode() + "版";
								}
								selectNum.setText(str);
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
						viewPager.setCurrentItem(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.epaper_page);
		ViewUtils.inject(this);

		// 初始化options
		options = Options.getListOptions();
		// Unless the user allows pictures without Wi-Fi, any network other than Wi-Fi stops the
		// image loader from downloading, so only cached images can appear.
		if (!configHelper.getIsNoWifiShowPic(this)) {
			// 检查当前wifi是否可用
			BaseTools.NetState netState = BaseTools.getNetState(this);
			if (netState != BaseTools.NetState.NET_WIFI) {
				// wifi不可用的情况禁用图片加载
				imageLoader.denyNetworkDownloads(true);
			}
		}
		
		inflater = getLayoutInflater();
		// initView must run before initData, because the handler reads mListView and the dialog
		// once the data arrives.
		initView();
		initData();
	}

	private void initData() {
		// 获取paper和date
		String pName = getIntent().getStringExtra("paper");
		// Any value other than the two matched keys falls back to paperId 1.
		switch (pName) {
		case "xbcf":
			paperId = 2;
			pName = "西部晨风";
			break;
		case "hhsb":
			paperId = 3;
			pName = "黄河金三角时报";
			break;
		default:
			paperId = 1;
			pName = "三门峡日报";
			break;
		}

		String date = getIntent().getStringExtra("date");

		title.setText(pName);
		pages = new ArrayList<PageEntity>();
		articles = new ArrayList<PageArticleEntity>();

		// The cache key is the MD5 of the full URL, so each paper and date pair gets its own cache
		// entry; the same key returns to the handler in msg.obj.
		String url = "http://m.epaper.example/index.php?m=api&c=paper&a=getPageList&paper="
				+ paperId + "&date=" + date;
		CacheHelper.getJsonObject(EPaperPageActivity.this, handle,
				GET_PAGE_LIST, url, BaseTools.MD5(url), true);
	}

	/**
	 * The list starts hidden with pull-refresh, load-more and auto-load all off; the GET_PAGE_LIST
	 * case shows it once articles exist.
	 */
	private void initView() {
		initDialog();

		mListView = (XListView) findViewById(R.id.listView);
		mListView.setVisibility(View.GONE);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setAutoLoadEnable(false);
		mListView.setRefreshTime(getString(R.string.refresh_time)); // 设置刷新时间
	}
	
	@OnClick(R.id.paper_tab_list)
	private void btnListClick(View view){
		paper_pdf_layout.setVisibility(View.GONE);
		news_content_layout.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.paper_tab_pdf)
	private void btnPageClick(View view) {
		if (pages.size() == 0) {
			return;
		}
		if (paper_pdf_layout.getVisibility() == View.GONE) {
			news_content_layout.setVisibility(View.GONE);
			paper_pdf_layout.setVisibility(View.VISIBLE);
		}else {
			//用来修改分页样式的
			dlgLayout.setBackgroundResource(R.drawable.paper_pagedialog_bg);
			gridView.setNumColumns(4);
			
			ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
			for (int p = 0; p < pages.size(); p++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String str = "";
				PageEntity page = pages.get(p);
				// These labels must match the ones the grid click handler recomputes, or no jump
				// happens.
				int code = Integer.parseInt(page.getCode());
				if (paperId == 3 && code >= 25) {
					str += (code - 24) + "版";
				} else {
					str += page.getCode() + "版";
				}
				map.put("ItemText", str);
				lstImageItem.add(map);
			}
			// 生成适配器的ImageItem 与动态数组的元素相对应
			SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
					R.layout.dialog_select_pdf_item,
					// 与ImageItem XML文件里的一致
					new String[] { "ItemText" }, new int[] { R.id.select_pdf_popup_text});
			// 添加并且显示
			gridView.setAdapter(saImageItems);

			isClickBtnPage = true;
			dlg.show();
		}
	}

	/**
	 * 初始化选择版面的对话框
	 */
	private void initDialog() {
		dlg = new Dialog(this, R.style.PaperTheme_DataSheet); // 初始化自定义对话框
		dlgLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_select_pdf_layout, null); // 获取自定义布局文件
		// A minimum width far larger than any screen makes the layout ask for as much width as the
		// dialog window allows.
		dlgLayout.setMinimumWidth(10000);

		gridView = (GridView) dlgLayout.findViewById(R.id.select_pdf_gridview);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Recomputes each page's label and jumps when the tapped label matches. The jump
				// uses the grid position, which equals the page index because the grid was filled
				// in pages order. The dialog closes either way.
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				String text = item.get("ItemText").toString();

				if (isClickBtnPage) {
					for (int p = 0; p < pages.size(); p++) {
						PageEntity page = pages.get(p);
						int code = Integer.parseInt(page.getCode());
						String tmp = page.getCode() + "版";
						if (paperId == 3 && code >= 25) {
							tmp = (code - 24) + "版";
						}
						if (text.equals(tmp)) {
							viewPager.setCurrentItem(position);
						}
					}
				}
				dlg.dismiss();
			}
		});

		// Anchors the dialog to the bottom, lifted 56dp (converted to pixels for the device) so it
		// sits above the bottom bar.
		final Window dialogWindow = dlg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = BaseTools.dip2px(this, 56); // 新位置Y坐标
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);

		dlg.setCanceledOnTouchOutside(true); // 点击空白处可取消
		dlg.setContentView(dlgLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The two SDK calls are paired with the matching onPause calls below.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@OnClick(R.id.back)
	public void clickBack(View view) {
		// The slide animation is the reverse of the one goDetail uses when opening the detail
		// screen.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 跳转成详情页面
	 * 
	 * @param id
	 *            文章Id
	 */
	private void goDetail(String id) {
		// Sends the article id as a String, the paperId from initData, and isOld false, which the
		// detail screen reads from the bundle.
		Intent intent = new Intent(EPaperPageActivity.this,
				PaperDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Id", id);
		bundle.putInt("paperId", paperId);
		bundle.putBoolean("isOld", false);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.common_in_from_right,
				R.anim.common_out_to_left);
	}
}
