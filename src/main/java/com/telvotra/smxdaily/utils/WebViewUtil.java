/*
 * Applies a stored font level (0 to 4, as kept by ConfigUtil) to a WebView's text size.
 */
package com.telvotra.smxdaily.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

    public static void setWebViewFontSize(WebView mWebView, int fontSize) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        // Levels 0 to 4 map from smallest to largest, with 2 as NORMAL; any other value leaves the
        // current text size unchanged, though zoom support is still enabled above.
        switch (fontSize) {
            case 0:
                webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
                break;
            case 1:
                webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                break;
            case 2:
                webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                break;
            case 3:
                webSettings.setTextSize(WebSettings.TextSize.LARGER);
                break;
            case 4:
                webSettings.setTextSize(WebSettings.TextSize.LARGEST);
                break;
            default:
                break;
        }
    }
}
