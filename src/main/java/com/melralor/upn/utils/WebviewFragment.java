/*
 * Shows a web page inside a fragment hosted by WebviewActivity. onCreateView reads the page
 * address and a "user" tag from the arguments, sets the action bar title from that tag, configures
 * the WebView and starts the load. A WebChromeClient drives the progress bar, and a WebViewClient
 * sets countLoadPage once a page finishes so that later tel: and mailto: links go to other apps.
 * The options menu opens or shares the same url, and onPause/onResume are passed on to the
 * WebView.
 */
package com.melralor.upn.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.utils.TypefaceSpanCustom;
import com.melralor.upn.R;
import com.melralor.upn.app.Constants;

public class WebviewFragment extends Fragment {

    /**
     * Set from the "urlWebview" argument and used by loadUrl and both menu actions; it stays null
     * when the fragment has no arguments.
     */
    private String url;
    WebView Webview;
    /**
     * Stays 0 until the first onPageFinished, then is 1 for the rest of the fragment's life;
     * shouldOverrideUrlLoading reads it.
     */
    private int countLoadPage = 0;
    WebviewActivity WActivity;
    /**
     * Empty by default and when the "user" key is missing, so the contains checks below fail
     * instead of throwing.
     */
    private String user = "";


    public WebviewFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.webview_view_normal_p_style_1, container, false);

        Bundle bArgs = getArguments();
        if (bArgs != null) {
            url = bArgs.getString("urlWebview");
            user = bArgs.getString("user", "");
        }
        // The host activity must be a WebviewActivity or this cast throws; its action bar is then
        // used below with no null check.
        WActivity = (WebviewActivity) getActivity();


        // White, passed to every title span below.
        int hexActionBarColor = Color.parseColor("#FFFFFF");

        // "alumni-job" also contains "alumni", so the inner check chooses between the job fair
        // title and the job search title. A tag holding both "alumni" and "liveChat" ends up with
        // the chat title, since that block runs last.
        if (user.contains("alumni")) {
            if(user.contains("alumni-job")){
                SpannableString s = new SpannableString(this.getString(R.string.jobfair_detail_title_text_view));
                // The span runs from 0 to the string's length, so the whole title gets the custom
                // typeface and colour.
                s.setSpan(new TypefaceSpanCustom(getContext(), "GENTONA.otf", hexActionBarColor), 0, this.getString(R.string.jobfair_detail_title_text_view).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                WActivity.getSupportActionBar().setTitle(s);
            }
            else{
                SpannableString s = new SpannableString(this.getString(R.string.dash_job_search));
                s.setSpan(new TypefaceSpanCustom(getContext(), "GENTONA.otf", hexActionBarColor), 0, this.getString(R.string.dash_job_search).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                WActivity.getSupportActionBar().setTitle(s);
            }
        }

        if (user.contains("liveChat")) {
            SpannableString s = new SpannableString(this.getString(R.string.dash_chat));
            s.setSpan(new TypefaceSpanCustom(getContext(), "GENTONA.otf", hexActionBarColor), 0, this.getString(R.string.dash_chat).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            WActivity.getSupportActionBar().setTitle(s);
        }


        Webview = (WebView) rootView.findViewById(R.id.detail_webview);
        WebSettings settings = Webview.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        final ProgressBar Pbar = (ProgressBar) rootView.findViewById(R.id.pB1);


        Webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                // Shows the bar again when a new load reports under 100 after a finished one hid
                // it; for example 100 hides it and a following 10 shows it.
                if (progress < 100 && Pbar.getVisibility() == ProgressBar.GONE) {
                    Pbar.setVisibility(ProgressBar.VISIBLE);
                }

                Pbar.setProgress(progress);
                if (progress == 100) {
                    Pbar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        Webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only ever set to 1 and never reset, so it marks that at least one page has
                // finished.
                countLoadPage = 1;
            }

            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Once the first page has loaded, hand phone and mail links to other apps
                if (countLoadPage == 1) {
                    // Opens the dialer with the number filled in; if no app handles it, the
                    // exception is logged and true is still returned.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    else if (url.startsWith("mailto:")) {
                        // Returning true in either branch keeps the WebView from loading the
                        // mailto: url itself.
                        if (Constants.API > 10) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(intent);
                        }
                        return true;
                    }
                }

                // Any other scheme, and any url before the first page has finished, is loaded by
                // the WebView itself.
                return false;
            }
        });


        // Only warns; the load below still runs without a connection.
        if (!isConnectedToInternet(getContext())) {
            Toast.makeText(getContext(), this.getString(R.string.networkError), Toast.LENGTH_LONG).show();
        }

        Webview.loadUrl(url);
        // Needed for this fragment's onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_webview1, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_webview_open_browser:
                // Opens the starting url from the arguments, not the page reached by later
                // navigation.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            case R.id.menu_webview_share:

                // Shares the starting url as plain text through a chooser titled with
                // webview_share.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.webview_share)));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * True only when there is an active network that is connected or connecting; false when there
     * is none.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Webview is null until onCreateView has run, so the pause is skipped before then.
        if (Webview != null)
            Webview.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Webview != null) {
            Webview.onResume();
        }
    }

}
