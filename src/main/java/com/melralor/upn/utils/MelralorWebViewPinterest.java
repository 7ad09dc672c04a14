/*
 * Shows a URL from Intent extras in a WebView set up for full web apps: JavaScript and DOM storage
 * are on, and the page is laid out at its viewport width and zoomed out to fit the screen.
 * onCreate reads the title, URL, menu flag, screen name and an "appearance" map into colorsMap,
 * then loads the page through MyWebViewClient. onResume and onPause pass the activity lifecycle on
 * to the WebView.
 */
package com.melralor.upn.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.upn.R;

import java.util.HashMap;

/**
 * A variant of MelralorWebView with DOM storage and a page fit to the screen width. It also reads a
 * colour map from the extras.
 */
public class MelralorWebViewPinterest extends ActivityMelralor {
    WebView urlWeb;
    public static final String KEY_TITLE = "melralor.KEY_TITLE";
    public static final String KEY_URL = "melralor.KEY_URL";
    public static final String KEY_MORE = "melralor.KEY_MORE";
    public static final String KEY_SCREEN_NAME = "melralor.KEY_SCREEN_NAME";
    private ProgressBar progressBar;
    /**
     * Public and mutable, unlike the private url in MelralorWebView.
     */
    public String url = "";
    private boolean more = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_view_normal_p_style_1);

        Bundle b = getIntent().getExtras();
        String title = "NO NAME";
        if (b != null) {
            if (b.containsKey(MelralorWebViewPinterest.KEY_TITLE)) {
                title = b.getString(MelralorWebViewPinterest.KEY_TITLE);
            }
            if (b.containsKey(MelralorWebViewPinterest.KEY_URL)) {
                url = b.getString(MelralorWebViewPinterest.KEY_URL);
            }
            if (b.containsKey(MelralorWebViewPinterest.KEY_MORE)) {
                more = b.getBoolean(MelralorWebViewPinterest.KEY_MORE);
            }
            if (b.containsKey(MelralorWebViewPinterest.KEY_SCREEN_NAME)) {
                this.screenName = b.getString(MelralorWebViewPinterest.KEY_SCREEN_NAME);
            }
            // The unchecked cast leaves colorsMap null when the "appearance" extra is absent. A
            // value of any other type throws ClassCastException.
            this.colorsMap = (HashMap) b.get("appearance");

        }
        setTitle(title);

        urlWeb = findViewById(R.id.detail_webview);
        WebSettings webSettings = urlWeb.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A wide viewport makes the page honour its viewport meta width, and overview mode then
        // zooms out so that this width fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        progressBar = findViewById(R.id.pB1);
        // Setting any WebViewClient, even this empty one, keeps link navigation inside the WebView
        // instead of handing it to a browser app.
        urlWeb.setWebViewClient(new MyWebViewClient());
        urlWeb.loadUrl(url);


    }


    /**
     * Adds nothing to WebViewClient, so every callback keeps its default behaviour.
     */
    private class MyWebViewClient extends WebViewClient {


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (urlWeb != null) {
            urlWeb.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (urlWeb != null) {
            urlWeb.onPause();
        }
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {

    }
}
