/*
 * Shows the lookup result for the ID number passed in the launching intent's "sfz" extra. onCreate
 * inflates the layout and binds the annotated view fields through ViewUtils.inject. initData then
 * sends an asynchronous GET whose callback fills the values array from the JSON reply and hands
 * it, paired with labels, to the list adapter. The loading view is hidden on both success and
 * network failure, and the lifecycle hooks forward resume and pause to the push and analytics
 * SDKs.
 */
package com.telvotra.smxdaily.life;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.LifePMCXAdapter;
import com.telvotra.smxdaily.base.BaseActivity;
import com.telvotra.smxdaily.tool.BaseTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医保查询
 */
public class Life_YBCXDetailActivity extends BaseActivity {

	@ViewInject(R.id.list_result)
	private ListView listView;

	@ViewInject(R.id.loading)
	private RelativeLayout loading;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.yesresult)
	private LinearLayout yesResult;

	/**
	 * Display labels; index i here pairs with index i of values when BaseTools.intems builds the
	 * list rows, so both arrays must keep the same length and order.
	 */
	private String[] labels = new String[] { "医保编号", "身份证", "姓名", "余额", "在保状态",
			"更新时间" };
	/**
	 * Overwritten in place by the success callback, slot by slot, in the same order as labels.
	 */
	private String[] values = new String[] { "", "", "", "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_ybcx_detail);
		// Must run after setContentView, since the @ViewInject fields are looked up in the
		// inflated layout and stay null otherwise.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		title.setText("查询结果");
		// A missing extra yields null here, and it is passed to the query unchanged.
		String sfz = getIntent().getStringExtra("sfz");
		getData(sfz);
	}

	private void getData(String sfz) {
		String url = "https://m.lifeportal.example/index.php?m=api&c=service&a=getyb";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sfz", sfz);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// yesResult is shown before parsing; the catch hides it again, while a false
				// success flag leaves it visible with no adapter set.
				loading.setVisibility(View.GONE);
				yesResult.setVisibility(View.VISIBLE);
				JSONObject jsonObject;
				try {
					LogUtils.d(responseInfo.result);
					jsonObject = new JSONObject(responseInfo.result);
					// getBoolean throws JSONException when "success" is absent or not boolean, so
					// that case reaches the catch and shows the same toast.
					if (!jsonObject.getBoolean("success")) {
						Toast.makeText(Life_YBCXDetailActivity.this,
								"未能查询到指定身份证号医保数据！", Toast.LENGTH_LONG)
								.show();
					} else {
						// Each getString throws if its key is missing, so one absent field aborts
						// the fill, and slots already written keep their new values.
						values[0] = jsonObject.getString("code");
						values[1] = jsonObject.getString("sfz");
						values[2] = jsonObject.getString("name");
						values[3] = jsonObject.getString("price");
						values[4] = jsonObject.getString("status");
						values[5] = jsonObject.getString("uptime");
						ArrayList<HashMap<String, Object>> listItem = BaseTools
								.intems(labels, values);
						LifePMCXAdapter adapter = new LifePMCXAdapter(Life_YBCXDetailActivity.this,
								listItem);
						listView.setAdapter(adapter);
					}
				} catch (JSONException e) {
					yesResult.setVisibility(View.GONE);
					e.printStackTrace();
					Toast.makeText(Life_YBCXDetailActivity.this,
							"未能查询到指定身份证号医保数据！", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Unlike the success path, the visibility of the result area is left unchanged
				// here.
				loading.setVisibility(View.GONE);
				error.printStackTrace();
				Toast.makeText(Life_YBCXDetailActivity.this,
						getString(R.string.network_failure),
						Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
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
