/*
 * Opens the score-query web page for the logged-in user in a WebView. onCreate pushes the activity
 * onto ActivityStack and calls loadScoreUrl. That method sets up settings, clients and a download
 * listener, then builds the URL from the saved account and an encrypted token, choosing the path
 * by user type. The page can close the activity through a custom URL scheme. File uploads go from
 * onShowFileChooser to a system picker and come back through onActivityResult, which hands the
 * chosen URIs to the stored callback. The back key steps through web history before leaving the
 * screen.
 */
package com.valrinia.intelligenceschool.module.score;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.ActivityStack;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.entity.LoginUser;
import com.valrinia.intelligenceschool.log.Logger;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.AesUtil;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.widget.WebDownloadListener;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 成绩查询界面
 */
public class ScoreActivity extends Activity {

     private WebView webView;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_score);
          ActivityStack.getInstance().push(this);
          webView = (WebView) findViewById(R.id.webView);
          loadScoreUrl();
     }

     private void loadScoreUrl() {
          // The account falls back to "0" when none is stored. The token is encrypted here and
          // URL-encoded below, so reserved characters in the cipher text cannot break the query
          // string.
          String account = (String) PreferenceUtils.getValue(EleedaApplication.getAppContext(), "loginAccount", "0");
          String token = AesUtil.encrypt("AES_KEY_PLACEHOLDER", (String) PreferenceUtils.getValue(EleedaApplication.getAppContext(), "token", ""));
          String targeUrl = "";
          // Settings and clients are installed before loadUrl, so the first page load already uses
          // them.
          configureWebView();
          setupWebClients();
          //设置下载监听
          webView.setDownloadListener(new WebDownloadListener(this));
          try {
               LoginUser user = UserSession.getInstance().getLoginUser();
               // With no logged-in user, or a userType other than 200 or 300, targeUrl stays empty
               // and the empty string is still passed to loadUrl.
               if (null != user) {
                    if (user.userType == 200) {
                         //学生
                         targeUrl = "https://www.school-portal.example/examScoreService/#/exam/list?account=" + account + "&token=" + URLEncoder.encode(token, "utf-8");
                    } else if (user.userType == 300) {
                         //老师
                         targeUrl = "https://www.school-portal.example/examScoreService/#/teacher/operate?account=" + account + "&token=" + URLEncoder.encode(token, "utf-8");
                    }
                    // 日志中隐藏 token
                    Logger.log("=======targetUrl = " + targeUrl.replaceAll("token=[^&]*", "token=***"));

               }
               webView.loadUrl(targeUrl);
          } catch (Exception e) {
               // URLEncoder.encode declares UnsupportedEncodingException; any exception here skips
               // loadUrl and leaves the blank page loaded by configureWebView.
               e.printStackTrace();
          }
     }


     private ValueCallback<Uri> filePathCallback;
     /**
      * Holds the WebView's pending upload callback from onShowFileChooser until the picker result
      * arrives; it is cleared after one delivery so each request is answered once.
      */
     private ValueCallback<Uri[]> filePathCallbacks;

     private void setupWebClients() {
          webView.setWebViewClient(new WebViewClient() {
               @Override
               public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
               }

               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // URLs of the form eleedapro:{json} are commands from the page; for example
                    // eleedapro:{"action":"closeWindow"} finishes this activity. Bad JSON or a
                    // missing action key throws, is caught, and the URL falls through to the
                    // checks below.
                    if (null != url && url.startsWith("eleedapro")) {
                         String jsonString = url.replace("eleedapro:", "");
                         try {
                              JSONObject json = new JSONObject(jsonString);
                              if ("closeWindow".equals((String) json.get("action"))) {
                                   ScoreActivity.this.finish();
                                   return false;
                              }
                         } catch (Exception e) {
                              e.printStackTrace();
                         }

                    }
                    // Returning false keeps https pages loading inside this WebView; other schemes
                    // get the default handling.
                    if (null != url && url.startsWith("https:")) {
                         return false;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
               }

               @Override
               public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
               }
          });

          webView.setWebChromeClient(new WebChromeClient() {
               // Android 5.0
               @Override
               public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // The callback is stored because the result only arrives later in
                    // onActivityResult; returning true tells the WebView this class will answer
                    // it.
                    filePathCallbacks = filePathCallback;
                    ScoreActivity.this.openFileChooser();
                    return true;
               }
          });

     }

     /**
      * 配置 Web 视图
      */
     private void configureWebView() {
          webView.requestFocusFromTouch();
          WebSettings settings = webView.getSettings();
          settings.setSupportZoom(true);
          settings.setBuiltInZoomControls(true);
          settings.setJavaScriptEnabled(true);
          settings.setJavaScriptCanOpenWindowsAutomatically(true);
          settings.setPluginState(WebSettings.PluginState.ON);
          webView.getSettings().setUseWideViewPort(true);

          // Loading an empty HTML document gives the view a blank page before the real URL is
          // requested.
          webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

          // With LOAD_NO_CACHE, each visit fetches the pages from the network instead of the
          // cache.
          settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
          settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
     }


     private void openFileChooser() {
          final String TYPE = "*/*";
          Intent i = new Intent(Intent.ACTION_GET_CONTENT);
          i.addCategory(Intent.CATEGORY_OPENABLE);

          i.setType(TYPE);

          startActivityForResult(Intent.createChooser(i, "File Chooser"),
                  10000);
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          if (requestCode == 10000) {
               // Returns early when no upload is waiting, such as a result arriving after the
               // callback was already answered.
               if (null == filePathCallback && null == filePathCallbacks) return;
               // A cancelled pick or a missing intent gives null, which tells the page no file was
               // chosen.
               Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
               // The array callback is checked first, and deliverFileChooserResult builds its own
               // result from the intent rather than using result.
               if (filePathCallbacks != null) {
                    deliverFileChooserResult(requestCode, resultCode, data);
               } else if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
               }
          }
     }

     @TargetApi(Build.VERSION_CODES.LOLLIPOP)
     private void deliverFileChooserResult(int requestCode, int resultCode, Intent data) {
          if (requestCode == 10000) {
               if (null == filePathCallbacks) {
                    return;
               } else {
                    Uri[] results = null;
                    if (resultCode == RESULT_OK && data != null) {
                         String stringData = data.getDataString();
                         ClipData clipData = data.getClipData();

                         // A multi-select result arrives as ClipData, giving one URI per item.
                         if (clipData != null) {
                              results = new Uri[clipData.getItemCount()];
                              for (int i = 0; i < clipData.getItemCount(); i++) {
                                   ClipData.Item item = clipData.getItemAt(i);
                                   results[i] = item.getUri();
                              }
                         }
                         // When the intent also carries a data string, a single-element array
                         // replaces the ClipData list; for example one picked file gives results
                         // of length 1.
                         if (stringData != null) {
                              results = new Uri[]{Uri.parse(stringData)};
                         }
                    }
                    // onReceiveValue is called even with null so the page's pending request is
                    // answered; the field is then cleared.
                    filePathCallbacks.onReceiveValue(results);
                    filePathCallbacks = null;
                    return;
               }
          }
     }

     @Override
     protected void onDestroy() {
          super.onDestroy();
          // Removes this instance from the stack that onCreate pushed it onto.
          ActivityStack.getInstance().finishActivity(this);
     }

     @Override
     public boolean onKeyUp(int keyCode, KeyEvent event) {
          if ((keyCode == KeyEvent.KEYCODE_BACK)) {
               // Back first steps through the page history; only when there is none does the key
               // fall through to the default handling.
               if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
               }
          }
          return super.onKeyUp(keyCode, event);
     }
}
