/*
 * Lets a WebView grow to fit its page. addToWebView enables JavaScript and registers an instance
 * under the name HeightFixJSI. injectJavascript makes HTML report its height once loaded, and
 * fixWebViewHeight asks for another report later; each report arrives in resize.
 */
package com.seldezo.androidstudiotemplate.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Sizes a WebView to the height of its page: the page reports document.body.scrollHeight (CSS px)
 * through the "HeightFixJSI" JavaScript interface, and the view's height is set to it.
 */
public class WebViewHeightFixJSI {

    private static final String REPORT_HEIGHT = "HeightFixJSI.resize(document.body.scrollHeight);";

    private final Activity mActivity;
    private final WebView mWebView;

    private WebViewHeightFixJSI(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    public static void addToWebView(Activity activity, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface becomes visible to the page from its next load, so this must run before
        // the content is loaded.
        webView.addJavascriptInterface(new WebViewHeightFixJSI(activity, webView), "HeightFixJSI");
    }

    public static void fixWebViewHeight(WebView webView) {
        webView.loadUrl("javascript:" + REPORT_HEIGHT);
    }

    // ページ読み込み完了時に高さを通知するスクリプトを付ける
    public static String injectJavascript(String html) {
        return html + "<script>window.addEventListener('load',function(){" + REPORT_HEIGHT + "});</script>";
    }

    /**
     * Called on the WebView's JavaScript bridge thread, not the UI thread, so the layout change is
     * posted to the UI thread.
     */
    @JavascriptInterface
    public void resize(final float height) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The WebView must already sit in a layout, or it has no layout params to change.
                ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
                // CSS pixels times density give device pixels: 1200 at density 2.0 gives 2400, and
                // the cast drops any fraction.
                lp.height = (int) (height * mWebView.getResources().getDisplayMetrics().density);
                mWebView.setLayoutParams(lp);
            }
        });
    }
}
