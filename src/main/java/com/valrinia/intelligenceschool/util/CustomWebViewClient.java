/*
 * A WebViewClient that keeps the Context it is given and leaves every URL loading decision to the
 * default WebViewClient behaviour.
 */
package com.valrinia.intelligenceschool.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient
{

    public CustomWebViewClient(Context context)
    {
        super();
        this.context = context;
    }

    private Context context = null;

    /**
     * This is the deprecated String-url overload, and it returns the superclass result. By default
     * that result is false, so the WebView loads the URL itself.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return super.shouldOverrideUrlLoading(view, url);
    }
}
