/*
 * Shows the privacy policy page in a WebView. initView binds the view, then initData sets the
 * title, configures the WebView through setupWebView, and only afterwards loads the remote page,
 * so every setting is already in place when that page loads.
 */
package com.valrinia.intelligenceschool.module.protocol;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;

/**
 * @description:用户隐私政策
 */

public class UserPrivacyPolicyActivity extends BaseBackActivity {

	private WebView webView;

	@Override
	protected void initView() {
		webView = findView(R.id.webView);
	}

	@Override
	protected void initData() {
		tvCenter.setText("用户隐私政策");
		errorLayout.setErrorType(4);
		setupWebView();
		webView.loadUrl("http://www.app.example/appUserProtocol/secretAndroid.html");
	}

	/**
	 * Turns off file access from and across file URLs, zoom and JavaScript, and uses LOAD_NO_CACHE
	 * so the page is fetched from the network each time; the empty loadDataWithBaseURL call gives
	 * the view a blank document that the later loadUrl in initData replaces.
	 */
	private void setupWebView() {
		webView.requestFocusFromTouch();
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);

		settings.setSavePassword(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(false);

		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState( WebSettings.PluginState.ON );
		webView.getSettings().setUseWideViewPort(true);
		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	}


	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_privacy_policy;
	}

}
