/*
 * WebView subclass whose init turns on JavaScript and DOM storage and installs the caller's page
 * and chrome clients; the constructors add nothing.
 */
package com.mitetra.wificonnect.dvr.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the agreement and policy pages.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this before loading a page so the settings and clients apply to it; each call replaces
     * the clients set before.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(WebViewClient client, WebChromeClient chromeClient) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(client);
        setWebChromeClient(chromeClient);
    }
}
