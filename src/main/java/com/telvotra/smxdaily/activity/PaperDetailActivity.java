/*
 * Loads one paper article and shows it. onCreate builds the request URL from the extras and asks
 * CacheUtil to fetch it, keyed by the URL's MD5. The reply comes back on the handler, which finds
 * the JSON in CacheUtil.jsonMaps under that key. It then fills the title and the HTML content, or
 * shows the server's message. A failed fetch shows a network error toast.
 */
package com.telvotra.smxdaily.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.utils.BaseUtil;
import com.telvotra.smxdaily.utils.CacheUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * A paper article, named by the extras "Id" and "paperId": its title and text.
 */
@ContentView(R.layout.activity_paper_detail)
public class PaperDetailActivity extends BaseActivity {
    /**
     * The what code that lets the handler tell this request's reply apart from CacheUtil.FAILURE.
     */
    private static final int GET_ARTICLE = 10020;

    @ViewInject(R.id.app_name)
    private TextView appName;
    @ViewInject(R.id.paper_detail_title)
    private TextView title;
    @ViewInject(R.id.paper_detail_content)
    private TextView content;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ARTICLE:
                    // msg.obj is the cache key. If that key is missing, the screen stays unchanged
                    // and no toast is shown.
                    if (CacheUtil.jsonMaps.containsKey((String) msg.obj)) {
                        try {
                            JSONObject json = CacheUtil.jsonMaps.get((String) msg.obj);
                            // Expected reply: a boolean "success". When true there is a "data"
                            // object with "title" and HTML "content"; when false there is a "msg"
                            // string.
                            if (json.getBoolean("success")) {
                                JSONObject data = json.getJSONObject("data");
                                title.setText(data.getString("title"));
                                // Html.fromHtml turns the article's markup into styled text that a
                                // plain TextView can show.
                                content.setText(Html.fromHtml(data.getString("content")));
                            } else {
                                Toast.makeText(PaperDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CacheUtil.FAILURE:
                    Toast.makeText(PaperDetailActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Turns on BaseActivity's swipe-right gesture to go back.
        setNeedBackGesture(true);
        appName.setText(R.string.paper_detail);
        Bundle extras = getIntent().getExtras();
        // A missing "paperId" extra reads as 0, and a missing "Id" puts the text null into the
        // query.
        String url = "http://m.news.example/index.php?m=api&c=paper&a=getArticle&paper=" + extras.getInt("paperId")
                + "&id=" + extras.getString("Id");
        // The MD5 of the URL gives each article its own cache key, and the handler uses that key
        // to look up the reply.
        CacheUtil.getJsonObject(this, handler, GET_ARTICLE, url, BaseUtil.MD5(url), false);
    }

    @Event(R.id.app_back)
    private void clickBack(View view) {
        finish();
        // Slides the screen out to the right. The call must come after finish() to apply to this
        // exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
