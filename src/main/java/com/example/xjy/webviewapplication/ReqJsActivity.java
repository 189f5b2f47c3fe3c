/*
 * Shows the URL from the "link" extra in a full-screen WebView with JavaScript on; the plain
 * WebViewClient keeps followed links inside this view instead of handing them to a browser, and a
 * missing extra leaves the page blank.
 */
package com.example.xjy.webviewapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ReqJsActivity extends Activity {
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏网页，开启JS，在应用内打开链接
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String link = getIntent().getStringExtra("link");
        if (link != null) {
            webView.loadUrl(link);
        }
    }
}
