/*
 * Shows the end-user licence agreement in a WebView under a fixed title. initData relies on
 * webView already having been bound by initView. It applies the WebView settings before requesting
 * the agreement page, so that page is the first real load and uses those settings.
 */
package com.valrinia.intelligenceschool.module.login;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

public class UserProtocolActivity extends BaseBackActivity {

    private WebView webView;

    @Override
    protected void initView() {
        // Later calls in initData and initWebSettings dereference this field, so the layout must
        // contain R.id.webView.
        webView = (WebView) findView(R.id.webView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("最终用户许可协议");
        errorLayout.setErrorType(4);
        // Settings must come before loadUrl so the agreement page is fetched with JavaScript off
        // and with the cache mode below.
        initWebSettings();
        webView.loadUrl("http://www.school-app.example/appUserProtocol/eula.html");
    }

    /**
     * 初始化设置webview
     */
    private void initWebSettings() {
        webView.requestFocusFromTouch();
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        // Loads an empty HTML document with no base URL, leaving the view blank until the real
        // page requested in initData arrives.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
        // LOAD_NO_CACHE makes every opening fetch the agreement from the network instead of a
        // stored copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_protocol;
    }
}
