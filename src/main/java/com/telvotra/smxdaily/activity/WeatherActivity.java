/*
 * Looks up weather for a six-digit district code and lists the result. On creation it loads a
 * fixed default district; tapping the query button loads the code typed into the edit field
 * instead. Both paths build the request URL by filling the {CITY} placeholder in QueryString and
 * pass it to getWeather. getWeather runs an asynchronous GET, parses the body as a JSON object and
 * hands it to Weather.getWeatherData. It binds a WeatherAdapter only when at least one Weather
 * comes back. Otherwise, and on bad JSON or a network failure, it shows a toast and leaves the
 * current list untouched.
 */
package com.telvotra.smxdaily.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.WeatherAdapter;
import com.telvotra.smxdaily.pojo.Weather;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.RomUtil;
import com.telvotra.smxdaily.utils.StatusBarUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_weather)
public class WeatherActivity  extends BaseActivity {
    @ViewInject(R.id.list_result)
    private ListView listResult;

    @ViewInject(R.id.edit_city)
    private EditText edtCity;

    @ViewInject(R.id.btnQuery)
    private RelativeLayout btnQuery;

    /**
     * String.replace returns a new string, so each query fills {CITY} in a copy and the template
     * stays reusable for the next lookup.
     */
    private static String QueryString = "http://api.map.baidu.com/weather/v1/?district_id={CITY}&data_type=all&ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this,RomUtil.getLightStatusBarAvailableRomType());

        initData();
    }

    private void initData() {
        // 411200 is the same code that the empty-input prompt offers as its example.
        getWeather(QueryString.replace("{CITY}", "411200"));
    }

    @Event(R.id.btnQuery)
    private void clickQuery(View view){
        // Blank input sends no request; it only shows the prompt.
        if(BaseUtil.isEmptyStr(edtCity.getText().toString())){
            Toast.makeText(this,"请输入要查询的城市六位区域代码，如411200!", Toast.LENGTH_SHORT).show();
        }else {
            // The Editable is passed to replace as a CharSequence without any format check, so any
            // text goes into the URL. For example, typing 110000 produces district_id=110000.
            getWeather(QueryString.replace("{CITY}", edtCity.getText()));
        }
    }

    private void getWeather(String url){
        RequestParams params=new RequestParams(url);

        x.http().get(params, new Callback.CommonCallback<String>() {
            private boolean hasError = false;
            private String result = null;

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    List<Weather> weatheres=Weather.getWeatherData(jsonObject,WeatherActivity.this);

                    // An empty list counts as "city not found": the previous adapter stays in
                    // place and a toast explains the failure.
                    if(weatheres.size()>0){
                        WeatherAdapter listItemAdapter = new WeatherAdapter(WeatherActivity.this,
                                weatheres);
                        listResult.setAdapter(listItemAdapter);
                    }else{
                        Toast.makeText(WeatherActivity.this,"查询天气时出错，未能找到指定城市天气！",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is reported separately from an empty result, and the list is
                    // again left unchanged.
                    Toast.makeText(WeatherActivity.this,"查询天气时出错！",Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                Toast.makeText(WeatherActivity.this, getString(R.string.network_failure) , Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
