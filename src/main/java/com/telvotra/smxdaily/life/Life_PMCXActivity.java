/*
 * Looks up air-quality data for a city and shows it as a five-row list of label and value pairs.
 * onCreate injects the annotated views and at once queries a fixed default city, and clickQuery
 * later runs the same query with the typed city name. getWeather sends an asynchronous GET with
 * the city as a query parameter. Its callback parses the JSON reply, copies five fields of retData
 * into the static values array and pairs them with labels to build the rows for LifePMCXAdapter.
 * Empty input, a missing retData object and a network failure each end in a toast instead of a
 * list update.
 */
package com.telvotra.smxdaily.life;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.LifePMCXAdapter;
import com.telvotra.smxdaily.base.BaseActivity;
import com.telvotra.smxdaily.tool.BaseTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Life_PMCXActivity extends BaseActivity {

    @ViewInject(R.id.list_result)
    private ListView listResult;
    @ViewInject(R.id.edit_city)
    private EditText edtCity;
    @ViewInject(R.id.btnQuery)
    private RelativeLayout btnQuery;
    /**
     * Row labels; index i here is shown beside the value at index i of values, so both arrays must
     * keep the same length and order.
     */
    static String[] labels = {"城市","更新时间","污染程度","PM值","环境空气质量指数"};
    /**
     * Static, so one array is shared by every instance of this activity and is overwritten in
     * place by each reply that has a retData object. Every entry is replaced before any row is
     * built, so these starting strings are never displayed.
     */
    static String[] values = {"city","time","aqi","level","core"};

    /**
     * The city is not part of this string; getWeather adds it as the "city" query parameter.
     */
    private static String QueryString = "http://apistore.baidu.com/microservice/aqi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_pm25);
        // Injection must come after setContentView, because the annotated ids are looked up in the
        // inflated layout. It must also come before initData, whose reply handler uses listResult.
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        getWeather("三门峡");
    }

    @OnClick(R.id.btnQuery)
    private void clickQuery(View v){
        if(BaseTools.isEmptyStr(edtCity.getText().toString())){
            Toast.makeText(this, "请输入要查询的城市名称!", Toast.LENGTH_SHORT).show();
        }else{
           getWeather(edtCity.getText().toString());
        }
    }

    /**
     * Each call builds its own HttpUtils and request, and replies are not matched to the query
     * that sent them. When two queries overlap, whichever reply arrives last sets the list.
     */
    private void getWeather(String city){
        LogUtils.d(city);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("city",city);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, QueryString,params,new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(responseInfo.result);
                JSONObject obj;
                try {
                    // A reply that is not JSON throws here and is only logged; the list keeps
                    // whatever it showed before.
                    obj = new JSONObject(responseInfo.result);
                    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
                    obj = obj.optJSONObject("retData");
                    // An unknown city is reported by an empty array for retData rather than by an
                    // error, so a retData that is not an object is checked before any field is read.
                    if(obj == null){
                    	Toast.makeText(Life_PMCXActivity.this, "查询天气时出错，未能找到指定城市PM2.5！", Toast.LENGTH_SHORT).show();
                    }else{
	                    // Reply fields are placed by position: level goes beside labels[2], core
	                    // beside labels[3] and aqi beside labels[4]. getString throws
	                    // JSONException if any of the five keys is absent, and the catch below
	                    // then leaves the adapter unchanged.
	                    values[0] = obj.getString("city");
	                    // Replacing every T and Z turns a value shaped like yyyy-MM-ddTHH:mm:ssZ
	                    // into yyyy-MM-dd HH:mm:ss.
	                    values[1] = obj.getString("time").replace("T", " ").replace("Z", "");
	                    values[2] = obj.getString("level");
	                    values[3] = obj.getString("core");
	                    values[4] = obj.getString("aqi");
	                    HashMap<String, Object> map = null;
	                    // Row i carries labels[i] under "name" and values[i] under "num", the two
	                    // keys each map given to the adapter holds.
	                    for(int i = 0;i<labels.length;i++){
		                		map = new HashMap<String, Object>();
		                    map.put("name", labels[i]);
		                    map.put("num", values[i]);
		                    listItem.add(map);
	                    }
	                    // The loop always adds labels.length rows, so this branch is taken
	                    // whenever the five labels are present.
	                    if(listItem.size() > 0){
	                        LifePMCXAdapter adapter = new LifePMCXAdapter(Life_PMCXActivity.this,listItem);
	                        listResult.setAdapter(adapter);
	                    }else{
	                    	Toast.makeText(Life_PMCXActivity.this, "查询天气时出错，未能找到指定城市PM2.5！", Toast.LENGTH_SHORT).show();
	                    }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only transport errors reach this callback; a reply that arrives but cannot be
                // parsed is handled in onSuccess.
                error.printStackTrace();
                Toast.makeText(Life_PMCXActivity.this, getString(R.string.network_failure), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push and analytics resume calls are paired with the pause calls in onPause.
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
