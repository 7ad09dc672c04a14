/*
 * Builds its view on each onCreateView, reading the information text at that moment, so later
 * changes to the app-wide value appear only when the view is rebuilt. Pause and resume are
 * forwarded to the WebView so it stops and restarts its work along with the fragment.
 */
package com.melralor.upn.publicinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.upn.R;
import com.melralor.upn.app.MelralorApp;

/**
 * Shows the how-to-login HTML held by MelralorApp, with JavaScript disabled.
 */
public class HowToLoginFragment extends FragmentMelralor {
    
    WebView webview;
    private static final String SCREEN_NAME = "HOW TO LOGIN";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.howtologin_view_normal_p_style1, container, false);
        webview = (WebView) layout.findViewById(R.id.howtologin_text);
        webview.getSettings().setJavaScriptEnabled(false);
        // getHowtologinvo must return a non-null value here; the text is loaded as HTML with a
        // UTF-8 encoding label.
        webview.loadDataWithBaseURL("", MelralorApp.getHowtologinvo().getInformation(), "text/html", "UTF-8", "");
        return layout;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place if the base onCreate reads
        // it.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            webview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }
    }

}
