/*
 * Shows one web page in an in-app WebView, configured from Intent extras: a title, the URL to
 * load, whether to offer an open-in-browser menu, and a screen name stored on the base activity.
 * onCreate reads the extras, configures the WebView and starts loading. WebViewClientMelralor
 * hands tel: and mailto: links to other apps, while MelralorWebChromeClient drives the progress
 * bar. The url read here is reused later by the menu handler, and the WebView follows the
 * activity's pause and resume.
 */
package com.melralor.upn.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.upn.R;

public class MelralorWebView extends ActivityMelralor {
	WebView urlWeb;
	public static final String KEY_TITLE = "melralor.KEY_TITLE";
	public static final String KEY_URL = "melralor.KEY_URL";
	public static final String KEY_MORE = "melralor.KEY_MORE";
	public static final String KEY_SCREEN_NAME = "melralor.KEY_SCREEN_NAME";
	private ProgressBar progressBar;
	/**
	 * Stays empty when the extras carry no KEY_URL. The menu opens this starting value externally,
	 * not the page currently shown after in-page navigation.
	 */
	private String url = "";
	private boolean more = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_view_normal_p_style_1);

		Bundle b = getIntent().getExtras();
		// Used when there are no extras or no KEY_TITLE entry.
		String title = "NO NAME";
		if (b != null) {
			if (b.containsKey(MelralorWebView.KEY_TITLE)) {
				title = b.getString(MelralorWebView.KEY_TITLE);
			}
			if (b.containsKey(MelralorWebView.KEY_URL)) {
				url = b.getString(MelralorWebView.KEY_URL);
			}
			if (b.containsKey(MelralorWebView.KEY_MORE)) {
				more = b.getBoolean(MelralorWebView.KEY_MORE);
			}
			if (b.containsKey(MelralorWebView.KEY_SCREEN_NAME)) {
				this.screenName = b.getString(MelralorWebView.KEY_SCREEN_NAME);
			}
		}
		setTitle(title);

		urlWeb = (WebView) findViewById(R.id.detail_webview);
		WebSettings webSettings = urlWeb.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);

		// mWebClient is built by a field initializer, so it already exists here even though it is
		// declared below onCreate.
		urlWeb.setWebViewClient(mWebClient);
		progressBar = (ProgressBar) findViewById(R.id.pB1);

		urlWeb.setWebChromeClient(new MelralorWebChromeClient());
		// This replaces the client set above, so only WebViewClientMelralor handles navigation.
		urlWeb.setWebViewClient(new WebViewClientMelralor());
		urlWeb.loadUrl(url);
	}

	private WebViewClient mWebClient = new WebViewClient() {

		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Unless KEY_MORE was passed as true, no items are inflated, so onOptionsItemSelected
		// never receives the browser items.
		if (more)
			inflater.inflate(R.menu.menu_webview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Both menu ids open the URL taken from the extras in an external viewer through
		// ACTION_VIEW.
		if (id == R.id.menu_webview_open_browser || id == R.id.menu_webview_more) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class WebViewClientMelralor extends WebViewClient {
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the WebView from loading the tel: link itself, and a missing
			// dialer is only logged.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;

			} else if (url.startsWith("mailto:") && Constants.API > 10) {
				// mailto: links go to an email app only when Constants.API exceeds 10. Otherwise
				// they reach the return false below, and the WebView loads them.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// Returning false lets the WebView load every other URL itself.
			return false;
		}

		/**
		 * This request-based overload exists from API 23, hence the TargetApi annotation. Each
		 * error reported through it shows the generic defaultError toast.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
			Toast.makeText(MelralorWebView.this, getString(R.string.defaultError), Toast.LENGTH_SHORT).show();
		}
	}

	class MelralorWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, final int progress) {
			// Shows the bar again when a new load starts after an earlier one hid it at 100.
			if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
				progressBar.setVisibility(ProgressBar.VISIBLE);
			}
			progressBar.setProgress(progress);
			if (progress == 100) {
				progressBar.setVisibility(ProgressBar.GONE);
			}
		}
	}

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // urlWeb is assigned in onCreate, and pausing the WebView with the activity stops its page
        // processing while the activity is hidden.
        if (urlWeb != null) {
            urlWeb.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (urlWeb != null) {
            urlWeb.onResume();
        }
    }

}
