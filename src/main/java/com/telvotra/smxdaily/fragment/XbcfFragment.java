/*
 * Shows a grid of paper=2 newspaper issues with pull-to-refresh, built from the same layout as the
 * paper=1 list and fetched one page at a time through CacheHelper. Each request URL goes to
 * CacheHelper with this fragment's handler, which then looks up the parsed JSON in
 * CacheHelper.jsonMaps by that URL. The handler appends the rows to papers and replaces the
 * adapter. Pulling down starts over at page 1 on an empty list, pulling up requests the next page
 * while pageCount allows it, and tapping an issue opens EPaperPageActivity with its date.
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
 * 文件名 : XbcfFragment.java 描述 : 电子报(paper=2)列表的fragment
 */
public class XbcfFragment extends Fragment implements
		PullToRefreshGridView.OnRefreshListener2<GridView>,
		AdapterView.OnItemClickListener {

	private Activity mActivity;
	private EPaperAdapter mAdapter;

	private View view;

	private PullToRefreshGridView gvDaily;

	/**
	 * One-based index of the page the next request fetches.
	 */
	private int currentPage = 1; // 报纸的列表当前所处页
	/**
	 * Set from each response. The initial 1 means a pull-up before any response goes to page 2,
	 * exceeds the total, and requests nothing.
	 */
	private int pageCount = 1;
	/**
	 * Never reset to false, so once a gesture has happened every later request passes false as
	 * CacheHelper's final flag.
	 */
	private boolean isPull = false;// 是否由下拉或上拉触发加载
	private ArrayList<PaperEntity> papers;

	public static final int GETPAPER_LIST = 10001;

	/**
	 * Runs on the looper of the thread that constructs the fragment, and receives CacheHelper's
	 * replies under the code passed in loadData.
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
				// A detached fragment has no activity to build the toast from, so the message is
				// dropped after closing the indicator.
				if (getActivity() == null) {
					break;
				}
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.network_failure),
						Toast.LENGTH_SHORT).show();
				break;

			case GETPAPER_LIST:
				String url = (String) msg.obj;

				// The cache is keyed by the exact URL that was requested, which comes back as
				// msg.obj.
				if (CacheHelper.jsonMaps.containsKey(url) == false) {
					LogUtils.d("加载失败");
					break;
				}

				try {
					JSONObject json = CacheHelper.jsonMaps.get(url);

					// A missing "pageCount" or "rows" key throws JSONException, which is printed
					// and ends the refresh, leaving the list unchanged.
					pageCount = json.getInt("pageCount");

					JSONArray jsonRows = json.getJSONArray("rows");
					// Parsed rows wait in this list, so a failure part way through the array
					// leaves papers without a partial page.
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

					// Each response rebuilds the adapter over everything loaded so far; the pull
					// branch also closes the refresh indicator.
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
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mActivity = getActivity();

		view = LayoutInflater.from(mActivity).inflate(
				R.layout.epaper_smxrb_fragment, container, false);

		initView();
		// initView runs first so that gvDaily and its listeners exist before the handler can touch
		// them.
		initData();

		return view;
	}

	public void initData() {
		papers = new ArrayList<PaperEntity>();
		loadData();
	}

	public void initView() {
		gvDaily = (PullToRefreshGridView) view
				.findViewById(R.id.gv_epaper_daily_show);
		gvDaily.setOnRefreshListener(this);
		gvDaily.setOnItemClickListener(this);
	}

	private void loadData() {
		// For example, page 2 gives a URL ending in paper=2&page=2, and the URL's MD5 travels with
		// it to CacheHelper.
		String url = "http://m.news-portal.example/index.php?m=api&c=paper&a=getpaper&paper=2&page="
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
		// With no network, it pauses 100 ms and closes the indicator without changing the data; an
		// interrupted sleep falls through and loads anyway.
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
		// Page 1 is reloaded into an emptied list, and the current adapter is told about the
		// change.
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

		// Example: with pageCount 2, a pull-up on page 1 requests page 2, while a pull-up on page
		// 2 moves to 3 and only closes the indicator.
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
		// The page activity gets the code "xbcf" and the issue's pubdate.
		intent.putExtra("paper", "xbcf");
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
		// MobclickAgent resume and pause calls bracket the time this fragment is on screen.
		MobclickAgent.onResume(mActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mActivity);
	}
}
