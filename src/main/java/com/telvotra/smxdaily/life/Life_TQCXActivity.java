/*
 * Shows a weather forecast list for a city by filling the {CITY} slot of a URL template. At
 * startup the slot gets a fixed default city, and afterwards it gets the user's percent-encoded
 * input. getWeather sends the finished URL as an asynchronous GET. It hands the parsed JSON reply
 * and this activity to WeatherEntity.getWeatherData and shows the returned entries through
 * LifeTQCXAdapter. Empty input, an empty result list and a network failure produce toasts, while a
 * reply that is not JSON is only logged.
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.LifeTQCXAdapter;
import com.telvotra.smxdaily.base.BaseActivity;
import com.telvotra.smxdaily.bean.WeatherEntity;
import com.telvotra.smxdaily.tool.BaseTools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Life_TQCXActivity extends BaseActivity {

    @ViewInject(R.id.list_result)
    private ListView listResult;
    @ViewInject(R.id.edit_city)
    private EditText edtCity;
    @ViewInject(R.id.btnQuery)
    private RelativeLayout btnQuery;

    /**
     * {CITY} is the only slot. Callers must replace it before calling getWeather, which sends the
     * string exactly as given.
     */
    private static String QueryString = "http://api.map.baidu.com/telematics/v3/weather?location={CITY}&output=json&ak=YOUR_BAIDU_AK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_weather);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        // The default city goes in directly, without the BaseTools.urlEncodeUTF8 step that
        // clickQuery applies to typed text.
        String urlString = QueryString.replace("{CITY}", "三门峡");
        getWeather(urlString);
    }

    @OnClick(R.id.btnQuery)
    private void clickQuery(View v){
        if(BaseTools.isEmptyStr(edtCity.getText().toString())){
            Toast.makeText(this, "请输入要查询的城市名称!", Toast.LENGTH_SHORT).show();
        }else{
            // The typed text is percent-encoded before it goes into the URL.
            String url = QueryString.replace("{CITY}", BaseTools.urlEncodeUTF8(edtCity.getText().toString()));
            LogUtils.d(url);
            getWeather(url);
        }
    }

    private void getWeather(String urlString){

        HttpUtils http = new HttpUtils();
        // This overload takes no RequestParams because everything the server needs is already in
        // the URL.
        http.send(HttpRequest.HttpMethod.GET, urlString,new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    // An empty list from getWeatherData means no usable forecast; it leads to the
                    // toast below, and the previous adapter stays in place.
                    List<WeatherEntity> weatherDatas = WeatherEntity.getWeatherData(json,Life_TQCXActivity.this);
                    if(weatherDatas.size() > 0){
                        LifeTQCXAdapter adapter = new LifeTQCXAdapter(Life_TQCXActivity.this,weatherDatas);
                        listResult.setAdapter(adapter);
                    }else{
                    	Toast.makeText(Life_TQCXActivity.this, "查询天气时出错，未能找到指定城市天气！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or a JSONException from getWeatherData, is only
                    // logged. No toast is shown and the list keeps its previous content.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                // A network failure shows a long toast and leaves the list as it was.
                Toast.makeText(Life_TQCXActivity.this, getString(R.string.network_failure), Toast.LENGTH_LONG).show();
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
