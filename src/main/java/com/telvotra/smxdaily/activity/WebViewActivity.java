/*
 * Shows a web page inside the app. The "title" extra goes in the title bar, and the "url" extra is
 * loaded into the WebView. The back button closes the screen.
 */
package com.telvotra.smxdaily.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvotra.smxdaily.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * A web page in the app, from the extras "title" and "url".
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.app_name)
    private TextView title;
    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        title.setText(getIntent().getStringExtra("title"));
        // With a plain WebViewClient set, links tapped in the page load in this WebView instead of
        // being handed to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Event(R.id.app_back)
    private void clickBack(View view) {
        finish();
    }
}
