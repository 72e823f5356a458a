/*
 * Shows a web page in a custom web view, with a loading dialog while each page loads. initData
 * wires the view to the two callback objects, loads a fixed address and keeps that address in
 * curUrl. onRestart loads curUrl again whenever the activity comes back after being stopped. Links
 * stay inside this view: http and https links load here, and links with any other scheme do
 * nothing.
 */
package com.mitetra.wificonnect.dvr.ui.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsavex.libcommon.utils.LanguageUtil;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.ui.view.X5WebView;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.youth.banner.util.LogUtils;

import java.util.Locale;

public class PrivacyPolicyActivity extends BaseActivity {
    private X5WebView mX5WebView;
    private String curUrl;

    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The scheme is taken as everything before the first colon. Returning true for every
            // URL means the web view never follows a link by itself, so only the http and https
            // cases load anything.
            String scheme = url.substring(0, url.indexOf(":"));
            switch (scheme) {
                case "http":
                case "https":
                    webView.loadUrl(url);
                    break;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            LogUtils.i("页面开始加载");
            // The loading dialog opened here is closed in onPageFinished, so page starts and
            // finishes come in pairs.
            DialogManager.showLoading(R.string.crop__wait);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            LogUtils.i("页面加载完成");
            DialogManager.hideDialog();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            // Title and progress are only logged; nothing on screen changes.
            LogUtils.i("获取网页标题=" + s);
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            LogUtils.i("加载进度回调=" + i);
        }
    };

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mX5WebView = findViewById(R.id.webview);
        mX5WebView.init(client, chromeClient);
        Locale locale = LanguageUtil.getCurrentLocale();
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage())) {
            Locale.SIMPLIFIED_CHINESE.getCountry().equals(locale.getCountry());
        }
        // Stored so that onRestart can reload the same page.
        curUrl = "https://info.example/useragreement";
        mX5WebView.loadUrl("https://info.example/useragreement");
        getWindow().setFormat(PixelFormat.TRANSLUCENT); //  设置webView支持透明背景
        mX5WebView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The empty check skips a reload if no address has been stored yet.
        if (!TextUtils.isEmpty(curUrl)) {
            mX5WebView.loadUrl(curUrl);
        }
    }
}
