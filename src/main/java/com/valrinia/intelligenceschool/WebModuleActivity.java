/*
 * Opens the "webUrl" intent extra in an in-app WebView. initData sets the error layout to type 4.
 * It either shows the "title" extra or, when "isShowTitle" is false (the default is true), hides
 * the title bar rlBaseTitle. It then configures the WebView and attaches the client and download
 * listener before loading the page.
 */
package com.valrinia.intelligenceschool;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.util.CustomWebViewClient;
import com.valrinia.intelligenceschool.widget.WebDownloadListener;
import com.valrinia.intelligenceschool.widget.WebViewHelper;

/**
 * 网页模块：在应用内打开webUrl，isShowTitle为false时不显示标题栏
 */
public class WebModuleActivity extends BaseBackActivity {

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_module;
    }

    @Override
    protected void initView() {
        webView = findView(R.id.webView);
    }

    @Override
    protected void initData() {
        errorLayout.setErrorType(4);
        if (getIntent().getBooleanExtra("isShowTitle", true)) {
            tvCenter.setText(getIntent().getStringExtra("title"));
        } else {
            findViewById(R.id.rlBaseTitle).setVisibility(View.GONE);
        }
        // Settings, client and download listener are all attached before loadUrl, so the first
        // page load already uses them.
        WebViewHelper.configureWebView(this, webView);
        webView.setWebViewClient(new CustomWebViewClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history before leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Other keys, and back with no page history left, get the base activity's normal handling.
        return super.onKeyDown(keyCode, event);
    }
}
