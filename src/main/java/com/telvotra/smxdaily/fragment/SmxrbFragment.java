/*
 * Shows a pull-to-refresh grid of newspaper issues for paper=1, loaded page by page as JSON
 * through CacheHelper, and opens a tapped issue in EPaperPageActivity. loadData builds the page
 * URL and passes it to CacheHelper together with this fragment's handler. The handler then reads
 * the parsed object from CacheHelper.jsonMaps under that same URL, appends its rows to papers and
 * rebuilds the adapter. Pull-down restarts from page 1 with an empty list, while pull-up moves
 * currentPage forward as long as it stays within pageCount. currentPage, pageCount, isPull and
 * papers are shared between the gesture callbacks and the handler.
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
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.telvotra.pulltorefresh.PullToRefreshBase;
import com.telvotra.pulltorefresh.PullToRefreshGridView;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.activity.EPaperPageActivity;
import com.telvotra.smxdaily.adapter.EPaperAdapter;
import com.telvotra.smxdaily.bean.PaperEntity;
import com.telvotra.smxdaily.helper.CacheHelper;
import com.telvotra.smxdaily.tool.BaseTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 文件名 : SmxrbFragment.java 描述 : 电子报(paper=1)列表的fragment
 */
public class SmxrbFragment extends Fragment implements
		PullToRefreshGridView.OnRefreshListener2<GridView>,
		AdapterView.OnItemClickListener {

	private Activity mActivity;
	private EPaperAdapter mAdapter;

	private View view;

	private PullToRefreshGridView gvDaily;

	/**
	 * One-based number of the page that loadData asks for next.
	 */
	private int currentPage = 1; // 报纸的列表当前所处页
	/**
	 * Total pages reported by the last response. Because it starts at 1, a pull-up before any
	 * response moves to page 2, finds that it is past the total, and fetches nothing.
	 */
	private int pageCount = 1;
	/**
	 * Only ever set to true, so every load after the first gesture passes false as CacheHelper's
	 * last argument.
	 */
	private boolean isPull = false;// 是否由下拉或上拉触发加载
	private ArrayList<PaperEntity> papers;

	public static final int GETPAPER_LIST = 10001;

	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates the
	 * fragment, and CacheHelper posts its results back here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				// A failed pull-up has not shown its page, so the next one asks for it again.
				if (currentPage > 1) {
					currentPage--;
				}
				gvDaily.onRefreshComplete();
				// The fragment may already be detached when the message arrives, and the toast
				// needs a live context; the refresh indicator has already been closed above.
				if (getActivity() == null) {
					break;
				}
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.network_failure),
						Toast.LENGTH_SHORT).show();
				break;

			case GETPAPER_LIST:
				String url = (String) msg.obj;

				// The URL carried in msg.obj is the key for the cached response. With no entry,
				// nothing is parsed and the list stays as it is.
				if (CacheHelper.jsonMaps.containsKey(url) == false) {
					LogUtils.d("加载失败");
					break;
				}

				try {
					JSONObject json = CacheHelper.jsonMaps.get(url);

					// A missing pageCount or rows key, or a row without pubdate or picture, throws
					// JSONException and jumps to the catch.
					pageCount = json.getInt("pageCount");

					JSONArray jsonRows = json.getJSONArray("rows");
					// Rows are gathered in a temporary list and appended only after the whole
					// array parses, so one bad row adds nothing to papers.
					ArrayList<PaperEntity> rows = new ArrayList<PaperEntity>();
					for (int i = 0; i < jsonRows.length(); i++) {
						PaperEntity pe = new PaperEntity();
						JSONObject jo = jsonRows.getJSONObject(i);

						pe.setPubdate(jo.getString("pubdate"));
						pe.setPicture(jo.getString("picture"));

						LogUtils.d(pe.getPicture());
						rows.add(pe);
					}
					papers.addAll(rows);

					LogUtils.d(papers.size() + "");

					// Both branches put in a fresh adapter over the whole accumulated list; only a
					// load started by a gesture has a refresh indicator to close.
					if (isPull == false) {
						mAdapter = new EPaperAdapter(mActivity, papers);
						gvDaily.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter = new EPaperAdapter(mActivity, papers);
						gvDaily.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						gvDaily.onRefreshComplete();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					gvDaily.onRefreshComplete();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();

		view = LayoutInflater.from(mActivity).inflate(
				R.layout.epaper_smxrb_fragment, container, false);

		initView();
		initData();

		return view;
	}

	/**
	 * 
	 * 方法名 : initData 描述 : 加载数据
	 */
	public void initData() {
		// Each new view starts with an empty list before the first load.
		papers = new ArrayList<PaperEntity>();
		loadData();
	}

	/**
	 * 
	 * 方法名 : initView 描述 : 初期化视图
	 */
	public void initView() {
		gvDaily = (PullToRefreshGridView) view
				.findViewById(R.id.gv_epaper_daily_show);
		gvDaily.setOnRefreshListener(this);
		gvDaily.setOnItemClickListener(this);
	}

	/**
	 * 
	 * 方法名 : loadData 描述 : 加载报纸列表数据
	 */
	private void loadData() {
		// For example, currentPage 3 gives a URL ending in paper=1&page=3; its MD5 is passed to
		// CacheHelper as a second key.
		String url = "http://m.news-portal.example/index.php?m=api&c=paper&a=getpaper&paper=1&page="
				+ currentPage;
		LogUtils.d(url);

		CacheHelper.getJsonObject(mActivity, handler, GETPAPER_LIST, url,
				BaseTools.MD5(url), !(isPull));
	}

	/**
	 * 下拉时刷新时的方法
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// With no connection, it waits 100 ms, closes the indicator and leaves the list untouched;
		// if the sleep is interrupted, execution falls through to the load below.
		if (BaseTools.getNetState(mActivity) == BaseTools.NetState.NET_NO) {
			try {
				Thread.sleep(100);
				gvDaily.onRefreshComplete();
				return;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		isPull = true;
		// Resetting the page and clearing the list before the reload keeps page 1 from being
		// appended after the old rows.
		currentPage = 1;
		papers.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		loadData();
	}

	/**
	 * 上拉加载更多的刷新方法
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		if (BaseTools.getNetState(mActivity) == BaseTools.NetState.NET_NO) {
			try {
				Thread.sleep(100);
				gvDaily.onRefreshComplete();
				return;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		isPull = true;

		// Example: with pageCount 3, a pull-up on page 2 loads page 3, while one on page 3 moves
		// to 4, which exceeds 3, so only the indicator closes.
		currentPage++;

		if (currentPage <= pageCount) {
			loadData();
		} else {
			gvDaily.onRefreshComplete();
		}
	}

	/**
	 * 点击每份报纸时的响应事件：弹出单份报纸的内容
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {

		LogUtils.d(((PaperEntity) parent.getAdapter().getItem(position))
				.getPubdate()); // 检查是否取出了数据

		Intent intent = new Intent(mActivity, EPaperPageActivity.class);
		// Passes the paper code "smxrb" and the tapped issue's pubdate as extras to the page
		// activity.
		intent.putExtra("paper", "smxrb");
		intent.putExtra("date",
				((PaperEntity) parent.getAdapter().getItem(position))
						.getPubdate());

		mActivity.startActivity(intent); // 进入 单份 报纸的查看 页面
		mActivity
				.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Calls to MobclickAgent are paired here and in onPause so analytics sees when this
		// fragment is visible.
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
