/*
 * Shows one article chosen by id. initData reads the articleId extra, configures the WebView and
 * starts loadArticle, whose success callback hands the response data to showArticle to fill the
 * title, publisher and time and render the HTML body through WebViewHelper. A failed request sets
 * errorLayout to type 1, and the base-class hook onRequestServerFailed repeats the same request
 * with the stored articleId.
 */
package com.valrinia.intelligenceschool.module.parentstudy.ui;

import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.ArticleDetailData;
import com.valrinia.intelligenceschool.entity.ArticleDetailResponse;
import com.valrinia.intelligenceschool.module.parentstudy.api.ParentStudyApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.widget.WebViewHelper;

public class ArticleDetailActivity extends BaseBackActivity {

    private NestedScrollView scrollView;

    private TextView titleView;

    private TextView publishOrgView;

    private TextView timeView;

    private WebView webView;

    private String articleId;

    @Override
    protected void initView() {
        scrollView = (NestedScrollView) findView(R.id.scrollView);
        titleView = (TextView) findView(R.id.tvTop);
        publishOrgView = (TextView) findView(R.id.tvPublicOrg);
        timeView = (TextView) findView(R.id.tvTime);
        webView = (WebView) findView(R.id.webViewContent);
    }

    @Override
    protected void initData() {
        tvCenter.setText(R.string.article_detail);
        // Null when the starting Intent has no such extra; the value is passed to the API
        // unchanged.
        articleId = getIntent().getStringExtra("articleId");

        WebViewHelper.configureWebView(this, webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Measuring with UNSPECIFIED specs asks the WebView for its unconstrained size
                // once the page has rendered, so its height can follow the loaded content inside
                // the NestedScrollView.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                webView.measure(w, h);
            }
        });

        loadArticle();
        // 松手时允许外层滚动拦截，其余时候交给WebView处理
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener only toggles whether the WebView's parents may intercept; returning
                // false below leaves every event to the NestedScrollView's normal handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    webView.requestDisallowInterceptTouchEvent(false);
                } else {
                    webView.requestDisallowInterceptTouchEvent(true);
                }

                return false;
            }
        });
    }

    private void loadArticle() {
        ParentStudyApi api = new ParentStudyApi();
        api.getArticleDetail(articleId, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The callback result is untyped; this cast relies on getArticleDetail delivering
                // an ArticleDetailResponse on success.
                ArticleDetailResponse response1 = (ArticleDetailResponse) response;
                ArticleDetailData articleDetailData = response1.data;
                showArticle(articleDetailData);
            }

            @Override
            public void onError(Integer errorCode, String message) {
                errorLayout.setErrorType(1);
            }
        });
    }

    private void showArticle(ArticleDetailData articleDetailData) {
        titleView.setText(articleDetailData.title);
        publishOrgView.setText(articleDetailData.publishOrg);
        timeView.setText(articleDetailData.createTime);
        // Replaced with an empty string so loadRichText always receives a non-null body.
        if (articleDetailData.content == null) {
            articleDetailData.content = "";
        }

        WebViewHelper.loadRichText(articleDetailData.content, webView);
        // Type 4 is the same state ParentStudyActivity sets after its columns load successfully.
        errorLayout.setErrorType(4);
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onRequestServerFailed() {
        loadArticle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

}
