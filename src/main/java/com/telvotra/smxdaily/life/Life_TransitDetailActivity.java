/*
 * Shows the stops of one bus line in both directions. initData reads the line name from the "line"
 * extra, and getData fills a URL template with the encoded city and line and fetches it
 * asynchronously. On success the result panels are shown and parseGongjiao reads the XML reply
 * with dom4j, stores the outbound and return stop lists in goItems and comeItems, and displays the
 * outbound list. clickGo and clickCome then switch the highlighted tab and rebuild the list from
 * the stored array, so they rely on a parse having already filled it.
 */
package com.telvotra.smxdaily.life;

import android.graphics.Color;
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.adapter.LifeTransitAdapter;
import com.telvotra.smxdaily.base.BaseActivity;
import com.telvotra.smxdaily.tool.BaseTools;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Life_TransitDetailActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    /**
     * The loading panel is hidden when the request ends either way. The result panels yesResult,
     * lOn and lons are made visible only on success.
     */
    @ViewInject(R.id.loading)
    private RelativeLayout loading;
    @ViewInject(R.id.yesresult)
    private LinearLayout yesResult;
    @ViewInject(R.id.imcome)
    private TextView txtCome;
    @ViewInject(R.id.imgo)
    private TextView txtGo;
    @ViewInject(R.id.imggo)
    private TextView imgGo;
    @ViewInject(R.id.imgcome)
    private TextView imgCome;
    @ViewInject(R.id.list_result)
    private ListView listView;
    @ViewInject(R.id.lon)
    private LinearLayout lOn;
    @ViewInject(R.id.lons)
    private LinearLayout lons;
    /**
     * The {city} and {q} slots are filled in getData.
     */
    private String queryUrl = "http://openapi.aibang.com/bus/lines?app_key=YOUR_AIBANG_APP_KEY&city={city}&q={q}";
    /**
     * Both stop arrays stay null until a reply with at least one line entry has been parsed;
     * comeItems is empty when the reply has only one.
     */
    private String[] goItems;
    private String[] comeItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_transit_detail);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        // This is set by Life_TransitActivity.clickQuery under the key "line".
        String line = getIntent().getStringExtra("line");
        title.setText("查询结果");
        getData(line);
    }
    
    
    /**
     * 点击去
     * @param v
     */
    @OnClick(R.id.imgo)
    private void clickGo(View v){
    	// Highlights the outbound tab in the accent colour, resets the return tab to opaque black
    	// and swaps which marker is visible; clickCome does the mirror image.
    	txtGo.setTextColor(Color.parseColor("#ffd8505c"));
    	imgGo.setVisibility(View.VISIBLE);
    	txtCome.setTextColor(Color.parseColor("#ff000000"));
    	imgCome.setVisibility(View.GONE);
    	// The rows are rebuilt from goItems on every tap instead of being kept between taps.
    	ArrayList<HashMap<String, Object>> listItem = BaseTools.intemsa(goItems);
    	LifeTransitAdapter adapter = new LifeTransitAdapter(this,listItem);
    	listView.setAdapter(adapter);
    }

    /**
     * 点击回
     * @param v
     */
    @OnClick(R.id.imcome)
    private void clickCome(View v){
    	txtGo.setTextColor(Color.parseColor("#ff000000"));
    	imgGo.setVisibility(View.GONE);
    	txtCome.setTextColor(Color.parseColor("#ffd8505c"));
    	imgCome.setVisibility(View.VISIBLE);
    	// comeItems holds the stops of the second line entry, or is an empty array when the reply
    	// had only one.
    	ArrayList<HashMap<String, Object>> listItem = BaseTools.intemsa(comeItems);
    	LifeTransitAdapter adapter = new LifeTransitAdapter(this,listItem);
    	listView.setAdapter(adapter);
    }
    
    private void getData(String line){
        // The city and the line name are both percent-encoded.
        String city = BaseTools.urlEncodeUTF8("三门峡");
        // Every '+' in the built URL becomes %20, so it is read as a space rather than a plus.
        // This runs after both substitutions, and the template itself contains no '+'.
        String url = queryUrl.replace("{q}", BaseTools.urlEncodeUTF8(line)).replace("{city}", city).replaceAll("\\+","%20");
        LogUtils.d(url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The panels are shown before parsing, so they stay visible even when the reply
                // has no result or fails to parse.
                loading.setVisibility(View.GONE);
                yesResult.setVisibility(View.VISIBLE);
                lOn.setVisibility(View.VISIBLE);
                lons.setVisibility(View.VISIBLE);
                // getBytes uses the platform default charset, and the XML parser reads from these
                // bytes rather than from the string.
                InputStream in = new ByteArrayInputStream(responseInfo.result.getBytes());
                parseGongjiao(in);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loading.setVisibility(View.GONE);
                error.printStackTrace();
                Toast.makeText(Life_TransitDetailActivity.this, getString(R.string.network_failure), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Expects root/result_num and root/lines/line, with the first line as outbound and the second
     * as return; any missing node throws and an error message is shown.
     */
    private void parseGongjiao(InputStream in){
        try {
            SAXReader reader = new SAXReader();
//            不加载外部实体
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity or DTD reference resolves to an empty input, so
                    // nothing is fetched from systemId.
                    return new InputSource(new StringReader(""));
                }
            });
//            读取输入流 转换成Document
            Document document = reader.read(in);
//            获取根节点
            Element root = document.getRootElement();
            Element num = root.element("result_num");
            String result_num = num.getText();
            // A result_num of "0" skips every update with no message: the arrays keep their
            // earlier values and the list is not touched.
            if(!"0".equals(result_num)){
                // get(0) throws when there is no lines element, and the broad catch below turns
                // that into the error toast.
                Element lines = (Element) root.elements("lines").get(0);
                List<Element> lineList = lines.elements("line");
//                缺少 name 或 info 节点时在此抛出异常
                lineList.get(0).element("name").getText();
                lineList.get(0).element("info").getText();
                String stats = lineList.get(0).element("stats").getText();
                // With only one line entry (a loop or one-direction line) the return list is empty.
                String f_stats = lineList.size() > 1 ? lineList.get(1).element("stats").getText() : null;
                // Stops are separated by ';', so a stats text of A;B;C gives three entries in the
                // order the reply lists them.
                goItems = stats.split(";");
                comeItems = f_stats == null ? new String[0] : f_stats.split(";");
                ArrayList<HashMap<String, Object>> listItem = BaseTools.intemsa(goItems);
                LifeTransitAdapter adapter = new LifeTransitAdapter(Life_TransitDetailActivity.this,listItem);
                listView.setAdapter(adapter);
            }
        } catch (Exception e) {
            // Any failure in reading or walking the document ends here, including a null element,
            // a missing index or a malformed reply.
            e.printStackTrace();
            Toast.makeText(Life_TransitDetailActivity.this, "查询公交线路时出错！", Toast.LENGTH_SHORT).show();
        }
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
