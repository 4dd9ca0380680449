/*
 * Static helpers for WebViews. One applies shared settings; the other wraps an HTML fragment in a
 * mobile page and loads it.
 */
package com.valrinia.intelligenceschool.widget;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 详情页 WebView 的通用设置，以及显示服务端返回的富文本(HTML 片段)。
 */
public class WebViewHelper {

    public static void configureWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Wide viewport with overview mode makes pages follow their viewport meta tag and fit the
        // view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * 给 HTML 片段加上适配手机宽度的头部，图片不超过屏幕宽。
     */
    public static void loadRichText(String html, WebView webView) {
        // A null fragment yields an empty body. The style keeps images within the page width and
        // breaks long words.
        String page = "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;} body{word-wrap:break-word;}</style>"
                + "</head><body>" + (html == null ? "" : html) + "</body></html>";
        // loadDataWithBaseURL takes the markup unencoded, so characters such as % in the style
        // need no escaping.
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
