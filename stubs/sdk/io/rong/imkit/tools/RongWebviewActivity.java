// Stand-in for the Rong Cloud IM SDK, in-process.
package io.rong.imkit.tools;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The kit's page for a link tapped in a message (action io.rong.imkit.intent.action.webview,
 * extra "url"): a web view showing it.
 */
public class RongWebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
